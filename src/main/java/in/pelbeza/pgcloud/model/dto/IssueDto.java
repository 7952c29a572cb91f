package in.pelbeza.pgcloud.model.dto;

import lombok.Data;

/**
 * An issue raised by the inmate. The id is sent back with the resolve request, so the server
 * updates the same issue; createdOn is a dd-MM-yyyy date.
 */
@Data
public class IssueDto {
    /**
     * Long, not long, so an issue without an id stays null.
     */
    private Long id;
    private String title;
    private String type;
    private String description;
    private String createdOn;
    private String status;
    private String comments;
}
