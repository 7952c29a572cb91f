/*
 * Runs a payment through the Paytm SDK as a PaymentGatewayLauncher. processPayment records the
 * order id and starts the Paytm checkout with the order, token and amount from the payment
 * details. The outcome comes back through onActivityResult under REQUEST_CODE_PAYTM, where the
 * response JSON decides between the success and failure result.
 */
package payment.paytm;

import android.app.Activity;
import android.content.Intent;

import com.paytm.pgsdk.PaytmOrder;
import com.paytm.pgsdk.TransactionManager;

import org.json.JSONObject;

import payment.gateway.PaymentGatewayLauncher;

import app.util.Navigator;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.model.InAppPaymentDetailsModel;
import in.pelbeza.pgcloud.model.PaymentType;

public class PaytmPaymentHandler extends PaymentGatewayLauncher {
    /**
     * Request code of the Paytm checkout; its result reaches onActivityResult with it.
     */
    private static final int REQUEST_CODE_PAYTM = 2;

    public PaytmPaymentHandler(
            Activity activity, PaymentType paymentType, PaymentGatewayListener callback) {
        super(activity, paymentType);
        this.callback = callback;
    }

    private void startPaytmFlow(InAppPaymentDetailsModel inAppPaymentDetailsModel) {
        // The order id is recorded on the launcher before the checkout starts.
        setOrderId(inAppPaymentDetailsModel.getOrderId());
        // The amount goes to the SDK as the string form of its value.
        PaytmOrder paytmOrder = new PaytmOrder(inAppPaymentDetailsModel.getOrderId(),
                inAppPaymentDetailsModel.getMerchantId(),
                inAppPaymentDetailsModel.getTransactionToken(),
                String.valueOf(inAppPaymentDetailsModel.getAmount()),
                inAppPaymentDetailsModel.getCallbackUrl());
        new TransactionManager(paytmOrder).startTransaction(activity, REQUEST_CODE_PAYTM);
    }

    /**
     * Paytm answers with the transaction as JSON in the "response" extra; STATUS TXN_SUCCESS is a
     * completed payment, anything else a failure that can be retried.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with another request code or without data are not handled here.
        if (requestCode == REQUEST_CODE_PAYTM && data != null) {
            try {
                JSONObject response = new JSONObject(data.getStringExtra("response"));
                // optString gives an empty string for a missing key, so a response without STATUS
                // counts as failed, and RESPMSG fills the failure text.
                if ("TXN_SUCCESS".equals(response.optString("STATUS")))
                    //Success Transaction
                    showResult(getSuccessMessage(), false);
                else
                    //Failure Transaction
                    showResult(context.getString(R.string.payment_failed_error, response.optString("RESPMSG")), true);
            } catch (Exception e) {
                // Reached, for example, when the response extra cannot be parsed as JSON; only a
                // toast is shown then.
                Navigator.showToast(context, context.getString(R.string.exception_message));
            }
        }
    }

    @Override
    public void processPayment(InAppPaymentDetailsModel inAppPaymentDetailsModel) {
        startPaytmFlow(inAppPaymentDetailsModel);
    }
}
