// Stand-in for the Paytm All-in-One SDK (not served): starts the stand-in checkout for an order.
package com.paytm.pgsdk;

import android.app.Activity;
import android.content.Intent;

public class TransactionManager {
    private final PaytmOrder order;

    public TransactionManager(PaytmOrder order) {
        this.order = order;
    }

    /**
     * Opens the checkout; its result comes back to the activity's onActivityResult with the
     * request code given, the transaction's JSON in the "response" extra.
     */
    public void startTransaction(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PaytmPGActivity.class);
        intent.putExtra("ORDER_ID", order.getOrderId());
        intent.putExtra("MID", order.getMid());
        intent.putExtra("TXN_TOKEN", order.getTxnToken());
        intent.putExtra("TXN_AMOUNT", order.getAmount());
        activity.startActivityForResult(intent, requestCode);
    }
}
