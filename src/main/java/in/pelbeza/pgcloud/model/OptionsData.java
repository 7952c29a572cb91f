/*
 * One menu option: title, description, background color int, drawable id and child labels, with
 * accessors from Lombok.
 */
package in.pelbeza.pgcloud.model;

import java.util.List;

import lombok.Data;

@Data
public class OptionsData {
    private String title;
    private String description;
    private int backgroundColor;
    private int imageResource;
    private List<String> children;
}
