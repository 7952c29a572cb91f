/*
 * Tests the UPI payment handlers and the progress dialog under Robolectric. A shared
 * PayUUPICallback turns each callback into one line in events. setUp installs that callback on the
 * PaymentOptionManager singleton and clears its active handler, because that static state outlives
 * each test. Availability checks are driven by installing packages into Robolectric's package
 * manager. GPay events are delivered through a dynamic proxy onto the handler's invocation
 * handler.
 */
package bundled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.TextView;
import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.samsungpay.SamsungWrapper;
import com.payu.upisdk.PaymentOption;
import com.payu.upisdk.bean.UpiConfig;
import com.payu.upisdk.callbacks.PayUUPICallback;
import in.pelbeza.pgcloud.R;
import java.lang.ref.WeakReference;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import manager.PaymentOptionManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import ui.ProgressDialog;
import upi.payment.handlers.GpayPaymentHandler;
import upi.payment.handlers.SamsungPayPaymentHandler;
import util.Utils;

/** The PayU UPI handlers and the custom-browser progress dialog. */
@RunWith(RobolectricTestRunner.class)
public class PayUPartsTest {
    private Activity activity;
    private final List<String> events = new ArrayList<>();
    /**
     * Each callback becomes one readable line, so a whole sequence of events is checked with a
     * single assertEquals.
     */
    private final PayUUPICallback callback = new PayUUPICallback() {
        @Override
        public void isPaymentOptionAvailable(boolean available, PaymentOption option) {
            events.add("available " + available + " " + option);
        }

        @Override
        public void onPaymentSuccess(String payu, String merchant) {
            events.add("success " + payu + " " + merchant);
        }

        @Override
        public void onPaymentFailure(String payu, String merchant) {
            events.add("failure " + payu + " " + merchant);
        }

        @Override
        public void onUpiErrorReceived(int code, String message) {
            events.add("error " + code + " " + message);
        }
    };

    /** The GPay wrapper's events. */
    interface GpayEvents {
        /**
         * Calls on the proxy reach gpayEventHandler with these methods and their arguments, so
         * these three signatures are the ones the test exercises.
         */
        void onPaymentSuccess(String payu, String merchant);

        void onPaymentFailure(String payu, String merchant);

        void onGpayErrorReceived(Integer code, String message);
    }

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Handlers report through the manager's callback, so the test's recorder must be installed
        // before any handler runs.
        PaymentOptionManager.SINGLETON.callback = callback;
        // SamsungPayPaymentHandler makes itself the active handler, so this clears what an earlier
        // test may have left.
        PaymentOptionManager.SINGLETON.activeHandler = null;
    }

    /**
     * Only packageName is set, which is enough for a lookup by package name to find it.
     */
    private void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(activity.getPackageManager()).installPackage(info);
    }

    @Test
    public void gpayAvailabilityFollowsTheInstalledApp() {
        GpayPaymentHandler gpay = new GpayPaymentHandler();
        gpay.checkPaymentAvailability(activity, "hash", "key", "user");
        install("com.google.android.apps.nbu.paisa.user");
        // The same check before and after the install gives false and then true, so availability
        // follows the package manager rather than a cached value.
        gpay.checkPaymentAvailability(activity, "hash", "key", "user");

        assertEquals(List.of("available false TEZ", "available true TEZ"), events);
        // The manager records the reported availability, so TEZ now counts as available.
        assertTrue(PaymentOptionManager.SINGLETON.isAvailable("TEZ"));
    }

    @Test
    public void samsungPayIsCheckedThenPaysOnlyWhenAResultIsSet() {
        SamsungPayPaymentHandler samsung = new SamsungPayPaymentHandler();
        // Paying before the check has built the wrapper fails, and the failure is reported.
        samsung.startPayment(activity, "key=k1&txnid=t1");
        assertEquals(1, events.size());
        // The exception's text arrives as the first argument of onPaymentFailure.
        assertTrue(events.get(0), events.get(0).startsWith("failure java.lang.NullPointerException"));

        install("com.samsung.android.spay");
        // The check builds the wrapper and makes this handler the manager's active one, as the
        // next two assertions show.
        samsung.checkPaymentAvailability(activity, "hash", "key", "user");
        assertEquals("available true SAMSUNGPAY", events.get(1));
        assertSame(samsung, PaymentOptionManager.SINGLETON.activeHandler);

        samsung.startPayment(activity, "key=k1&txnid=t1");
        // With no result set, the failure carries JSON with a "not paid" message and the txnid t1
        // from the post data; the second argument is null.
        assertTrue(events.get(2), events.get(2).matches("failure \\{.*not paid.*\\} null") && events.get(2).contains("t1"));

        // Static, so the result applies to the next payment: the t2 call reports this JSON as a
        // success.
        SamsungWrapper.setPaymentResult("{\"status\":\"success\"}");
        samsung.startPayment(activity, "key=k1&txnid=t2");
        assertEquals("success {\"status\":\"success\"} null", events.get(3));
    }

    @Test
    public void gpayEventsReachTheCallbackAndAnalyticsWhileTheActivityLives() {
        GpayPaymentHandler gpay = new GpayPaymentHandler();
        // The handler's fields are set directly, so no payment flow is needed to wire the
        // callback, activity, analytics and post data.
        gpay.callback = callback;
        gpay.activityRef = new WeakReference<>(activity);
        gpay.analytics = PayUAnalytics.getInstance(activity, "upi_test");
        gpay.postDataHelper = new Utils();
        gpay.upiConfig = new UpiConfig();
        gpay.upiConfig.setPayuPostData("key=merchant1&txnId=tx9&amount=10");
        // Every call on wrapper goes to gpay.gpayEventHandler's invoke with the Method and its
        // arguments.
        GpayEvents wrapper = (GpayEvents) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{GpayEvents.class}, gpay.gpayEventHandler);

        wrapper.onPaymentSuccess("p1", "m1");
        wrapper.onGpayErrorReceived(5, "vpa");
        // The activity is finished but the test still holds it, so the weak reference stays set.
        activity.finish();
        wrapper.onPaymentFailure("p2", "m2");

        assertEquals(List.of("success p1 m1", "error 5 vpa", "failure p2 m2"), events);
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("PayUAnalytics");
        // Only one PayUAnalytics entry is expected: the success event, carrying the key and txnId
        // taken from the post data.
        assertEquals(1, logged.size());
        assertTrue(logged.get(0).msg.matches(".*success_transaction_upi_sdk_gpay.*merchant1.*tx9.*"));
    }

    @Test
    public void progressDialogShowsItsMessageAndCyclesFrames() throws Exception {
        ProgressDialog dialog = new ProgressDialog(activity, null);
        dialog.setMessage("Verifying payment");
        dialog.show();
        ImageView image = dialog.findViewById(R.id.imageView);
        Drawable initial = image.getDrawable();
        // startAnimation swaps the image's drawable; the loop below polls until it changes or five
        // seconds pass.
        dialog.startAnimation(activity);

        long end = System.currentTimeMillis() + 5000;
        while (image.getDrawable() == initial && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            // idle runs whatever is already queued on the main looper without moving its clock;
            // the real sleep gives frame changes time to be posted.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Verifying payment", ((TextView) dialog.findViewById(R.id.dialog_desc)).getText().toString());
        // A different Drawable object shows that at least one frame change happened.
        assertNotSame(initial, image.getDrawable());
        dialog.dismiss();
    }
}
