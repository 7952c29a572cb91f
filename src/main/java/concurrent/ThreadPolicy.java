package concurrent;

/**
 * How the threads of a created executor are meant to be scheduled.
 */
public enum ThreadPolicy {
}
