/*
 * Payment categories, each pairing a numeric id from 1 to 17 with a display label; fromId and
 * fromString find a constant by either form through a linear scan of values().
 */
package in.pelbeza.pgcloud.model;

import java.io.Serializable;
import java.util.Arrays;

public enum PaymentType implements Serializable {
    RENT(1, "Rent"),
    MAINTENANCE(2, "Maintenance"),
    OTHER_CHARGES(3, "Other Charges"),
    ADVANCE(4, "Advance"),
    ADDITIONAL_OTHER(5, "Other Additional Charges"),
    ELECTRICITY(6, "Electricity"),
    WATER(7, "Water"),
    ADDITIONAL_MAINTENANCE(8, "Additional Maintenance"),
    FOOD(9, "Food"),
    FINE(10, "Fine"),
    AC(11, "AC"),
    GAS(12, "Gas"),
    PARKING(13, "Parking"),
    HOUSEKEEPING(14, "Housekeeping"),
    CABLE(15, "Cable"),
    INTERNET(16, "Internet"),
    ADDITIONAL_RENT(17, "Additional Rent");

    private int id;
    private String type;

    PaymentType(int id, String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Ids are unique across the constants, so findFirst returns the single match; an id outside 1
     * to 17, such as 0, throws IllegalArgumentException.
     */
    public static PaymentType fromId(int id) throws IllegalArgumentException {
        return Arrays.stream(PaymentType.values())
                .filter(type -> type.id() == id)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown id: " + id));
    }

    /**
     * Compares against the label, case-sensitively: "Other Charges" yields OTHER_CHARGES, but
     * "OTHER_CHARGES", "other charges" or null throws.
     */
    public static PaymentType fromString(String name) throws IllegalArgumentException {
        return Arrays.stream(PaymentType.values())
                .filter(type -> type.type().equals(name))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown type: " + name));
    }

    public int id() {
        return id;
    }

    public String type() {
        return type;
    }
}
