// Stand-in for the PayU UPI SDK's internal utilities (not served): analytics event JSON and reading
// values out of the PayU post data ("key=value&key=value").
package util;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    public static String buildAnalyticsEvent(Context context, String key, String value, String merchantKey, String txnId) {
        return buildEvent(context, "key", key, "value", value, "merchant_key", merchantKey, "txnid", txnId);
    }

    /**
     * The event JSON: the given names and values in turn, then the package name and the time. Also
     * used by the socket-verification SDK's stand-in utilities.
     */
    public static String buildEvent(Context context, String... namesAndValues) {
        JSONObject event = new JSONObject();
        try {
            for (int i = 0; i < namesAndValues.length; i += 2) {
                event.put(namesAndValues[i], namesAndValues[i + 1]);
            }
            event.put("package_name", context.getPackageName());
            event.put("ts", System.currentTimeMillis());
        } catch (JSONException e) {
            Logger.log("Analytics event " + e.getMessage());
        }
        return event.toString();
    }

    public String getValueFromPostData(String postData, String key) {
        if (postData == null) {
            return null;
        }
        for (String pair : postData.split("&")) {
            int separator = pair.indexOf('=');
            String name = separator < 0 ? pair : pair.substring(0, separator);
            if (name.equals(key)) {
                String value = separator < 0 ? "" : pair.substring(separator + 1);
                try {
                    return URLDecoder.decode(value, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    return value;
                }
            }
        }
        return null;
    }
}
