// Stand-in for the PayU socket-verification SDK's internal logger (not served): writes to the Android log.
package payu;

import android.util.Log;

public class PayULogger {

    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }
}
