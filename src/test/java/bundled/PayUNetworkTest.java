package bundled;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import app.upi.UpiStatusPoller;

import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.socketverification.interfaces.PayUSocketEventListener;
import com.payu.socketverification.socket.SocketPaymentResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import socket.PayUSocketHolder;
import ui.AnalyticsEventSender;

/** Job 24: the UPI status poller and the analytics sender against a local HTTP server. */
@RunWith(RobolectricTestRunner.class)
public class PayUNetworkTest {
    private HttpServer server;
    private String url;
    /** "path body uptime" of every request received. */
    private final List<String> requests = new CopyOnWriteArrayList<>();
    private final List<Long> times = new CopyOnWriteArrayList<>();
    private final Deque<String> replies = new ArrayDeque<>();
    private final List<String> reported = new CopyOnWriteArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            times.add(SystemClock.uptimeMillis());
            requests.add(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath() + " " + body);
            String reply;
            synchronized (replies) {
                reply = replies.isEmpty() ? "{}" : replies.poll();
            }
            byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort();
        PayUSocketHolder.SINGLETON.listener = new PayUSocketEventListener() {
            @Override
            public void errorReceived(int code, String message) {
                reported.add("error " + code);
            }

            @Override
            public void transactionCancelled() {
                reported.add("cancelled");
            }
        };
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private void reply(String... bodies) {
        synchronized (replies) {
            replies.addAll(Arrays.asList(bodies));
        }
    }

    /** Runs the main looper, moving its clock 100 ms a step, while the HTTP threads work. */
    private void waitUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private UpiStatusPoller poller(String pollSeconds) {
        UpiStatusPoller poller = new UpiStatusPoller();
        UpiStatusPoller.paymentResponse = new SocketPaymentResponse("payu-42", url, pollSeconds);
        poller.networkListener = poller;
        poller.pollHandler = new Handler(Looper.getMainLooper());
        poller.verifyListener = (verified, status) -> reported.add(verified + " " + status);
        return poller;
    }

    @Test
    public void pollsWhilePendingThenReportsTheVerifiedStatus() throws Exception {
        reply("{\"result\":\"PENDING\"}", "{}", "{\"result\":\"Success\"}");
        UpiStatusPoller poller = poller("2");
        poller.forceCountLimit = 3;
        poller.postRequest("VERIFY");
        waitUntil(() -> !reported.isEmpty());

        assertEquals(List.of("true success"), reported);
        assertEquals(3, requests.size());
        boolean[] force = {false, false, true};
        for (int i = 0; i < 3; i++) {
            String[] parts = requests.get(i).split(" ", 3);
            assertEquals("POST /upi/verify", parts[0] + " " + parts[1]);
            JSONObject body = new JSONObject(parts[2]);
            assertEquals("payu-42", body.getString("payuId"));
            assertEquals(force[i], body.getBoolean("force"));
        }
        assertTrue(times.get(1) - times.get(0) >= 2000);
        assertTrue(times.get(2) - times.get(1) >= 2000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(3, requests.size());
    }

    @Test
    public void unreadableVerifyResponseReportsAnErrorAndStopsPolling() throws Exception {
        reply("not json");
        poller("1").postRequest("VERIFY");
        waitUntil(() -> !reported.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(List.of("error 1003"), reported);
        assertEquals(1, requests.size());
    }

    @Test
    public void finishReportsTheResultAndClosesTheActivity() throws Exception {
        reply("{\"result\":\"failure\"}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UpiStatusPoller poller = poller("1");
        poller.activity = activity;
        poller.analytics = PayUAnalytics.getInstance(activity, "upi_test");
        poller.trackingId = "txn-7";
        poller.finishRunnable.run();
        waitUntil(activity::isFinishing);

        assertEquals(List.of("true failure"), reported);
        assertTrue(requests.get(0).startsWith("POST /upi/finish {\"payuId\":\"payu-42\"}"));
    }

    @Test
    public void analyticsSenderPostsTheEventAsAOneElementBatch() throws Exception {
        PayUAnalytics.ANALYTICS_URL = url + "/merchant/postservice";
        new AnalyticsEventSender("{broken").send();
        new AnalyticsEventSender("").send();
        new AnalyticsEventSender("{\"event\":\"open\"}").send();
        waitUntil(() -> !requests.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(List.of("POST /merchant/postservice command=EventAnalytics&data=[{\"event\":\"open\"}]"), requests);
    }
}
