// Stand-in for the PayU socket-verification SDK (not served): receives the verified payment status.
package com.payu.socketverification.interfaces;

public interface IVerifyResponse {
    void getVerifyResponse(boolean isVerified, String status);
}
