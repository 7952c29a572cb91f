package payment.flow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import app.keys.ExtraKey;

import com.payumoney.core.d_2;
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
        this.callback = callback;
    }

    private void startPayUFlow(InAppPaymentDetailsModel inAppPaymentDetailsModel) {
        com.payumoney.core.a_2 appEnvironment = com.payumoney.core.a_2.c();
        appEnvironment.o(context.getResources().getString(R.string.continue_label));
        appEnvironment.p(context.getResources().getString(R.string.pay_rent));
        setOrderId(inAppPaymentDetailsModel.getOrderId());
        d_2.b_2.a_2 builder = new d_2.b_2.a_2();
        builder.w(String.valueOf(inAppPaymentDetailsModel.getAmount()))
                .E(inAppPaymentDetailsModel.getOrderId())
                .C(CheckInStatus.getUserString(context, ExtraKey.MOBILE_NUMBER.get()))
                .D(paymentType.name())
                .y(CheckInStatus.getUserString(context, ExtraKey.NAME.get()))
                .x(CheckInStatus.getUserString(context, ExtraKey.EMAIL.get()))
                .Q(inAppPaymentDetailsModel.getCallbackUrl())
                .P(inAppPaymentDetailsModel.getCallbackUrl())
                .F(null)
                .H(null)
                .I(null)
                .J(null)
                .K(null)
                .L(null)
                .M(null)
                .N(null)
                .O(null)
                .G(null)
                .z(false)
                .A(inAppPaymentDetailsModel.getMerchantKey())
                .B(inAppPaymentDetailsModel.getMerchantId());
        try {
            final d_2.b_2 payUMoneyConfig = builder.v();
            payUMoneyConfig.c(inAppPaymentDetailsModel.getMerchantSalt());
            PayUmoneyFlowManager.startPayUMoneyFlow(payUMoneyConfig, activity, R.style.AppTheme_Green, true);
        } catch (Exception e) {
            Navigator.showToast(context, e.getMessage());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == PayUmoneyFlowManager.REQUEST_CODE_PAYMENT && resultCode == Activity.RESULT_OK && data != null) {
            TransactionResponse transactionResponse = data.getParcelableExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE);
            ResultModel resultModel = data.getParcelableExtra("result");
            if (transactionResponse != null && transactionResponse.getPayuResponse() != null) {
                if (transactionResponse.getTransactionStatus().equals(TransactionResponse.b_2.SUCCESSFUL))
                    //Success Transaction
                    showError(getSuccessMessage(), false);
                else
                    //Failure Transaction
                    showError(context.getString(R.string.payment_failed_error, transactionResponse.getMessage()), true);

            } else if (resultModel != null && resultModel.getError() != null) {
                showError(context.getString(R.string.payu_payment_failure_error), true);
            } else {
                Context toastContext = context;
                Navigator.showToast(toastContext, toastContext.getString(R.string.exception_message));
            }
        }

    }

    @Override
    public void processPayment(InAppPaymentDetailsModel inAppPaymentDetailsModel) {
        startPayUFlow(inAppPaymentDetailsModel);
    }
}
