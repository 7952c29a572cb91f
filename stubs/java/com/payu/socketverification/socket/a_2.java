// Stand-in for the PayU socket-verification SDK (not served): base of the payment verifiers, which are
// told when the user cancels the transaction.
package com.payu.socketverification.socket;

public abstract class a_2 {

    public abstract void onTranscationCancelled();
}
