package core;

import lookup.Indexed;

/**
 * Provider that merges values pairwise and exposes its own indexed Spec.
 */
public interface Reducer extends Provider, Indexed {
  Spec getSpec();

  Object combine(Object a, Object b);

  interface Spec extends Holder, Indexed {
  }
}
