// Stand-in for the PayU socket-verification SDK's internal utilities (not served): analytics event JSON
// and the normalised payment status.
package payu;

import android.content.Context;

import java.util.Locale;

import util.Utils;

public class UpiUtils {

    public static String buildLogEvent(Context context, String key, String value, String trackingId, String trackingSource) {
        return Utils.buildEvent(context, "key", key, "value", value, "txnid", trackingId, "source", trackingSource);
    }

    public static String parseStatus(String result) {
        return result.trim().toLowerCase(Locale.ROOT);
    }
}
