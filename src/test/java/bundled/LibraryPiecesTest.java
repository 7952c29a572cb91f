/*
 * Tests small library pieces bundled with the app: a header reader over okio buffers, a sink that
 * swallows write failures, coroutine start helpers, the app.sort comparators, and a TLS socket
 * factory together with the Volley HurlStack built on it. The results list gathers both coroutine
 * completions and error-handler messages. JUnit creates a fresh instance for each test, so the
 * list starts empty every time. Sockets are opened only on loopback, against a local ServerSocket.
 */
package bundled;

import static org.junit.Assert.*;
import com.android.volley.toolbox.HurlStack;
import compat.VersionAwareFactory;
import coroutines.CoroutineUtils;
import http.headers.HeaderReader;
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.util.*;
import javax.net.ssl.*;
import kotlin.Unit;
import kotlin.coroutines.*;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.random.jdk8.PlatformThreadLocalRandom;
import net.ralmero.TlsHttpFactory;
import net.ralmero.TlsSocketFactory;
import okio.*;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import sink.ExceptionHandlingSink;

/** The okhttp/okio, kotlin, app.sort and TLS pieces. */
@RunWith(RobolectricTestRunner.class)
public class LibraryPiecesTest {
    private final List<Object> results = new ArrayList<>();
    /**
     * Its context is empty, so no dispatcher is involved and resumeWith runs on the calling
     * thread, recording each result in call order.
     */
    private final Continuation<Object> completion = new Continuation<Object>() {
        @Override
        public CoroutineContext getContext() {
            return EmptyCoroutineContext.INSTANCE;
        }

        @Override
        public void resumeWith(Object result) {
            results.add(result);
        }
    };

    @Test
    public void headerReaderStopsAtTheBlankLine() throws IOException {
        // The lines end in CRLF, the second has no space after its colon, and a body follows the
        // blank line.
        Buffer source = new Buffer().writeUtf8("Host: a.example\r\nX-Id:7\r\n\r\nbody");
        okhttp3.Headers headers = new HeaderReader(source).readHeaders();

        // Headers.toString writes its own ": " separator and newline, so both input styles, CRLF
        // and a missing space, come out in the same form.
        assertEquals("Host: a.example\nX-Id: 7\n", headers.toString());
        // Reading stops just past the blank line and leaves the body unread in the source.
        assertEquals("body", source.readUtf8());
    }

    @Test
    public void headerBlockSharesOneBudgetAndNeedsItsBlankLine() throws IOException {
        // Each line is 150004 bytes ("A: ", 150000 x's, newline); one line plus the blank line
        // must pass and two must fail, so the budget for a whole block lies between those sizes.
        String line = "A: " + "x".repeat(150000) + "\n";
        assertEquals(1, new HeaderReader(new Buffer().writeUtf8(line + "\n")).readHeaders().size());
        assertThrows(EOFException.class, () -> new HeaderReader(new Buffer().writeUtf8(line + line + "\n")).readHeaders());
        // Without its terminating blank line, the block hits end of input while the reader still
        // waits for more, which surfaces as EOFException.
        assertThrows(EOFException.class, () -> new HeaderReader(new Buffer().writeUtf8("A: 1\n")).readHeaders());
    }

    @Test
    public void exceptionHandlingSinkReportsOnceAndLeavesTheDelegateAlone() throws IOException {
        List<String> calls = new ArrayList<>();
        // Records each call and fails every write, so the test can count how often the wrapper
        // forwards to it.
        Sink failing = new ForwardingSink(Okio.blackhole()) {
            @Override
            public void write(Buffer source, long byteCount) throws IOException {
                calls.add("write");
                throw new IOException("disk full");
            }

            @Override
            public void close() {
                calls.add("close");
            }
        };
        // The handler must return Unit for Kotlin's function type; add returns true, so Unit is
        // returned after the message is recorded.
        ExceptionHandlingSink sink = new ExceptionHandlingSink(failing, e -> results.add(((IOException) e).getMessage()) ? Unit.INSTANCE : null);
        sink.write(new Buffer().writeUtf8("abc"), 3);
        Buffer dropped = new Buffer().writeUtf8("defg");
        // After the first failure, this write must not reach the delegate, yet the size check
        // below shows its bytes are still consumed from the source.
        sink.write(dropped, 4);
        // Close is not forwarded either, so calls ends up holding only the first write.
        sink.close();

        assertEquals(List.of("disk full"), results);
        assertEquals(List.of("write"), calls);
        assertEquals(0, dropped.size());
    }

    @Test
    public void coroutineStartsOnResumeAndCompletesWithTheBlocksResult() {
        // The block takes the continuation as its only argument and returns a value at once,
        // without suspending.
        Function1 block = continuation -> "done";
        Continuation started = CoroutineUtils.createCoroutine(block, completion);
        // Creating the coroutine runs nothing; only the resumeWith with Unit on the next line
        // starts the block.
        assertTrue(results.isEmpty());
        started.resumeWith(Unit.INSTANCE);
        Function2 withReceiver = (receiver, continuation) -> "hello " + receiver;
        CoroutineUtils.createCoroutineWith(withReceiver, "tenant", completion).resumeWith(Unit.INSTANCE);
        // Returning the suspended marker signals that the block has suspended, so completion is
        // not resumed and nothing is added for this coroutine.
        Function1 suspending = continuation -> CoroutineUtils.getSuspendedMarker();
        CoroutineUtils.createCoroutine(suspending, completion).resumeWith(Unit.INSTANCE);

        assertEquals(List.of("done", "hello tenant"), results);
        assertSame(IntrinsicsKt.getCOROUTINE_SUSPENDED(), CoroutineUtils.getSuspendedMarker());
        // An empty context holds no ContinuationInterceptor, so intercept hands back the same
        // continuation.
        assertSame(completion, CoroutineUtils.intercept(completion));
        assertTrue(new VersionAwareFactory().defaultPlatformRandom() instanceof PlatformThreadLocalRandom);
    }

    @SuppressWarnings("unchecked")
    @Test
    public void comparatorsSortBothWaysAndReverseEachOther() throws Exception {
        // getField finds only public fields; setAccessible then permits the read even if the
        // declaring class itself is not public.
        Field field = Class.forName("app.sort.NaturalOrderComparator").getField("INSTANCE");
        field.setAccessible(true);
        Comparator<Object> natural = (Comparator<Object>) field.get(null);
        List<Object> names = new ArrayList<>(List.of("ravi", "anil", "meena"));

        names.sort(natural);
        assertEquals(List.of("anil", "meena", "ravi"), names);
        names.sort(natural.reversed());
        assertEquals(List.of("ravi", "meena", "anil"), names);
        // reversed() yields the project's ReverseOrderComparator, and reversing that again returns
        // the very same natural instance, not a new wrapper.
        assertEquals("app.sort.ReverseOrderComparator", natural.reversed().getClass().getName());
        assertSame(natural, natural.reversed().reversed());
    }

    /** TLS 1.2, and 1.1 where the provider still has it (Conscrypt has not). */
    private static void assertTls12And11(Socket socket) {
        Set<String> enabled = Set.of(((SSLSocket) socket).getEnabledProtocols());
        // The enabled set must contain TLSv1.2 and nothing outside {TLSv1.2, TLSv1.1}: {TLSv1.2}
        // passes, while {TLSv1.2, TLSv1.3} fails and prints the set.
        assertTrue(enabled.toString(), enabled.contains("TLSv1.2") && Set.of("TLSv1.2", "TLSv1.1").containsAll(enabled));
    }

    @Test
    public void everyTlsSocketAllowsOnlyTls12And11() throws Exception {
        TlsSocketFactory factory = new TlsSocketFactory();
        InetAddress loopback = InetAddress.getLoopbackAddress();
        // Port 0 lets the system pick a free port; a listener is needed so that the connecting
        // overloads below succeed.
        try (ServerSocket server = new ServerSocket(0, 5, loopback)) {
            int port = server.getLocalPort();
            // Every createSocket overload is checked, because each one must apply the protocol
            // restriction on its own.
            assertTls12And11(factory.createSocket());
            assertTls12And11(factory.createSocket(loopback, port));
            assertTls12And11(factory.createSocket("127.0.0.1", port));
            // The layering overload wraps an already connected plain socket, and autoClose true
            // ties the plain socket's close to the TLS socket's close.
            assertTls12And11(factory.createSocket(new Socket(loopback, port), "127.0.0.1", port, true));
        }
    }

    @Test
    public void httpStackFitsHttpsConnectionsWithTheTlsFactory() throws Exception {
        HurlStack stack = TlsHttpFactory.create();
        // createConnection is protected in HurlStack; reflection lets the test get the connection
        // object the stack would use, without connecting.
        Method createConnection = HurlStack.class.getDeclaredMethod("createConnection", URL.class);
        createConnection.setAccessible(true);

        // Port 9 is never contacted, because creating the URL connection does not open it.
        HttpsURLConnection https = (HttpsURLConnection) createConnection.invoke(stack, new URL("https://127.0.0.1:9/"));
        assertTrue(https.getSSLSocketFactory() instanceof TlsSocketFactory);
        InvocationTargetException plain = assertThrows(InvocationTargetException.class,
                () -> createConnection.invoke(stack, new URL("http://127.0.0.1:9/")));
        // A plain http URL is expected to fail with ClassCastException, which reflection delivers
        // wrapped in InvocationTargetException.
        assertTrue(plain.getCause() instanceof ClassCastException);
    }
}
