package in.pelbeza.pgcloud.model;

/**
 * Three kinds of document: address proof, ID proof and photo.
 */
public enum DocumentType {
    ADDRESS_PROOF,
    ID_PROOF,
    PHOTO,
}
