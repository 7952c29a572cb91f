/*
 * Callback contract for keyed string values, action requests and keyed toggle changes.
 */
package action;

public interface ActionListener {
    void onNamedValue(String value, String key);

    void onRequest(ActionRequest request);

    void onToggle(boolean toggle, String key);
}
