// Stand-in for the PayU UPI SDK (not served): the merchant's callback for UPI payment events. As in the
// SDK, every event is optional, so the default of each method ignores it.
package com.payu.upisdk.callbacks;

import com.payu.upisdk.PaymentOption;

public abstract class PayUUPICallback {

    public void onPaymentSuccess(String payuResponse, String merchantResponse) {
        // Ignored unless overridden.
    }

    public void onPaymentFailure(String payuResponse, String merchantResponse) {
        // Ignored unless overridden.
    }

    public void isPaymentOptionAvailable(boolean isAvailable, PaymentOption paymentOption) {
        // Ignored unless overridden.
    }

    public void onUpiErrorReceived(int code, String errorMessage) {
        // Ignored unless overridden.
    }

    public void onBackApprove() {
        // Ignored unless overridden.
    }

    public void onBackDismiss() {
        // Ignored unless overridden.
    }

    public void onPaymentTerminate() {
        // Ignored unless overridden.
    }
}
