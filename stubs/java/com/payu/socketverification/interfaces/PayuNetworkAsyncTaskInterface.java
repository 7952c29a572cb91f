// Stand-in for the PayU socket-verification SDK (not served): receives the body of a network task's
// response (null when the request failed) with the task's param.
package com.payu.socketverification.interfaces;

public interface PayuNetworkAsyncTaskInterface {
    void onPayuNetworkAsyncTaskResponse(String data, String param);
}
