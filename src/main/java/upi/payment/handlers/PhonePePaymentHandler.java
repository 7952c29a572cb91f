/*
 * Connects the UPI SDK to a PhonePe wrapper class that is found by name at run time. A check first
 * adopts the manager's callback. loadWrapper then creates a new wrapper around
 * phonePeEventHandler, and the reflected checkForPaymentAvailability call is made on that wrapper.
 * The wrapper reports back through phonePeEventHandler, which forwards each event to the callback,
 * logs transaction outcomes to analytics and records PHONEPE as available or unavailable in
 * PaymentOptionManager.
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

public class PhonePePaymentHandler extends UpiPaymentHandler {
    public UpiConfig upiConfig;
    public PayUAnalytics analytics;
    /**
     * Reflected wrapper instance; each successful loadWrapper call swaps in a new one.
     */
    public Object wrapper;
    public Utils postDataHelper;
    /**
     * Weakly held activity; analytics events need it to be reachable and not finishing or
     * destroyed.
     */
    public WeakReference activityRef;
    @Override
    public void startPayment(Activity activity, String postData) {
    }

    @Override
    public void checkPaymentAvailability(Context context, String paymentOptionHash, String merchantKey, String merchantAccessKey) {
        PaymentOptionManager instance = PaymentOptionManager.SINGLETON;
        if (instance != null) {
            // A non-null callback on the manager takes over the inherited field; a null one leaves
            // the earlier callback in place.
            PayUUPICallback transactionCallback = instance.callback;
            if (transactionCallback != null)
                callback = transactionCallback;
        }
        try {
            // Each check builds a new wrapper. If the build fails, the previous wrapper, or null,
            // is used, and null makes the next line throw.
            loadWrapper();
            Logger.log("Class Name: " + this.getClass().getCanonicalName() + " PaymentOptionHash " + paymentOptionHash + "\n Merchant key " + merchantKey + "\nUser credentials " + merchantAccessKey);
            Method method = wrapper.getClass().getMethod("checkForPaymentAvailability", Context.class, String.class, String.class, String.class);
            method.invoke(wrapper, context, paymentOptionHash, merchantKey, merchantAccessKey);
        } catch (Exception e) {
            // Logs the cause. For an error thrown inside the wrapper, the cause is the wrapper's
            // own exception carried by an InvocationTargetException; for other failures it may be
            // null. No availability answer is sent to the callback.
            Logger.log("Class Name: " + PhonePePaymentHandler.class.getCanonicalName() + " checkForPaymentOptionAvailability exception " + e.getCause());
            e.printStackTrace();
        }
    }

    // The PhonePe wrapper is loaded by reflection and reports its events through phonePeEventHandler.
    public final void loadWrapper() {
        try {
            Class<?> wrapperClass = PhonePePaymentHandler.class.getClassLoader().loadClass("com.payu.phonepe.PhonePeWrapper");
            // Requires a constructor that takes exactly one InvocationHandler, whether or not it
            // is public.
            Constructor<?> constructor = wrapperClass.getDeclaredConstructor(InvocationHandler.class);
            constructor.setAccessible(true);
            wrapper = constructor.newInstance(phonePeEventHandler);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Event names here carry the onPaymentOption prefix and are matched without regard to case.
     * Names that are not listed fall through untouched, and null is returned for every call.
     */
    public InvocationHandler phonePeEventHandler = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            if (method.getName().equalsIgnoreCase("onPaymentOptionSuccess")) {
                // The weak reference is read on each test, so analytics are dropped once the
                // activity is collected or closing; the callback still runs.
                if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing() && !((Activity) activityRef.get()).isDestroyed()) {
                    analytics.log(Utils.buildAnalyticsEvent(((Activity) activityRef.get()).getApplicationContext(), "trxn_status_upi_sdk",
                            "success_transaction_upi_sdk_phonepe",
                            postDataHelper.getValueFromPostData(upiConfig.getPayuPostData(), "key"),
                            postDataHelper.getValueFromPostData(upiConfig.getPayuPostData(), "txnId")));
                }
                // Arguments are turned into text by concatenation; for example, a null transaction
                // response is passed on as "null". Fewer than two arguments throw
                // ArrayIndexOutOfBoundsException.
                if (callback != null)
                    callback.onPaymentSuccess(args[0] + "", args[1] + "");
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionFailure")) {
                if (activityRef != null && activityRef.get() != null && !((Activity) activityRef.get()).isFinishing() && !((Activity) activityRef.get()).isDestroyed()) {
                    analytics.log(Utils.buildAnalyticsEvent(((Activity) activityRef.get()).getApplicationContext(), "trxn_status_upi_sdk",
                            "failure_transaction_upi_sdk_phonepe",
                            postDataHelper.getValueFromPostData(upiConfig.getPayuPostData(), "key"),
                            postDataHelper.getValueFromPostData(upiConfig.getPayuPostData(), "txnId")));
                }
                Logger.log("Classname :" + this.getClass().getCanonicalName() + " " + "PAYMENT_OPTION_FAILURE");
                if (callback != null)
                    callback.onPaymentFailure(args[0] + "", args[1] + "");
            } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationSuccess")) {
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "ispaymentoption available init sucess upidk phonepewrapper");
                if (callback != null)
                    callback.isPaymentOptionAvailable(true, PaymentOption.PHONEPE);
                // PHONEPE is marked available in the manager whether or not a callback is present.
                PaymentOptionManager.SINGLETON.markAvailable(PaymentOption.PHONEPE.getPaymentName());

            } else if (method.getName().equalsIgnoreCase("onPaymentOptionInitialisationFailure")) {
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "PAYMENT_OPTION_INIT_FAILURE upidk phonepewrapper cbListerenr " + callback);
                // Reads args[0], so the wrapper must pass at least one argument with this event.
                Logger.log("Class Name: " + this.getClass().getCanonicalName() + "Value " + args[0] + "");
                if (callback != null)
                    callback.isPaymentOptionAvailable(false, PaymentOption.PHONEPE);
                PaymentOptionManager.SINGLETON.markUnavailable(PaymentOption.PHONEPE.getPaymentName());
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
