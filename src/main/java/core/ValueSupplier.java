package core;

import lookup.Lookup;

/**
 * Supplier of an object value.
 */
public interface ValueSupplier extends Provider, Lookup {
  /**
   * Returns the value.
   */
  Object get();
}
