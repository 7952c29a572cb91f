// Stand-in for the PayU socket-verification SDK (not served): the merchant's listener for verification
// errors and cancellation.
package com.payu.socketverification.interfaces;

public interface PayUSocketEventListener {
    void errorReceived(int errorCode, String errorMessage);

    void transactionCancelled();
}
