/*
 * Connects the UPI SDK to a GPay wrapper class that is found by name at run time.
 * checkPaymentAvailability first takes the callback registered on PaymentOptionManager. It then
 * builds a fresh wrapper around gpayEventHandler and calls the wrapper's
 * checkForPaymentAvailability by reflection. The wrapper answers later by calling
 * gpayEventHandler, which routes each event by method name to the callback, to analytics and to
 * the manager's available or unavailable record for TEZ. The inherited callback field is the state
 * that links the check to those later events, so it must be set before the wrapper reports.
 */
package upi.payment.handlers;

import android.app.Activity;
import android.content.Context;

import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

import manager.PaymentOptionManager;
import util.Logger;
import util.Utils;

public class GpayPaymentHandler extends UpiPaymentHandler {
    public UpiConfig upiConfig;
    public PayUAnalytics analytics;
    /**
     * Instance of the reflected wrapper class, replaced on every successful loadWrapper call and
     * null until the first one succeeds.
     */
    public Object wrapper;
    public Utils postDataHelper;
    /**
     * Holds the activity weakly; transaction analytics are logged only while it is still reachable
     * and neither finishing nor destroyed.
     */
    public WeakReference activityRef;

    @Override
    public void startPayment(Activity activity, String postData) {

    }

    @Override
    public void checkPaymentAvailability(Context context, String paymentOptionHash, String merchantKey, String merchantAccessKey) {
        // The manager's callback replaces this handler's own only when it is non-null; otherwise
        // the callback set earlier stays in use.
        PaymentOptionManager instance = PaymentOptionManager.SINGLETON;
        if (instance != null) {
            PayUUPICallback transactionCallback = instance.callback;
            if (transactionCallback != null)
                callback = transactionCallback;
        }
        try {
            // A new wrapper is built on each check. If loading fails, wrapper keeps its old value,
            // and if that is null the getClass call below throws and ends up in the catch.
            loadWrapper();
            Logger.log("Class Name: " + this.getClass().getCanonicalName() + " PaymentOptionHash " + paymentOptionHash + "\n Merchant key " + merchantKey + "\nUser credentials " + merchantAccessKey);
            // The lookup matches the name and the exact parameter types, a Context followed by
            // three Strings; a mismatch throws NoSuchMethodException. An exception raised inside
            // the wrapper arrives wrapped in an InvocationTargetException.
            Method method = wrapper.getClass().getMethod("checkForPaymentAvailability", Context.class, String.class, String.class, String.class);
            method.invoke(wrapper, context, paymentOptionHash, merchantKey, merchantAccessKey);
        } catch (Exception e) {
            // Failures are only logged: no availability result reaches the callback, and the
            // manager's record for TEZ is left as it was.
            Logger.log("Class Name: " + GpayPaymentHandler.class.getCanonicalName() + " checkForPaymentOptionAvailability exception " + e.getMessage());
            e.printStackTrace();
        }
    }

    // The GPay wrapper is loaded by reflection and reports its events through gpayEventHandler.
    public final void loadWrapper() {
        try {
            Class<?> wrapperClass = GpayPaymentHandler.class.getClassLoader().loadClass("com.payu.gpay.GPayWrapper");
            // The wrapper must offer a constructor that takes a single InvocationHandler;
            // setAccessible lets a non-public constructor be used.
            Constructor<?> constructor = wrapperClass.getDeclaredConstructor(InvocationHandler.class);
            constructor.setAccessible(true);
            wrapper = constructor.newInstance(gpayEventHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Routes wrapper events by method name, compared without regard to case, so onpaymentsuccess
     * and onPaymentSuccess match alike. Names that are not listed are ignored, and every call
     * returns null.
     */
    public InvocationHandler gpayEventHandler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equalsIgnoreCase("onPaymentSuccess")) {
                // Analytics are skipped when the activity is gone or closing, but the callback
                // below is still notified either way.
                if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing() && !((Activity) activityRef.get()).isDestroyed()) {
                    analytics.log(Utils.buildAnalyticsEvent(((Activity) activityRef.get()).getApplicationContext(), "trxn_status_upi_sdk",
                            "success_transaction_upi_sdk_gpay",
                            postDataHelper.getValueFromPostData(upiConfig.getPayuPostData(), "key"),
                            postDataHelper.getValueFromPostData(upiConfig.getPayuPostData(), "txnId")));
                }
                // Both arguments become strings by concatenation, so a null argument arrives as
                // the text "null". At least two arguments are needed, or an
                // ArrayIndexOutOfBoundsException is thrown.
                if (callback != null)
                    callback.onPaymentSuccess(args[0] + "", args[1] + "");
            } else if (method.getName().equalsIgnoreCase("onPaymentFailure")) {
                if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing() && !((Activity) activityRef.get()).isDestroyed()) {
                    analytics.log(Utils.buildAnalyticsEvent(((Activity) activityRef.get()).getApplicationContext(), "trxn_status_upi_sdk",
                            "failure_transaction_upi_sdk_gpay",
                            postDataHelper.getValueFromPostData(upiConfig.getPayuPostData(), "key"),
                            postDataHelper.getValueFromPostData(upiConfig.getPayuPostData(), "txnId")));
                }

                Logger.log("Classname :" + this.getClass().getCanonicalName() + " " + "PAYMENT_OPTION_FAILURE");
                if (callback != null)
                    callback.onPaymentFailure(args[0] + "", args[1] + "");
            } else if (method.getName().equalsIgnoreCase("onPaymentInitialisationSuccess")) {
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "ispaymentoption available init sucess upidk GpayWrapper");
                if (callback != null)
                    callback.isPaymentOptionAvailable(true, PaymentOption.TEZ);
                // The manager is updated even when no callback is set, keyed by the payment name
                // of TEZ.
                PaymentOptionManager.SINGLETON.markAvailable(PaymentOption.TEZ.getPaymentName());

            } else if (method.getName().equalsIgnoreCase("onPaymentInitialisationFailure")) {
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk GpayWrapper cbListerenr " + callback);
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "Value " + args[0] + "");
                if (callback != null)
                    callback.isPaymentOptionAvailable(false, PaymentOption.TEZ);
                PaymentOptionManager.SINGLETON.markUnavailable(PaymentOption.TEZ.getPaymentName());
            } else if (method.getName().equalsIgnoreCase("onGpayErrorReceived")) {
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk GpayWrapper cbListerenr " + callback);
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "Value " + args[0] + "");
                if (callback != null) {
                    // The first argument must be an Integer error code; any other type throws
                    // ClassCastException out of the handler.
                    callback.onUpiErrorReceived((Integer) args[0], args[1] + "");
                }
            } else if (method.getName().equalsIgnoreCase("onBackApprove")) {
                if (callback != null)
                    callback.onBackApprove();
            } else if (method.getName().equalsIgnoreCase("onBackDismiss")) {
                if (callback != null)
                    callback.onBackDismiss();
            } else if(method.getName().equalsIgnoreCase("onPaymentTerminate")) {
                if (callback != null)
                    callback.onPaymentTerminate();
            }
            return null;
        }
    };
}
