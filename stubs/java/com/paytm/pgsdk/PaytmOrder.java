// Stand-in for the Paytm All-in-One SDK (not served): the order a transaction is started for.
package com.paytm.pgsdk;

public class PaytmOrder {
    private final String orderId;
    private final String mid;
    private final String txnToken;
    private final String amount;

    /**
     * callbackUrl is ignored in this stub, unlike the Paytm SDK's order, which keeps it.
     */
    public PaytmOrder(String orderId, String mid, String txnToken, String amount, String callbackUrl) {
        this.orderId = orderId;
        this.mid = mid;
        this.txnToken = txnToken;
        this.amount = amount;
    }

    String getOrderId() {
        return orderId;
    }

    String getMid() {
        return mid;
    }

    String getTxnToken() {
        return txnToken;
    }

    String getAmount() {
        return amount;
    }
}
