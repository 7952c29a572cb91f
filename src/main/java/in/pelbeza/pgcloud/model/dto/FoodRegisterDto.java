/*
 * Lombok holder of breakfast, lunch and dinner entries for one serve date.
 */
package in.pelbeza.pgcloud.model.dto;

import lombok.Data;

@Data
public class FoodRegisterDto {
    private String breakfast;
    private String lunch;
    private String dinner;
    private String serveDate;
}
