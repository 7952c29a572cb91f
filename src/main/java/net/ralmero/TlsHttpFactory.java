package net.ralmero;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.android.volley.toolbox.HurlStack;

public abstract class TlsHttpFactory {

    /**
     * The connection from super.createConnection is cast to HttpsURLConnection, so a URL that does not yield an
     * HTTPS connection throws ClassCastException here.
     */
    public static HurlStack create() {
        return new HurlStack() {
            @Override
            protected HttpURLConnection createConnection(URL url) throws IOException {
                HttpsURLConnection connection = (HttpsURLConnection) super.createConnection(url);
                // If the socket factory cannot be built, the error is only printed and the
                // connection keeps its default socket factory.
                try {
                    connection.setSSLSocketFactory(new TlsSocketFactory());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return connection;
            }
        };
    }
}
