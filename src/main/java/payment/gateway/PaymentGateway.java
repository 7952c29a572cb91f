/*
 * Maps each supported payment gateway to the string name used to identify it in payment details.
 */
package payment.gateway;

import java.util.Arrays;

public enum PaymentGateway {

    PAYU("payu"),
    PAYTM("paytm"),
    RAZOR_PAY("razorPay");


    private final String gateway;


    PaymentGateway(String gateway) {
        this.gateway = gateway;
    }

    public String value() {
        return gateway;
    }

    /**
     * The comparison is exact and case-sensitive, so "razorPay" maps to RAZOR_PAY but "razorpay"
     * throws. Null text matches nothing and also throws.
     */
    public static PaymentGateway fromString(String text) throws IllegalArgumentException {
        return Arrays.stream(PaymentGateway.values())
                .filter(gateway -> gateway.value().equals(text))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown value: " + text));
    }
}
