/*
 * Serializable Lombok holder binding a user uuid, device id and user type to an fcmToken.
 */
package in.pelbeza.pgcloud.model.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class InstallationDto implements Serializable {
    private String userUuid;
    private String deviceId;
    private String userType;
    private String fcmToken;
}
