package net.ralmero;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import x1.h_2;

public abstract class TlsHttpFactory {

    /**
     * The connection from super.f is cast to HttpsURLConnection, so a URL that does not yield an
     * HTTPS connection throws ClassCastException here.
     */
    public static h_2 create() {
        return new h_2() {
            @Override
            protected HttpURLConnection f(URL url) throws IOException {
                HttpsURLConnection connection = (HttpsURLConnection) super.f(url);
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
