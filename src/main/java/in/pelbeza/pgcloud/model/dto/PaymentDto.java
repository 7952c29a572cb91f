/*
 * Serializable bean that carries one payment record: amounts as doubles, period and date as
 * strings, enum status, mode and type, bank reference details and a selection flag. The getters
 * and setters hold no logic. The only behaviour is identity: equals and hashCode use paymentId
 * alone, so two instances with the same id are equal even when every other field differs.
 * paymentId therefore has to be set before an instance is compared, hashed or put in a hash-based
 * collection.
 */
package in.pelbeza.pgcloud.model.dto;

import in.pelbeza.pgcloud.model.PaymentMode;
import in.pelbeza.pgcloud.model.PaymentStatus;
import in.pelbeza.pgcloud.model.PaymentType;

import java.io.Serializable;

public class PaymentDto implements Serializable {
    private double amountDue;
    private double amountPaid;
    private double amountToBePaid;
    private String approvePayment;
    private String bankName;
    private String description;
    private double discount;
    private String inmateUuid;
    private String month;
    private String paymentDate;
    private Long paymentId;
    private PaymentMode paymentMode;
    private Long paymentTransactionId;
    private PaymentType paymentType;
    private String refNo;
    /**
     * Not part of equals or hashCode, so toggling it leaves a DTO's position in a HashSet or
     * HashMap unchanged.
     */
    private boolean selected;
    private PaymentStatus status;
    private String toMonth;

    /**
     * Equal when the other object is a PaymentDto, or a subclass, whose paymentId matches. The
     * other object's paymentId is dereferenced, so it must be non-null. A null id on this side
     * just gives false through Long.equals.
     */
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PaymentDto)) {
            return false;
        }
        // Long.equals compares values, so two separately boxed ids of 500L still match, where ==
        // could fail for values outside the small cached range.
        return ((PaymentDto) o).paymentId.equals(this.paymentId);
    }

    public double getAmountDue() {
        return this.amountDue;
    }

    public double getAmountPaid() {
        return this.amountPaid;
    }

    public double getAmountToBePaid() {
        return this.amountToBePaid;
    }

    public String getApprovePayment() {
        return this.approvePayment;
    }

    public String getBankName() {
        return this.bankName;
    }

    public String getDescription() {
        return this.description;
    }

    public double getDiscount() {
        return this.discount;
    }

    public String getInmateUuid() {
        return this.inmateUuid;
    }

    public String getMonth() {
        return this.month;
    }

    public String getPaymentDate() {
        return this.paymentDate;
    }

    public Long getPaymentId() {
        return this.paymentId;
    }

    public PaymentMode getPaymentMode() {
        return this.paymentMode;
    }

    public Long getPaymentTransactionId() {
        return this.paymentTransactionId;
    }

    public PaymentType getPaymentType() {
        return this.paymentType;
    }

    public String getRefNo() {
        return this.refNo;
    }

    public PaymentStatus getStatus() {
        return this.status;
    }

    public String getToMonth() {
        return this.toMonth;
    }

    /**
     * Matches equals, since the same paymentId always gives the same hash; like equals, it needs a
     * non-null id.
     */
    @Override
    public int hashCode() {
        return this.paymentId.hashCode();
    }

    public boolean isSelected() {
        return this.selected;
    }

    public void setAmountDue(double amountDue) {
        this.amountDue = amountDue;
    }

    public void setAmountPaid(double amountPaid) {
        this.amountPaid = amountPaid;
    }

    public void setAmountToBePaid(double amountToBePaid) {
        this.amountToBePaid = amountToBePaid;
    }

    public void setApprovePayment(String approvePayment) {
        this.approvePayment = approvePayment;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setDiscount(double discount) {
        this.discount = discount;
    }

    public void setInmateUuid(String inmateUuid) {
        this.inmateUuid = inmateUuid;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public void setPaymentDate(String paymentDate) {
        this.paymentDate = paymentDate;
    }

    /**
     * Changing the id after the DTO is stored in a hash-based collection changes its hash, so
     * remove it first and re-add it afterwards.
     */
    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    public void setPaymentMode(PaymentMode paymentMode) {
        this.paymentMode = paymentMode;
    }

    public void setPaymentTransactionId(Long paymentTransactionId) {
        this.paymentTransactionId = paymentTransactionId;
    }

    public void setPaymentType(PaymentType paymentType) {
        this.paymentType = paymentType;
    }

    public void setRefNo(String refNo) {
        this.refNo = refNo;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setStatus(PaymentStatus status) {
        this.status = status;
    }

    public void setToMonth(String toMonth) {
        this.toMonth = toMonth;
    }

    /**
     * Lists every field through its getter, in a different order from the declarations; doubles
     * print in Java's default form, for example 1500.0.
     */
    @Override
    public String toString() {
        return "PaymentDto(paymentId=" + getPaymentId() + ", inmateUuid=" + getInmateUuid() + ", amountToBePaid=" + getAmountToBePaid() + ", amountPaid=" + getAmountPaid() + ", amountDue=" + getAmountDue() + ", discount=" + getDiscount() + ", month=" + getMonth() + ", toMonth=" + getToMonth() + ", status=" + getStatus() + ", paymentMode=" + getPaymentMode() + ", paymentTransactionId=" + getPaymentTransactionId() + ", approvePayment=" + getApprovePayment() + ", paymentDate=" + getPaymentDate() + ", bankName=" + getBankName() + ", refNo=" + getRefNo() + ", paymentType=" + getPaymentType() + ", description=" + getDescription() + ", selected=" + isSelected() + ")";
    }
}
