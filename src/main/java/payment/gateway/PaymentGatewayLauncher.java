/*
 * Chooses a payment handler from the gateway name and shows the outcome dialog. startPayment
 * creates a Paytm or PayU handler, both subclasses of this class, stores it as activeFlow and
 * calls its processPayment. The hosting activity must then forward its onActivityResult here so
 * the result reaches that handler. Subclasses report outcomes through showResult, which routes
 * each button tap to the callback listener.
 */
package payment.gateway;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import dialogs.PromptDialog;
import app.util.Navigator;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.model.InAppPaymentDetailsModel;
import in.pelbeza.pgcloud.model.PaymentType;

import payment.flow.PayUPaymentHandler;
import payment.paytm.PaytmPaymentHandler;

public class PaymentGatewayLauncher {

    protected Context context;
    protected Activity activity;
    private PromptDialog promptDialog;
    protected String orderId;
    protected PaymentType paymentType;
    /**
     * The handler started by the most recent matching startPayment. It stays null until a handler
     * is created, so activity results are ignored until then.
     */
    private PaymentGatewayLauncher activeFlow;


    public PaymentGatewayLauncher(Activity activity, PaymentType paymentType) {

        this.activity = activity;
        this.context = activity;
        this.paymentType = paymentType;
    }


    public void processPayment(InAppPaymentDetailsModel paymentDetails) {
    }


    /**
     * A gateway name is checked against the PAYTM and PAYU values only. Any other name, including
     * null, starts nothing and leaves activeFlow unchanged.
     */
    public void startPayment(InAppPaymentDetailsModel paymentDetails, PaymentGatewayListener listener) {

        if (PaymentGateway.PAYTM.value().equals(paymentDetails.getPaymentGatewayName())) {

            activeFlow = new PaytmPaymentHandler(activity, paymentType, listener);
            activeFlow.processPayment(paymentDetails);

        } else if (PaymentGateway.PAYU.value().equals(paymentDetails.getPaymentGatewayName())) {

            activeFlow = new PayUPaymentHandler(activity, paymentType, listener);
            activeFlow.processPayment(paymentDetails);
        }

    }

    protected void setOrderId(String orderId) {
        this.orderId = orderId;
    }


    protected String getSuccessMessage() {
        return context.getString(R.string.payment_successful);
    }


    /**
     * A retryable outcome gets a cancelable Retry/Cancel prompt, which is kept so its handlers can
     * dismiss it. Otherwise a message dialog is shown and its button leads to onContinue.
     */
    protected void showResult(String msg, boolean canRetry) {

        if (canRetry) {

            promptDialog = PromptDialog.create(context)
                    .setCancelable(true)
                    .setMessage(msg)
                    .setPositiveText(context.getString(R.string.retry))
                    .setNegativeText(context.getString(R.string.cancel))
                    .setPositiveClickListener(this::onRetryClicked)
                    .setNegativeClickListener(this::onCancelClicked);
            promptDialog.show();

        } else {
            Navigator.showMessageDialog(context, msg, this::onContinueClicked);
        }

    }

    private void onContinueClicked(View view) {
        callback.onContinue();
    }


    /**
     * The prompt is dismissed before the listener runs, so a retry starts with no dialog left on
     * screen.
     */
    private void onRetryClicked(View view) {
        promptDialog.dismiss();
        callback.onRetry();
    }

    private void onCancelClicked(View view) {
        promptDialog.dismiss();
        callback.onCancel();
    }

    protected PaymentGatewayListener callback;


    /**
     * Results are forwarded only to the active handler, which interprets the request and result
     * codes itself.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (this.activeFlow != null) {
            this.activeFlow.onActivityResult(requestCode, resultCode, data);
        }
    }


    public interface PaymentGatewayListener {

        void onCancel();

        void onRetry();

        void onContinue();
    }
}
