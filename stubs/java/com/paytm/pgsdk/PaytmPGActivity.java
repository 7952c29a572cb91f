// Stand-in for the Paytm All-in-One SDK (not served): the checkout screen. Nothing is paid through
// it: it answers "not paid" (TXN_FAILURE) unless a test has set the next result with setNextResult.
package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

public class PaytmPGActivity extends Activity {
    private static String nextStatus;
    private static String nextMessage;

    /**
     * For tests only: the STATUS ("TXN_SUCCESS", "TXN_FAILURE", ...) and RESPMSG of the next
     * checkout. Used once, then the checkout answers "not paid" again.
     */
    public static synchronized void setNextResult(String status, String message) {
        nextStatus = status;
        nextMessage = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        TextView summary = new TextView(this);
        summary.setText(request.getStringExtra("ORDER_ID") + " " + request.getStringExtra("TXN_AMOUNT"));
        setContentView(summary);

        String status;
        String message;
        synchronized (PaytmPGActivity.class) {
            status = nextStatus != null ? nextStatus : "TXN_FAILURE";
            message = nextStatus != null ? nextMessage : "not paid";
            nextStatus = null;
            nextMessage = null;
        }

        JSONObject response = new JSONObject();
        try {
            response.put("ORDERID", request.getStringExtra("ORDER_ID"));
            response.put("MID", request.getStringExtra("MID"));
            response.put("TXNAMOUNT", request.getStringExtra("TXN_AMOUNT"));
            response.put("STATUS", status);
            response.put("RESPMSG", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Intent data = new Intent();
        data.putExtra("response", response.toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
