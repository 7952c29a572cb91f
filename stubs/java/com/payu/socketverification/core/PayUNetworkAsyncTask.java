// Stand-in for the PayU socket-verification SDK (not served): sends one HTTP request off the main
// thread and hands the response body (null on failure or an error status) with its param to the
// listener on the main thread.
package com.payu.socketverification.core;

import android.os.AsyncTask;

import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.interfaces.PayuNetworkAsyncTaskInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class PayUNetworkAsyncTask extends AsyncTask<PayUNetworkAsyncTaskData, Void, String> {
    private final PayuNetworkAsyncTaskInterface listener;
    private final String param;

    public PayUNetworkAsyncTask(PayuNetworkAsyncTaskInterface listener, String param) {
        this.listener = listener;
        this.param = param;
    }

    @Override
    protected String doInBackground(PayUNetworkAsyncTaskData... requests) {
        PayUNetworkAsyncTaskData request = requests[0];
        return send(request.getUrl(), request.getHttpMethod(), request.getContentType(), request.getPostData());
    }

    /**
     * The response body, or null on failure or an error status; also used by the custom browser's
     * stand-in task. A null content type or post data is left out.
     */
    public static String send(String url, String httpMethod, String contentType, String postData) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(httpMethod);
            if (contentType != null) {
                connection.setRequestProperty("Content-Type", contentType);
            }
            if (postData != null) {
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(postData.getBytes(StandardCharsets.UTF_8));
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
    protected void onPostExecute(String data) {
        if (listener != null) {
            listener.onPayuNetworkAsyncTaskResponse(data, param);
        }
    }
}
