/*
 * Runs an in-app payment through the PayUmoney SDK. processPayment builds payment parameters from
 * the supplied payment details and the stored user profile, records the order ID on the base
 * class, and launches the SDK's payment screen from the activity. The outcome returns through
 * onActivityResult. It maps the SDK response to a success or failure message via showResult, or to
 * a toast when nothing usable comes back.
 */
package payment.flow;

import android.app.Activity;
import android.content.Intent;

import app.keys.ExtraKey;

import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.PayUmoneySdkInitializer;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;
import com.payumoney.sdkui.ui.utils.ResultModel;

import payment.gateway.PaymentGatewayLauncher;

import app.util.CheckInStatus;
import app.util.Navigator;

import in.pelbeza.pgcloud.R;
import in.pelbeza.pgcloud.model.InAppPaymentDetailsModel;
import in.pelbeza.pgcloud.model.PaymentType;

public class PayUPaymentHandler extends PaymentGatewayLauncher {
    public PayUPaymentHandler(
            Activity activity, PaymentType paymentType, PaymentGatewayListener callback) {
        super(activity, paymentType);
        // Stores the listener in a field inherited from the base launcher.
        this.callback = callback;
    }

    private void startPayUFlow(InAppPaymentDetailsModel inAppPaymentDetailsModel) {
        PayUmoneyConfig payUmoneyConfig = PayUmoneyConfig.getInstance();
        // Configures the config instance returned by getInstance, so these labels are set on it
        // before the flow starts.
        payUmoneyConfig.setDoneButtonText(context.getResources().getString(R.string.continue_label));
        payUmoneyConfig.setPayUmoneyActivityTitle(context.getResources().getString(R.string.pay_rent));
        setOrderId(inAppPaymentDetailsModel.getOrderId());
        PayUmoneySdkInitializer.PaymentParam.Builder builder = new PayUmoneySdkInitializer.PaymentParam.Builder();
        // The order ID also serves as the SDK transaction ID, and one callback URL is used for
        // both success and failure. All user-defined fields are null and debug mode is off.
        builder.setAmount(String.valueOf(inAppPaymentDetailsModel.getAmount()))
                .setTxnId(inAppPaymentDetailsModel.getOrderId())
                .setPhone(CheckInStatus.getUserString(context, ExtraKey.MOBILE_NUMBER.get()))
                .setProductName(paymentType.name())
                .setFirstName(CheckInStatus.getUserString(context, ExtraKey.NAME.get()))
                .setEmail(CheckInStatus.getUserString(context, ExtraKey.EMAIL.get()))
                .setsUrl(inAppPaymentDetailsModel.getCallbackUrl())
                .setfUrl(inAppPaymentDetailsModel.getCallbackUrl())
                .setUdf1(null)
                .setUdf2(null)
                .setUdf3(null)
                .setUdf4(null)
                .setUdf5(null)
                .setUdf6(null)
                .setUdf7(null)
                .setUdf8(null)
                .setUdf9(null)
                .setUdf10(null)
                .setIsDebug(false)
                .setKey(inAppPaymentDetailsModel.getMerchantKey())
                .setMerchantId(inAppPaymentDetailsModel.getMerchantId());
        try {
            final PayUmoneySdkInitializer.PaymentParam paymentParam = builder.build();
            // The merchant hash is set on the built parameters, taken from the salt in the payment
            // details.
            paymentParam.setMerchantHash(inAppPaymentDetailsModel.getMerchantSalt());
            PayUmoneyFlowManager.startPayUMoneyFlow(paymentParam, activity, R.style.AppTheme_Green, true);
        } catch (Exception e) {
            Navigator.showToast(context, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results for other request codes, non-OK result codes, or a null intent are ignored
        // without any message.
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK && data != null) {
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");
            // A gateway response takes priority, and its status alone decides success or failure.
            // Without one, a result model carrying an error shows the generic PayU failure
            // message; anything else gets the generic exception toast.
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.TransactionStatus.SUCCESSFUL))
                    //Success Transaction
                    showResult(getSuccessMessage(), false);
                else
                    //Failure Transaction
                    showResult(context.getString(R.string.payment_failed_error, transactionResponse.getMessage()), true);

            } else if (resultModel != null && resultModel.getError() != null) {
                showResult(context.getString(R.string.payu_payment_failure_error), true);
            } else {
                Navigator.showToast(context, context.getString(R.string.exception_message));
            }
        }

    }

    @Override
    public void processPayment(InAppPaymentDetailsModel inAppPaymentDetailsModel) {
        startPayUFlow(inAppPaymentDetailsModel);
    }
}
