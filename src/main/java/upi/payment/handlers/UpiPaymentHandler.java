/*
 * Base for UPI payment handlers: subclasses check availability and make payments, and report
 * results through the shared public callback field.
 */
package upi.payment.handlers;

import android.app.Activity;
import android.content.Context;

import com.payu.upisdk.callbacks.PayUUPICallback;

public abstract class UpiPaymentHandler {
    public PayUUPICallback callback;
    public abstract void startPayment(Activity activity, String postData);
    public abstract void checkPaymentAvailability(Context context, String paymentOptionHash, String merchantKey, String merchantAccessKey);
}
