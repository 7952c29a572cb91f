/*
 * Serializable carrier for a checkout notice that ties an inmate uuid and bed id to a reason and
 * checkout date, with hand-written getters and setters and no validation.
 */
package in.pelbeza.pgcloud.model.dto;

import java.io.Serializable;

public class CheckoutNoticeDto implements Serializable {
    private Long id;
    private Long bedId;
    private String inmateUuid;
    private String reason;
    /**
     * Kept as a String, so no date format is parsed or enforced here, and callers must agree on
     * one.
     */
    private String checkoutDate;

    public Long getBedId() {
        return bedId;
    }

    public String getCheckoutDate() {
        return checkoutDate;
    }

    public Long getId() {
        return id;
    }

    public String getInmateUuid() {
        return inmateUuid;
    }

    public String getReason() {
        return reason;
    }

    public void setBedId(Long bedId) {
        this.bedId = bedId;
    }

    public void setCheckoutDate(String checkoutDate) {
        this.checkoutDate = checkoutDate;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInmateUuid(String inmateUuid) {
        this.inmateUuid = inmateUuid;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
