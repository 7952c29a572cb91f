package action;

/**
 * The request passed to {@link ActionListener#onRequest}; the listener reads none of its members.
 */
public class ActionRequest {
}
