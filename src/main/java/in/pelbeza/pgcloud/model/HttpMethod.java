package in.pelbeza.pgcloud.model;

/**
 * The five HTTP request methods as constants, GET through DELETE.
 */
public enum HttpMethod {
    GET,
    POST,
    PUT,
    PATCH,
    DELETE
}
