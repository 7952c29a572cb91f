// Stand-in for the PayU socket-verification SDK (not served): the payment's reference id, the push
// service URL to verify against and the poll interval in seconds.
package com.payu.socketverification.socket;

public class SocketPaymentResponse {
    private final String referenceId;
    private final String pushServiceUrl;
    private final String upiServicePollInterval;

    public SocketPaymentResponse(String referenceId, String pushServiceUrl, String upiServicePollInterval) {
        this.referenceId = referenceId;
        this.pushServiceUrl = pushServiceUrl;
        this.upiServicePollInterval = upiServicePollInterval;
    }

    public String getReferenceId() {
        return referenceId;
    }

    public String getPushServiceUrl() {
        return pushServiceUrl;
    }

    public String getUpiServicePollInterval() {
        return upiServicePollInterval;
    }
}
