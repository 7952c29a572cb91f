/*
 * Two-state payment status, PAID or UNPAID, with no extra data.
 */
package in.pelbeza.pgcloud.model;

import java.io.Serializable;

public enum PaymentStatus implements Serializable {
    PAID, UNPAID;
}
