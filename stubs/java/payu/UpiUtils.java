// Stand-in for the PayU socket-verification SDK's internal utilities (not served): analytics event JSON
// and the normalised payment status.
package payu;

import android.content.Context;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UpiUtils {

    public static String buildLogEvent(Context context, String key, String value, String trackingId, String trackingSource) {
        JSONObject event = new JSONObject();
        try {
            event.put("key", key);
            event.put("value", value);
            event.put("txnid", trackingId);
            event.put("source", trackingSource);
            event.put("package_name", context.getPackageName());
            event.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            PayULogger.log("PayU", "Log event " + e.getMessage());
        }
        return event.toString();
    }

    public static String parseStatus(String result) {
        return result.trim().toLowerCase(Locale.ROOT);
    }
}
