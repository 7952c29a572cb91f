// Stand-in for the PayU UPI SDK's internal payment-option manager (not served): holds the merchant
// callback, which payment options are available and the handler that makes the payment.
package manager;

import com.payu.upisdk.callbacks.PayUUPICallback;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import upi.payment.handlers.UpiPaymentHandler;

public class PaymentOptionManager {
    public static final PaymentOptionManager SINGLETON = new PaymentOptionManager();

    public PayUUPICallback callback;
    public UpiPaymentHandler activeHandler;
    private final Set<String> availableOptions = Collections.synchronizedSet(new HashSet<String>());

    public void markAvailable(String paymentName) {
        availableOptions.add(paymentName);
    }

    public void markUnavailable(String paymentName) {
        availableOptions.remove(paymentName);
    }

    public boolean isAvailable(String paymentName) {
        return availableOptions.contains(paymentName);
    }
}
