/*
 * Lombok data holder for a brand's id, name and two URLs.
 */
package in.pelbeza.pgcloud.model.dto;

import lombok.Data;

@Data
public class BrandingInfoDto {
    private String brandId;
    private String brandName;
    private String brandUrl;
    private String logoUrl;
}
