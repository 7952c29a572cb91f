package core;

import lifecycle.Lifecycle;

/**
 * Combines Identified and Lifecycle and adds no members of its own.
 */
public interface Holder extends Identified, Lifecycle {
}
