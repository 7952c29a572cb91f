/*
 * Drives Samsung Pay through a wrapper class found by name at run time, in two steps that must run
 * in order. checkPaymentAvailability takes the manager's callback, builds the wrapper around
 * samsungEventHandler and asks it for availability. On initialisation success, the handler records
 * itself as the manager's activeHandler. startPayment then reuses that same wrapper to make the
 * payment with the given post data. Results come back through samsungEventHandler as success,
 * failure or availability calls on the shared callback.
 */
package upi.payment.handlers;

import android.app.Activity;
import android.content.Context;

import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import manager.PaymentOptionManager;
import util.Logger;

public class SamsungPayPaymentHandler extends UpiPaymentHandler {

    public Object wrapper;
    /**
     * Rebuilt on each startPayment, holding only the post data passed in.
     */
    public UpiConfig upiConfig;
    public Activity activity;

    @Override
    public void startPayment(Activity activity, String postData) {
        try {
            // The manager's callback is adopted before anything can fail, so the catch below
            // reports to the current callback.
            PaymentOptionManager instance = PaymentOptionManager.SINGLETON;
            if (instance != null) {
                PayUUPICallback transactionCallback = instance.callback;
                if (transactionCallback != null)
                    this.callback = transactionCallback;
            }
            this.activity = activity;
            upiConfig = new UpiConfig();
            upiConfig.setPayuPostData(postData);

            // Gets the shared analytics instance for the application context; the returned value
            // is not kept.
            PayUAnalytics.getInstance(activity.getApplicationContext(), "local_cache_analytics");
            // wrapper must already exist from checkPaymentAvailability; otherwise this throws and
            // the payment is reported as failed.
            Method method = wrapper.getClass().getMethod("makePayment", Activity.class, String.class);
            Logger.log("Class Name: " + this.getClass().getCanonicalName() + "Sampay Methods" + wrapper.getClass().getMethods());
            Logger.log("Class Name: " + this.getClass().getCanonicalName() + "Sampay Methods Length" + wrapper.getClass().getMethods().length);
            // The activity and the raw post data go to the wrapper unchanged. An error inside
            // makePayment arrives as an InvocationTargetException and is reported as a failure.
            method.invoke(wrapper, activity, postData);
        } catch (Exception e) {
            e.printStackTrace();
            // The failure text is the exception's toString, which starts with its class name, for
            // example java.lang.NullPointerException when wrapper is null; the second value is
            // always null.
            if (callback != null)
                callback.onPaymentFailure(e.toString(), null);
        }
    }

    /**
     * Handles four event names, compared without regard to case. Success and failure pass null as
     * their second value. Any other name is ignored, and null is returned.
     */
    public InvocationHandler samsungEventHandler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equalsIgnoreCase("onSamsungPaySuccess")) {
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "Sampay PAYMENT_OPTION_SUCCESS");
                if (callback != null)
                    callback.onPaymentSuccess(args[0] + "", null);
            } else if (method.getName().equalsIgnoreCase("onSamsungPayFailure")) {
                if (callback != null)
                    callback.onPaymentFailure(args[0] + "", null);
            } else if (method.getName().equalsIgnoreCase("onSamsungPayInitialisationSuccess")) {
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "Sampay ispaymentoption available init sucess upidk samsung");
                // The manager is marked and given this handler before the callback runs, so a
                // listener reacting to the callback already sees both changes.
                PaymentOptionManager.SINGLETON.markAvailable(PaymentOption.SAMSUNGPAY.getPaymentName());
                // Samsung Pay payments are made through this handler later on
                PaymentOptionManager.SINGLETON.activeHandler = SamsungPayPaymentHandler.this;
                if (callback != null)
                    callback.isPaymentOptionAvailable(true, PaymentOption.SAMSUNGPAY);
            } else if (method.getName().equalsIgnoreCase("onSamsungPayInitialisationFailure")) {
                // Reads args[1], so this event must carry at least two arguments or the log line
                // throws.
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "Sampay ispaymentoption available init failure upidk sam wrapper 0: " + args[0] + "  1:" + args[1]);
                if (callback != null)
                    callback.isPaymentOptionAvailable(false, PaymentOption.SAMSUNGPAY);
                PaymentOptionManager.SINGLETON.markUnavailable(PaymentOption.SAMSUNGPAY.getPaymentName());
            }
            return null;
        }
    };

    @Override
    public void checkPaymentAvailability(Context context, String paymentOptionHash, String merchantKey, String merchantAccessKey) {
        // The context must be an Activity. The cast happens before the try, so any other Context
        // throws ClassCastException to the caller, and no unavailability is reported.
        activity = ((Activity) context);
        PaymentOptionManager instance = PaymentOptionManager.SINGLETON;
        if (instance != null) {
            PayUUPICallback transactionCallback = instance.callback;
            if (transactionCallback != null)
                this.callback = transactionCallback;
        }

        try {
            // The Samsung Pay wrapper is loaded by reflection and reports its events through samsungEventHandler.
            Class<?> wrapperClass = SamsungPayPaymentHandler.class.getClassLoader().loadClass("com.payu.samsungpay.SamsungWrapper");
            Constructor<?> constructor = wrapperClass.getDeclaredConstructor(InvocationHandler.class);
            constructor.setAccessible(true);
            // A fresh wrapper replaces any earlier one on every check, so startPayment uses the
            // wrapper from the latest check.
            wrapper = constructor.newInstance(samsungEventHandler);
            PayUAnalytics.getInstance(activity.getApplicationContext(), "local_cache_analytics");
            // Parameter types are matched exactly in this order: three Strings, then the Context.
            Method method = wrapper.getClass().getMethod("checkSamsungPayAvailability", String.class, String.class, String.class, Context.class);
            method.invoke(wrapper, paymentOptionHash, merchantKey, merchantAccessKey, context);
        } catch (Exception e) {
            Logger.log("Class Name: " + SamsungPayPaymentHandler.class.getCanonicalName() + "Sampay ca exception " + e.getMessage());
            e.printStackTrace();
            // As with an initialisation failure, the option is reported and recorded as unavailable.
            if (callback != null)
                callback.isPaymentOptionAvailable(false, PaymentOption.SAMSUNGPAY);
            PaymentOptionManager.SINGLETON.markUnavailable(PaymentOption.SAMSUNGPAY.getPaymentName());
        }
    }
}
