// Stand-in for the PayU socket-verification SDK (not served): the (lower-case) statuses that mean the
// payment is not decided yet.
package com.payu.socketverification.util;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class PayUNetworkConstant {
    public static final Collection<String> PENDING_STATUS_LIST =
            Collections.unmodifiableList(Arrays.asList("pending", "in_progress", "initiated"));
}
