package in.pelbeza.pgcloud;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import app.keys.ExtraKey;
import app.util.CheckInStatus;
import backend.BackendServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Base of the app's tests: one backend stand-in per test JVM, reset to its seed before each test,
 * with the server setting pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    private static BackendServer shared;
    protected BackendServer server;
    protected Context context;

    @Before
    public void startBackend() {
        if (shared == null) {
            shared = BackendServer.start(0);
        }
        server = shared;
        server.reset();
        System.setProperty("pgcloud.server", server.url());
        context = RuntimeEnvironment.getApplication();
    }

    /** Stores what a successful login stores, for tests that start behind the login screen. */
    protected void loginAsTenant() {
        CheckInStatus.setAuthorization(context, server.issueToken(BackendServer.SEED_MOBILE));
        CheckInStatus.setUserPreference(context, ExtraKey.MOBILE_NUMBER.get(), BackendServer.SEED_MOBILE);
        CheckInStatus.setLoggedIn(context, true);
    }

    /** Runs the main looper, with short sleeps for the HTTP threads, until the condition holds. */
    protected void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 10 s");
            }
            idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
