/*
 * Serializable carrier for an inmate's id, uuid and mobile plus a nested details object, using
 * plain getters and setters.
 */
package in.pelbeza.pgcloud.model.dto;

import java.io.Serializable;

public class InmateDto implements Serializable {
    private Long id;
    private String uuid;
    private String mobile;
    /**
     * Holds the nested details by reference; the setter stores whatever it is given, so this stays
     * null until it is set.
     */
    private InmateDetailsDto inmateDetails;

    public Long getId() {
        return id;
    }

    public InmateDetailsDto getInmateDetails() {
        return inmateDetails;
    }

    public String getMobile() {
        return mobile;
    }

    public String getUuid() {
        return uuid;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setInmateDetails(InmateDetailsDto inmateDetails) {
        this.inmateDetails = inmateDetails;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
