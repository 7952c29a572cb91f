/*
 * Serializable bean describing one payment option: bank account details, a UPI id, a payment link,
 * a free-form type string and an active flag. It has only getters and setters and does not
 * override equals or hashCode, so two instances compare by reference even when every field
 * matches.
 */
package in.pelbeza.pgcloud.model.dto;

import java.io.Serializable;

public class PaymentOptionDto implements Serializable {
    private String accountHolderName;
    private String accountNumber;
    private String bank;
    private String branch;
    private Long id;
    private String ifsc;
    /**
     * Primitive boolean, so it reads false until setActive is called; the getter follows the
     * isActive naming used for booleans.
     */
    private boolean active;
    private String paymentLink;
    /**
     * Plain String rather than an enum, so any value is accepted, and nothing ties it to which of
     * the other fields are filled.
     */
    private String type;
    private String upiId;

    public String getAccountHolderName() {
        return this.accountHolderName;
    }

    public String getAccountNumber() {
        return this.accountNumber;
    }

    public String getBank() {
        return this.bank;
    }

    public String getBranch() {
        return this.branch;
    }

    public Long getId() {
        return this.id;
    }

    public String getIfsc() {
        return this.ifsc;
    }

    public String getPaymentLink() {
        return this.paymentLink;
    }

    public String getType() {
        return this.type;
    }

    public String getUpiId() {
        return this.upiId;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setAccountHolderName(String accountHolderName) {
        this.accountHolderName = accountHolderName;
    }

    public void setAccountNumber(String accountNumber) {
        this.accountNumber = accountNumber;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setBank(String bank) {
        this.bank = bank;
    }

    public void setBranch(String branch) {
        this.branch = branch;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setIfsc(String ifsc) {
        this.ifsc = ifsc;
    }

    public void setPaymentLink(String paymentLink) {
        this.paymentLink = paymentLink;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpiId(String upiId) {
        this.upiId = upiId;
    }
}
