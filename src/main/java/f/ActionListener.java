package f;

import e.f_2;

/**
 * The value parameter comes before the key in onNamedValue and onToggle.
 */
public interface ActionListener {
    void onNamedValue(String value, String key);

    void onRequest(f_2 request);

    void onToggle(boolean toggle, String key);
}
