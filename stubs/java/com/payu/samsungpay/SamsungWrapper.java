// Stand-in for the PayU Samsung Pay wrapper module (com.payu.samsungpay, not served): the UPI handler
// loads it by name. Samsung Pay counts as available when its app is installed. A payment is "not paid"
// unless a test has set the result of the next payment with setPaymentResult.
package com.payu.samsungpay;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;

import org.json.JSONException;
import org.json.JSONObject;

public class SamsungWrapper {
    static final String SAMSUNG_PAY_PACKAGE = "com.samsung.android.spay";
    static final int ERROR_NOT_INSTALLED = 1;

    private static String nextPaymentResult;

    interface Events {
        void onSamsungPaySuccess(String payuResponse);

        void onSamsungPayFailure(String payuResponse);

        void onSamsungPayInitialisationSuccess();

        void onSamsungPayInitialisationFailure(int code, String message);
    }

    private final Events events;

    private SamsungWrapper(InvocationHandler handler) {
        events = (Events) Proxy.newProxyInstance(Events.class.getClassLoader(), new Class<?>[]{Events.class}, handler);
    }

    /**
     * Sets the PayU response of the next payment; it is used once.
     */
    public static synchronized void setPaymentResult(String payuResponse) {
        nextPaymentResult = payuResponse;
    }

    public void checkSamsungPayAvailability(String paymentOptionHash, String merchantKey, String userCredentials, Context context) {
        try {
            context.getPackageManager().getPackageInfo(SAMSUNG_PAY_PACKAGE, 0);
            events.onSamsungPayInitialisationSuccess();
        } catch (PackageManager.NameNotFoundException e) {
            events.onSamsungPayInitialisationFailure(ERROR_NOT_INSTALLED, SAMSUNG_PAY_PACKAGE + " is not installed");
        }
    }

    public void makePayment(Activity activity, String postData) {
        String result;
        synchronized (SamsungWrapper.class) {
            result = nextPaymentResult;
            nextPaymentResult = null;
        }
        if (result != null) {
            events.onSamsungPaySuccess(result);
            return;
        }
        JSONObject failure = new JSONObject();
        try {
            failure.put("status", "failure");
            failure.put("txnid", new util.Utils().getValueFromPostData(postData, "txnid"));
            failure.put("error_Message", "not paid");
        } catch (JSONException e) {
            util.Logger.log("Samsung Pay result " + e.getMessage());
        }
        events.onSamsungPayFailure(failure.toString());
    }
}
