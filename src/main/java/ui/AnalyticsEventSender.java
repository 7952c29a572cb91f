/*
 * Packs a stored JSON event string into an a_2 request object together with "POST", a form-style
 * parameter string and PayUAnalytics.ANALYTICS_URL, then hands it to d_2 to execute; the onEvent
 * callback ignores its arguments and does nothing.
 */
package ui;

import com.payu.custombrowser.bean.a_2;
import com.payu.custombrowser.util.d_2;
import com.payu.payuanalytics.analytics.PayUAnalytics;

import events.EventListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnalyticsEventSender implements EventListener {
    private String eventJson;

    public AnalyticsEventSender(String eventJson) {
        this.eventJson = eventJson;
    }

    @Override
    public void onEvent(String eventGroup, String event) {
    }

    public void send() {
        try {
            // A null or empty string makes send do nothing.
            if (this.eventJson != null && this.eventJson.length() > 0) {
                a_2 request = new a_2();
                request.b("POST");
                JSONArray data = new JSONArray();
                data.put(new JSONObject(this.eventJson));
                // For an eventJson of {"k":1} this gives command=EventAnalytics&data=[{"k":1}].
                String postParams = "command=EventAnalytics&data=" + data.toString();
                request.h(postParams);
                request.e(PayUAnalytics.ANALYTICS_URL);
                new d_2(this, "SURE_PAY_ANALYTICS").execute(request);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
