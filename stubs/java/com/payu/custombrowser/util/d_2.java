// Stand-in for the PayU custom browser SDK (not served): sends one form-encoded request off the main
// thread and hands the response body (null on failure or an error status) to the listener, with the
// event group, on the main thread.
package com.payu.custombrowser.util;

import android.os.AsyncTask;

import com.payu.custombrowser.bean.a_2;
import com.payu.socketverification.core.PayUNetworkAsyncTask;

import events.EventListener;

public class d_2 extends AsyncTask<a_2, Void, String> {
    private final EventListener listener;
    private final String eventGroup;

    public d_2(EventListener listener, String eventGroup) {
        this.listener = listener;
        this.eventGroup = eventGroup;
    }

    @Override
    protected String doInBackground(a_2... requests) {
        a_2 request = requests[0];
        return PayUNetworkAsyncTask.send(request.getUrl(), request.getHttpMethod(),
                "application/x-www-form-urlencoded", request.getPostData());
    }

    @Override
    protected void onPostExecute(String response) {
        if (listener != null) {
            listener.onEvent(eventGroup, response);
        }
    }
}
