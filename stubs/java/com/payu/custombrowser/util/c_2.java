// Stand-in for the PayU custom browser SDK (not served): stops a running animation timer.
package com.payu.custombrowser.util;

import java.util.Timer;

public class c_2 {

    public void y(Timer timer) {
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
    }
}
