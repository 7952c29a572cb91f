/*
 * Supplies wall-clock milliseconds through the Firebase installations Clock interface, from one
 * lazily created shared instance returned by getInstance.
 */
package timing;

import com.google.firebase.installations.time.Clock;

public class SystemTimeSource implements Clock {
    private static SystemTimeSource instance;

    public static SystemTimeSource getInstance() {
        if (instance == null) {
            instance = new SystemTimeSource();
        }
        return instance;
    }
    private SystemTimeSource() {
    }

    @Override
    public long currentTimeMillis() {
        return System.currentTimeMillis();
    }
}
