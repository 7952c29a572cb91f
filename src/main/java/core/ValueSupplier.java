package core;

import kotlin.jvm.functions.Function0;

/**
 * Supplier of an object value.
 */
public interface ValueSupplier extends kotlin.reflect.KProperty, Function0 {
  /**
   * Returns the value.
   */
  Object get();
}
