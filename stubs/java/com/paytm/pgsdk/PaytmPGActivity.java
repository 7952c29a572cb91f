// Stand-in for the Paytm All-in-One SDK (not served): the checkout screen. Nothing is paid through
// it: it answers "not paid" (TXN_FAILURE).
package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import org.json.JSONObject;

public class PaytmPGActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent request = getIntent();
        TextView summary = new TextView(this);
        summary.setText(request.getStringExtra("ORDER_ID") + " " + request.getStringExtra("TXN_AMOUNT"));
        setContentView(summary);

        JSONObject response = new JSONObject();
        try {
            response.put("STATUS", "TXN_FAILURE");
            response.put("RESPMSG", "not paid");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        Intent data = new Intent();
        data.putExtra("response", response.toString());
        setResult(RESULT_OK, data);
        finish();
    }
}
