/*
 * Exercises small support pieces under Robolectric. It covers a memoizing provider that runs its
 * delegate once and rejects a re-entrant result that differs, and field descriptors built from a
 * name plus annotations. It also covers an executor factory, a system clock, a binder proxy and
 * stub that exchange request and reply parcels, and a breadcrumb logger that emits JSON. The last
 * two tests write Parcelable holders to a Parcel and read them back. Each test builds its own
 * objects, and the parcel tests rewind with setDataPosition(0) between writing and reading.
 */
package bundled;

import static org.junit.Assert.*;
import analytics.breadcrumb.AnalyticsBreadcrumbLogger;
import android.os.*;
import app.savedstate.ExtendableSavedState;
import com.google.firebase.installations.time.Clock;
import concurrent.BackgroundExecutors;
import encoding.FieldDescriptor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;
import javax.inject.Provider;
import model.Payload;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import remote.BaseRemoteProxy;
import remote.BaseRemoteStub;
import scoped.SingletonProvider;
import timing.SystemTimeSource;

/** The provider, descriptor, clock, executor, binder and breadcrumb pieces, and the parcelable holders. */
@RunWith(RobolectricTestRunner.class)
public class SupportPiecesTest {

    /**
     * One and Two only carry Deprecated annotations with different since values, giving the
     * descriptor test two distinct annotations of the same type.
     */
    @Deprecated(since = "1") static class One { }

    @Deprecated(since = "2") static class Two { }

    @Test
    public void singletonProviderCallsTheDelegateOnce() {
        // The delegate embeds its call count in the result, so a second delegate run would show up
        // as "instance 2".
        AtomicInteger calls = new AtomicInteger();
        Provider<?> provider = SingletonProvider.of(() -> "instance " + calls.incrementAndGet());

        assertEquals("instance 1 instance 1", provider.get() + " " + provider.get());
        // Passing a provider that of already produced returns the same object rather than wrapping
        // it again.
        assertSame(provider, SingletonProvider.of(provider));
        assertThrows(NullPointerException.class, () -> SingletonProvider.of(null));
    }

    @Test
    public void singletonProviderRejectsARecursiveCallWithAnotherResult() {
        // A one-element array lets the lambda reach the provider it is being assigned to.
        Provider<?>[] self = new Provider<?>[1];
        AtomicInteger depth = new AtomicInteger();
        // The outer delegate run re-enters get(); the inner run returns "inner", then the outer
        // run returns an array, a different result, which the provider reports as a circular
        // dependency.
        self[0] = SingletonProvider.of(() -> depth.incrementAndGet() == 1 ? new Object[]{self[0].get()} : "inner");

        IllegalStateException e = assertThrows(IllegalStateException.class, () -> self[0].get());
        assertTrue(e.getMessage().contains("circular dependency"));
        // When both results are the same object, checkRecursiveResult hands it back instead of
        // throwing.
        assertSame("same", SingletonProvider.checkRecursiveResult("same", "same"));
    }

    @Test
    public void fieldDescriptorsCompareByNameAndAnnotations() {
        Deprecated one = One.class.getAnnotation(Deprecated.class);
        FieldDescriptor.Builder builder = FieldDescriptor.builder("amount").addProperty(one);
        FieldDescriptor built = builder.build();
        builder.addProperty(Two.class.getAnnotation(Deprecated.class));

        assertEquals(built, FieldDescriptor.builder("amount").addProperty(one).build());
        assertSame(one, built.getProperty(Deprecated.class));
        assertEquals("2", ((Deprecated) builder.build().getProperty(Deprecated.class)).since());
        // Same name but no properties is unequal, so equality includes the annotations.
        assertNotEquals(built, FieldDescriptor.of("amount"));
    }

    @Test
    public void singleThreadExecutorUsesTheCallersThreadFactory() throws Exception {
        ExecutorService executor = BackgroundExecutors.getFactory()
                .newSingleThreadExecutor(task -> new Thread(task, "bundled-worker"), null);
        for (int i = 0; i < 2; i++) {
            // Each task returns the name of the thread that runs it; both runs must report the
            // factory's thread name.
            assertEquals("bundled-worker", executor.submit(() -> Thread.currentThread().getName()).get(5, TimeUnit.SECONDS));
        }
        executor.shutdown();
        assertFalse(executor instanceof ThreadPoolExecutor);
        Clock clock = SystemTimeSource.getInstance();
        // The one-second margin allows for the time between the two clock reads.
        assertTrue(Math.abs(clock.currentTimeMillis() - System.currentTimeMillis()) < 1000);
    }

    /**
     * Minimal concrete proxy: it writes one string into the base's request parcel and reads one
     * string from the transaction's reply.
     */
    private static final class EchoProxy extends BaseRemoteProxy {
        EchoProxy(IBinder remote, String descriptor) {
            super(remote, descriptor);
        }

        String echo(int code, String text) throws RemoteException {
            Parcel request = obtainRequestParcel();
            request.writeString(text);
            return transact(code, request).readString();
        }
    }

    @Test
    public void remoteProxyAndStubRoundTripATransaction() throws Exception {
        // Code 2 replies with an exception; any other code writes the no-exception header, then
        // the upper-cased request string.
        BaseRemoteStub stub = new BaseRemoteStub("bundled.Echo") {
            @Override
            protected boolean handleTransaction(int code, Parcel request, Parcel response, int flags) {
                if (code == 2) {
                    response.writeException(new IllegalArgumentException("refused"));
                    return true;
                }
                // The header must come before the payload, because the reading side checks it
                // before reading the string.
                response.writeNoException();
                response.writeString(request.readString().toUpperCase());
                return true;
            }
        };

        assertEquals("RENT DUE", new EchoProxy(stub.asBinder(), "bundled.Echo").echo(1, "rent due"));
        assertThrows(IllegalArgumentException.class, () -> new EchoProxy(stub, "bundled.Echo").echo(2, "x"));
        // A proxy whose descriptor differs from the stub's token gets a SecurityException.
        assertThrows(SecurityException.class, () -> new EchoProxy(stub, "other.Token").echo(1, "x"));
    }

    @Test
    public void breadcrumbLoggerSendsEventsAsJsonOnceRegistered() throws Exception {
        AnalyticsBreadcrumbLogger logger = new AnalyticsBreadcrumbLogger();
        Bundle params = new Bundle();
        params.putString("screen", "pay_rent");
        // This event is logged before any receiver is registered; the final size of 1 shows it was
        // dropped.
        logger.logEvent("payment_started", params);
        List<String> crumbs = new ArrayList<>();
        logger.register(crumbs::add);
        logger.logEvent("payment_started", params);

        assertTrue(crumbs.size() == 1 && crumbs.get(0).startsWith("$A$:{"));
        // substring(4) strips the four-character "$A$:" prefix, leaving the JSON object.
        JSONObject event = new JSONObject(crumbs.get(0).substring(4));
        assertEquals("payment_started pay_rent", event.getString("name") + " "
                + event.getJSONObject("parameters").getString("screen"));
    }

    @Test
    public void payloadSurvivesAParcelRoundTrip() throws Exception {
        Payload payload = new Payload();
        // Reflection sets every declared setter, so a field added to Payload is covered without
        // editing the test.
        for (Method setter : Payload.class.getDeclaredMethods()) {
            if (setter.getName().startsWith("set")) {
                Class<?> type = setter.getParameterTypes()[0];
                // Each String field gets its setter's name; of the booleans only "verified" stays false.
                setter.invoke(payload, type == String.class ? setter.getName()
                        : type == double.class ? (Object) 1250.5 : (Object) !setter.getName().equals("setVerified"));
            }
        }
        Parcel parcel = Parcel.obtain();
        payload.writeToParcel(parcel, 0);
        // Without rewinding, the reader would start at the end of the written data.
        parcel.setDataPosition(0);
        Payload back = Payload.CREATOR.createFromParcel(parcel);

        for (Method getter : Payload.class.getDeclaredMethods()) {
            // The pattern accepts both get-prefixed getters and is-prefixed boolean getters.
            if (getter.getName().matches("(get|is)[A-Z]\\w*")) {
                // A String's expected value is rebuilt from the getter name, e.g. getName gives
                // "set" + "Name" = "setName", the value its setter stored.
                Object expected = getter.getReturnType() == String.class ? "set" + getter.getName().substring(3)
                        : getter.invoke(payload);
                assertEquals(getter.getName(), expected, getter.invoke(back));
            }
        }
    }

    @Test
    public void extendableSavedStateSurvivesAParcelRoundTrip() {
        Bundle parent = new Bundle();
        parent.putInt("scroll", 42);
        // The parent bundle becomes the super state, which is checked after the round trip.
        ExtendableSavedState state = new ExtendableSavedState(parent);
        Bundle search = new Bundle();
        search.putString("query", "rent");
        state.states.put("search", search);
        // An empty bundle is included to check that empty entries survive as well as filled ones.
        state.states.put("panel", new Bundle());
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(state, 0);
        parcel.setDataPosition(0);
        // readParcelable needs a class loader that can find ExtendableSavedState's CREATOR from
        // the class name written by writeParcelable.
        ExtendableSavedState back = parcel.readParcelable(ExtendableSavedState.class.getClassLoader());

        assertEquals(42, ((Bundle) back.getSuperState()).getInt("scroll"));
        assertEquals(2, back.states.size());
        assertEquals("rent", ((Bundle) back.states.get("search")).getString("query"));
        assertTrue(((Bundle) back.states.get("panel")).isEmpty());
    }
}
