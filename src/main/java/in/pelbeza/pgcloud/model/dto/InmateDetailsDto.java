package in.pelbeza.pgcloud.model.dto;

import java.io.Serializable;

import lombok.Data;

/**
 * Personal details of an inmate; the mobile number lives on InmateDto. Serializable because it
 * travels inside the serializable InmateDto extra.
 */
@Data
public class InmateDetailsDto implements Serializable {
    private String name;
    private String email;
    private String emergencyContactName;
    private String emergencyContactNumber;
    private String address;
    private String workplaceCollege;
    private String workplaceCollegeAddress;
    private String reference1;
    private String reference1Number;
    private String reference2;
    private String reference2Number;
}
