/*
 * Landing response holding the tenant's details and payment notification texts, with
 * Lombok-generated accessors.
 */
package in.pelbeza.pgcloud.model;

import java.util.List;

import lombok.Data;

@Data
public class InmateLandingWrapper {
    private InmateCheckInModel inmateDetails;
    List<String> paymentNotifications;
}
