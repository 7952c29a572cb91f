// Stand-in for the PayUmoney SDK (not served): the transaction result the checkout hands back.
package com.payumoney.core.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class TransactionResponse implements Parcelable {

    public enum TransactionStatus {
        SUCCESSFUL, FAILED
    }

    private final TransactionStatus transactionStatus;
    private final String message;
    private final String payuResponse;

    public TransactionResponse(TransactionStatus transactionStatus, String message, String payuResponse) {
        this.transactionStatus = transactionStatus;
        this.message = message;
        this.payuResponse = payuResponse;
    }

    protected TransactionResponse(Parcel in) {
        this.transactionStatus = TransactionStatus.valueOf(in.readString());
        this.message = in.readString();
        this.payuResponse = in.readString();
    }

    public TransactionStatus getTransactionStatus() {
        return transactionStatus;
    }

    public String getMessage() {
        return message;
    }

    /** PayU's response for the transaction, as JSON text. */
    public String getPayuResponse() {
        return payuResponse;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionStatus.name());
        dest.writeString(message);
        dest.writeString(payuResponse);
    }

    public static final Creator<TransactionResponse> CREATOR = new Creator<TransactionResponse>() {
        @Override
        public TransactionResponse createFromParcel(Parcel in) {
            return new TransactionResponse(in);
        }

        @Override
        public TransactionResponse[] newArray(int size) {
            return new TransactionResponse[size];
        }
    };
}
