// Stand-in for the PayU analytics SDK (not served): writes the logged events of each cache to the
// Android log. ANALYTICS_URL is where the custom browser posts event batches.
package com.payu.payuanalytics.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class PayUAnalytics {
    public static String ANALYTICS_URL = "https://analytics.payu.example/merchant/postservice?form=2";

    private static final Map<String, PayUAnalytics> instances = new HashMap<>();

    private final String cacheName;

    private PayUAnalytics(String cacheName) {
        this.cacheName = cacheName;
    }

    public static synchronized PayUAnalytics getInstance(Context context, String cacheName) {
        PayUAnalytics analytics = instances.get(cacheName);
        if (analytics == null) {
            analytics = new PayUAnalytics(cacheName);
            instances.put(cacheName, analytics);
        }
        return analytics;
    }

    public synchronized void log(String event) {
        Log.d("PayUAnalytics", cacheName + " " + event);
    }
}
