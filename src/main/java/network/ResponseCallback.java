/*
 * Receives each call's result: raw body bytes on success, a message string on failure.
 */
package network;

import cz.msebera.android.httpclient.Header;

public interface ResponseCallback {
    void onSuccess(int statusCode, Header[] headers, byte[] response);

    void onFailure(int statusCode, Header[] headers, String response);
}
