// Stand-in for the PayUmoney SDK (not served): the checkout screen. Nothing is paid through it: it
// answers "not paid" unless a test has set the next result with setNextResult.
package com.payumoney.sdkui.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.payumoney.core.PayUmoneyConfig;
import com.payumoney.core.entity.TransactionResponse;
import com.payumoney.sdkui.ui.utils.PayUmoneyFlowManager;

import org.json.JSONObject;

import java.util.Map;

public class PayUmoneyActivity extends Activity {
    public static final String EXTRA_PARAMS = "payumoney.params";
    public static final String EXTRA_STYLE = "payumoney.style";

    private static TransactionResponse.TransactionStatus nextStatus;
    private static String nextMessage;

    /**
     * For tests only: the outcome of the next checkout. Used once, then the checkout answers "not
     * paid" again.
     */
    public static synchronized void setNextResult(TransactionResponse.TransactionStatus status, String message) {
        nextStatus = status;
        nextMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(getIntent().getIntExtra(EXTRA_STYLE, android.R.style.Theme_Material_Light));
        super.onCreate(savedInstanceState);

        Map<String, String> params = (Map<String, String>) getIntent().getSerializableExtra(EXTRA_PARAMS);
        setTitle(PayUmoneyConfig.getInstance().getPayUmoneyActivityTitle());
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        TextView summary = new TextView(this);
        summary.setText(params.get("productinfo") + " " + params.get("amount"));
        content.addView(summary);
        Button done = new Button(this);
        done.setText(PayUmoneyConfig.getInstance().getDoneButtonText());
        content.addView(done);
        setContentView(content);

        TransactionResponse.TransactionStatus status;
        String message;
        synchronized (PayUmoneyActivity.class) {
            status = nextStatus != null ? nextStatus : TransactionResponse.TransactionStatus.FAILED;
            message = nextStatus != null ? nextMessage : "not paid";
            nextStatus = null;
            nextMessage = null;
        }

        // Unlike the SDK's checkout, which waits for the user to pay, this stub sets its result
        // and finishes while still in onCreate, so the screen closes at once and the done button,
        // which has no click handler, is never needed.
        Intent data = new Intent();
        data.putExtra(PayUmoneyFlowManager.INTENT_EXTRA_TRANSACTION_RESPONSE,
                new TransactionResponse(status, message, payuResponse(params, status)));
        setResult(RESULT_OK, data);
        finish();
    }

    private static String payuResponse(Map<String, String> params, TransactionResponse.TransactionStatus status) {
        JSONObject json = new JSONObject();
        try {
            json.put("txnid", params.get("txnid"));
            json.put("amount", params.get("amount"));
            json.put("productinfo", params.get("productinfo"));
            json.put("firstname", params.get("firstname"));
            json.put("key", params.get("key"));
            // The JSON holds only these six fields, fewer than the PayU response the SDK returns.
            json.put("status", status == TransactionResponse.TransactionStatus.SUCCESSFUL ? "success" : "failure");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }
}
