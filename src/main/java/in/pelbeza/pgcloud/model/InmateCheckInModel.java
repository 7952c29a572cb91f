/*
 * A tenant's check-in record. Lombok @Data generates its getters, setters, equals, hashCode and
 * toString.
 */
package in.pelbeza.pgcloud.model;

import lombok.Data;

@Data
public class InmateCheckInModel {
    private String inmateUuid;
    private String mobile;
    private String name;
    private String pgCloudId;
    private String pgName;
    private String bedInfo;
}
