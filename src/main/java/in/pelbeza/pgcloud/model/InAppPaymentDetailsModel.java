/*
 * A plain holder for in-app payment details: amount, callback URL, merchant fields, order id,
 * gateway name, and transaction id and token. Each field has one getter and one setter with no
 * validation, so any value, including null strings, is stored as given.
 */
package in.pelbeza.pgcloud.model;

public class InAppPaymentDetailsModel {
    /**
     * Held as a double, so fractional amounts are kept as binary floating point. An unset amount
     * reads as 0.0.
     */
    private double amount;
    private String callbackUrl;
    private String merchantId;
    private String merchantKey;
    private String merchantSalt;
    private String orderId;
    private String paymentGatewayName;
    /**
     * A primitive long, so an unset transaction id reads as 0 rather than null.
     */
    private long transactionId;
    private String transactionToken;

    public double getAmount() {
        return amount;
    }

    public String getCallbackUrl() {
        return callbackUrl;
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getMerchantKey() {
        return merchantKey;
    }

    public String getMerchantSalt() {
        return merchantSalt;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentGatewayName() {
        return paymentGatewayName;
    }

    public long getTransactionId() {
        return transactionId;
    }

    public String getTransactionToken() {
        return transactionToken;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public void setCallbackUrl(String callbackUrl) {
        this.callbackUrl = callbackUrl;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public void setMerchantKey(String merchantKey) {
        this.merchantKey = merchantKey;
    }

    public void setMerchantSalt(String merchantSalt) {
        this.merchantSalt = merchantSalt;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPaymentGatewayName(String paymentGatewayName) {
        this.paymentGatewayName = paymentGatewayName;
    }

    public void setTransactionId(long transactionId) {
        this.transactionId = transactionId;
    }

    public void setTransactionToken(String transactionToken) {
        this.transactionToken = transactionToken;
    }
}
