/*
 * Fixed set of payment modes, each pairing a numeric id with a display label; fromId and
 * fromString turn either form back into a constant by scanning values(), throwing
 * IllegalArgumentException when nothing matches.
 */
package in.pelbeza.pgcloud.model;

import java.util.Arrays;

public enum PaymentMode {

    CASH(1, "Cash"),
    CHEQUE(2, "Cheque"),
    NEFT_IMPS(3, "NEFT/IMPS"),
    CARD(4, "Card"),
    UPI(5, "UPI"),
    ONLINE(6, "Online");

    private final int id;
    private final String mode;

    PaymentMode(int id, String mode) {
        this.id = id;
        this.mode = mode;
    }

    public static PaymentMode fromId(int id) throws IllegalArgumentException {
        return Arrays.stream(PaymentMode.values())
                .filter(mode -> mode.id() == id)
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown id: " + id));
    }

    /**
     * Matches the display label exactly and case-sensitively, not the constant name: "NEFT/IMPS"
     * yields NEFT_IMPS while "NEFT_IMPS" throws, and a null name also throws.
     */
    public static PaymentMode fromString(String name) throws IllegalArgumentException {
        return Arrays.stream(PaymentMode.values())
                .filter(mode -> mode.mode().equals(name))
                .findFirst()
                .orElseThrow(() -> new IllegalArgumentException("Unknown mode: " + name));
    }

    public int id() {
        return id;
    }

    public String mode() {
        return mode;
    }
}
