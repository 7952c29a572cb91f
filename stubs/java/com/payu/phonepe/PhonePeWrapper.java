// Stand-in for the PayU PhonePe wrapper module (com.payu.phonepe, not served): the UPI handler loads it
// by name. PhonePe counts as available when its app is installed; events go to the handler's
// InvocationHandler through a proxy of the wrapper's event interface.
package com.payu.phonepe;

import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

public class PhonePeWrapper {
    static final String PHONEPE_PACKAGE = "com.phonepe.app";

    interface Events {
        void onPaymentOptionInitialisationSuccess();

        void onPaymentOptionInitialisationFailure(String message);
    }

    private final Events events;

    private PhonePeWrapper(InvocationHandler handler) {
        events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[]{Events.class}, handler);
    }

    public void checkForPaymentAvailability(Context context, String paymentOptionHash, String merchantKey, String userCredentials) {
        try {
            context.getPackageManager().getPackageInfo(PHONEPE_PACKAGE, 0);
            events.onPaymentOptionInitialisationSuccess();
        } catch (PackageManager.NameNotFoundException e) {
            events.onPaymentOptionInitialisationFailure(PHONEPE_PACKAGE + " is not installed");
        }
    }
}
