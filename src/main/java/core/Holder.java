package core;

import kotlin.reflect.KFunction;

/**
 * Combines KProperty.Accessor and KFunction and adds no members of its own.
 */
public interface Holder extends kotlin.reflect.KProperty.Accessor, KFunction {
}
