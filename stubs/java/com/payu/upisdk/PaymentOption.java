// Stand-in for the PayU UPI SDK (not served): the UPI apps the SDK can pay through.
package com.payu.upisdk;

public enum PaymentOption {
    TEZ("TEZ"),
    PHONEPE("PHONEPE"),
    SAMSUNGPAY("SAMSUNGPAY");

    private final String paymentName;

    PaymentOption(String paymentName) {
        this.paymentName = paymentName;
    }

    public String getPaymentName() {
        return paymentName;
    }
}
