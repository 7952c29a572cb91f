// Stand-in for the PayU GPay wrapper module (com.payu.gpay, not served): the UPI handler loads it by
// name. Google Pay counts as available when its app is installed; events go to the handler's
// InvocationHandler through a proxy of the wrapper's event interface.
package com.payu.gpay;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class GPayWrapper {
    static final String GPAY_PACKAGE = "com.google.android.apps.nbu.paisa.user";

    interface Events {
        void onPaymentInitialisationSuccess();

        void onPaymentInitialisationFailure(String message);
    }

    private final Events events;

    private GPayWrapper(InvocationHandler handler) {
        events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[]{Events.class}, handler);
    }

    public void checkForPaymentAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {
        try {
            context.getPackageManager().getPackageInfo(GPAY_PACKAGE, 0);
            events.onPaymentInitialisationSuccess();
        } catch (PackageManager.NameNotFoundException e) {
            events.onPaymentInitialisationFailure(GPAY_PACKAGE + " is not installed");
        }
    }
}
