/*
 * Lombok data holder for an amount's fee, percentage and total breakdown; nothing here computes
 * values.
 */
package in.pelbeza.pgcloud.model;

import lombok.Data;

@Data
public class PayableAmountDetails {
    private double amount;
    private double processingFee;
    private double processingFeePercent;
    private double convenienceFee;
    private double gst;
    private double gstPercent;
    private double total;
}
