/*
 * Declares a KProperty that is also a two-argument Function2, adding getSpec and combine.
 */
package core;

import kotlin.jvm.functions.Function2;

public interface Reducer extends kotlin.reflect.KProperty, Function2 {
  Spec getSpec();

  Object combine(Object a, Object b);

  interface Spec extends Holder, Function2 {
  }
}
