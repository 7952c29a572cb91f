package e;

/**
 * The request passed to {@link f.ActionListener#onRequest}; the listener reads none of its members.
 */
public class f_2 {
}
