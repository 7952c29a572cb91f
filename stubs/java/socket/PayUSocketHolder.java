// Stand-in for the PayU socket-verification SDK's internal socket holder (not served): holds the
// merchant's event listener.
package socket;

import com.payu.socketverification.interfaces.PayUSocketEventListener;

public class PayUSocketHolder {
    public static final PayUSocketHolder SINGLETON = new PayUSocketHolder();

    public PayUSocketEventListener listener;
}
