// Stand-in for the PayU custom browser SDK (not served): sends one form-encoded request off the main
// thread and hands the response body (null on failure or an error status) to the listener, with the
// event group, on the main thread.
package com.payu.custombrowser.util;

import android.os.AsyncTask;

import com.payu.custombrowser.bean.a_2;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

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
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
            connection.setRequestMethod(request.getHttpMethod());
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            if (request.getPostData() != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(request.getPostData().getBytes(StandardCharsets.UTF_8));
                }
            }
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    body.write(buffer, 0, n);
                }
                return body.toString("UTF-8");
            }
        } catch (IOException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        if (listener != null) {
            listener.onEvent(eventGroup, response);
        }
    }
}
