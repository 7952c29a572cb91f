// Stand-in for the PayU UPI SDK's internal logger (not served): writes to the Android log.
package util;

import android.util.Log;

public class Logger {
    private static final String TAG = "PayUUpiSdk";

    public static void log(String message) {
        Log.d(TAG, message);
    }
}
