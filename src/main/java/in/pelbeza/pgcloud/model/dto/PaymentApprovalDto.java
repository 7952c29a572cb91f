/*
 * Lombok holder of one payment's approval details; paymentType and paymentMode are enum constants
 * whose ids and labels come from those enums.
 */
package in.pelbeza.pgcloud.model.dto;

import in.pelbeza.pgcloud.model.PaymentMode;
import in.pelbeza.pgcloud.model.PaymentType;
import lombok.Data;

@Data
public class PaymentApprovalDto {
    private Long paymentId;
    private String inmateUuid;
    private String name;
    private double amount;
    private String paymentDate;
    private String month;
    private String bank;
    private String referenceNumber;
    private PaymentType paymentType;
    private PaymentMode paymentMode;
}
