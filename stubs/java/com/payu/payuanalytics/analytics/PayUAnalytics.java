// Stand-in for the PayU analytics SDK (not served): keeps the logged events of each cache, in memory,
// and writes them to the Android log. ANALYTICS_URL is where the custom browser posts event batches.
package com.payu.payuanalytics.analytics;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PayUAnalytics {
    public static String ANALYTICS_URL = "https://analytics.payu.example/merchant/postservice?form=2";

    private static final Map<String, PayUAnalytics> instances = new HashMap<>();

    private final String cacheName;
    private final List<String> cachedEvents = new ArrayList<>();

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
        cachedEvents.add(event);
        Log.d("PayUAnalytics", cacheName + " " + event);
    }
}
