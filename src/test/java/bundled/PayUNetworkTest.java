/*
 * Tests UpiStatusPoller and AnalyticsEventSender against an in-process HTTP server on loopback.
 * The server records each request's method, path and body, and its arrival time on Robolectric's
 * clock, and answers with queued replies. The test class also registers itself as the PayU socket
 * event listener, so errors and cancellations from the poller land in the same reported list as
 * verification results. Polls run on a main-looper Handler, and waitUntil moves that looper's
 * clock forward while real server threads answer.
 */
package bundled;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import android.app.Activity;
import android.os.*;
import app.upi.UpiStatusPoller;
import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.socketverification.interfaces.PayUSocketEventListener;
import com.payu.socketverification.socket.SocketPaymentResponse;
import com.sun.net.httpserver.HttpServer;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import socket.PayUSocketHolder;
import ui.AnalyticsEventSender;

/** The UPI status poller and the analytics sender against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class PayUNetworkTest implements PayUSocketEventListener {
    private HttpServer server;
    private String url;
    /**
     * The server's handler threads write these lists while the test thread reads them, which is
     * why all shared collections are concurrent.
     */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Long> times = new CopyOnWriteArrayList<>();
    /**
     * Each request takes the next reply; once the queue is empty, every request gets "{}".
     */
    private final ConcurrentLinkedQueue<String> replies = new ConcurrentLinkedQueue<>();
    private final List<String> reported = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Under Robolectric, uptimeMillis follows the looper clock, which moves only when the
            // test idles the looper, so gaps between entries measure scheduled delays rather than
            // wall time.
            times.add(SystemClock.uptimeMillis());
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " "
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            byte[] reply = Objects.requireNonNullElse(replies.poll(), "{}").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        // The holder is a static singleton, and one test clears it, so it is set again before
        // every test.
        PayUSocketHolder.SINGLETON.listener = this;
    }

    @Override
    public void errorReceived(int code, String message) {
        reported.add("error " + code);
    }

    @Override
    public void transactionCancelled() {
        reported.add("cancelled");
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Runs the main looper, its clock moving 100 ms a step. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // A ten-second wall-clock limit turns a condition that never comes true into a failed
        // assertion.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end);
            // Each step runs poll callbacks that fall due within 100 ms of looper time; the short
            // real sleep gives server and network threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private UpiStatusPoller poller(String pollSeconds, String... replies) {
        this.replies.addAll(Arrays.asList(replies));
        UpiStatusPoller poller = new UpiStatusPoller();
        // Static, so each call replaces it; it supplies the id sent in every request, the server
        // URL, and the poll interval in seconds as a string.
        UpiStatusPoller.paymentResponse = new SocketPaymentResponse("payu-42", url, pollSeconds);
        poller.networkListener = poller;
        // Polls are posted to the main looper, so they run only when waitUntil or idleFor advances
        // it.
        poller.pollHandler = new Handler(Looper.getMainLooper());
        poller.verifyListener = (verified, status) -> reported.add(verified + " " + status);
        return poller;
    }

    @Test
    public void pollsWhilePendingThenReportsTheVerifiedStatus() throws Exception {
        // Pending, then an empty object, then Success: two replies that are not final, so three
        // requests are made before a result.
        UpiStatusPoller poller = poller("2", "{\"result\":\"PENDING\"}", "{}", "{\"result\":\"Success\"}");
        poller.forceCountLimit = 3;
        poller.postRequest("VERIFY");
        waitUntil(() -> !reported.isEmpty());

        // The server sent "Success", but the verify listener receives it in lower case together
        // with true.
        assertEquals(List.of("true success"), reported);
        assertEquals(3, requests.size());
        for (int i = 0; i < 3; i++) {
            String[] parts = requests.get(i).split(" ", 3);
            assertEquals("POST /upi/verify", parts[0] + " " + parts[1]);
            assertEquals("payu-42", new JSONObject(parts[2]).getString("payuId"));
            // Every third request (forceCountLimit) asks the server to force the check.
            assertEquals(i == 2, new JSONObject(parts[2]).getBoolean("force"));
        }
        // An interval of "2" means at least 2000 ms of looper time between consecutive requests.
        assertTrue(times.get(1) - times.get(0) >= 2000 && times.get(2) - times.get(1) >= 2000);
        // Ten more seconds bring no fourth request, which shows polling stopped once the status
        // was verified.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, requests.size());
    }

    @Test
    public void unreadableVerifyResponseReportsAnErrorAndStopsPolling() throws Exception {
        poller("1", "not json").postRequest("VERIFY");
        waitUntil(() -> !reported.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // An unreadable verify reply reaches the socket listener as error 1003, not the verify
        // listener, and no further poll is scheduled.
        assertEquals(List.of("error 1003"), reported);
        assertEquals(1, requests.size());
    }

    @Test
    public void finishReportsAnUnreadableOrMissingBodyAndClosesTheActivity() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpiStatusPoller poller = poller("1");
        poller.activity = activity;
        // A null body for FINISH is handled as unreadable: error 1003 is reported and the poller's
        // activity is finished.
        poller.onPayuNetworkAsyncTaskResponse(null, "FINISH");
        assertEquals(List.of("error 1003"), reported);
        assertTrue(activity.isFinishing());

        // With no socket listener registered, an unreadable body still ends the same way.
        PayUSocketHolder.SINGLETON.listener = null;
        poller("1", "<html>busy</html>").postRequest("FINISH");
        waitUntil(() -> requests.size() == 1);
        // Lets the HTML reply be handled while no listener is registered; the test fails if that
        // path throws.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The FINISH body carries only the payuId, with no force flag.
        assertEquals("POST /upi/finish {\"payuId\":\"payu-42\"}", requests.get(0));
    }

    @Test
    public void analyticsSenderPostsTheEventAsAOneElementBatch() throws Exception {
        // Static, so every sender created below posts to this server.
        PayUAnalytics.ANALYTICS_URL = url + "/analytics";
        new AnalyticsEventSender("{broken").send();
        new AnalyticsEventSender("").send();
        // Only this valid event leads to a request; the malformed and the empty one are dropped
        // before sending.
        new AnalyticsEventSender("{\"event\":\"open\"}").send();
        waitUntil(() -> !requests.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The body is command=EventAnalytics&data= followed by the event inside a one-element JSON
        // array, left unencoded.
        assertEquals(List.of("POST /analytics command=EventAnalytics&data=[{\"event\":\"open\"}]"), requests);
    }
}
