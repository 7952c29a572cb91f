// Stand-in for the app's REST backend (not served): an HTTP server on 127.0.0.1 answering every /rest call
// the app makes from in-memory state seeded from backend/seed.json. Start: BackendServer.main [port].
package backend;

import backend.Call.Fail;
import backend.Call.Reply;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Routes requests to AccountApi, PaymentApi and TenantApi. Calls other than sign-in/sign-up need an
 * Authorization header holding a token from /rest/authenticate: a missing or unknown one answers 401, an
 * expired one 406 (the app then calls /rest/refreshToken). Failures answer {"message": "..."}.
 */
public class BackendServer {
    public static final String SEED_MOBILE = "9876543210";
    public static final String SEED_PASSWORD = "password1";

    private interface Handler {
        Object handle(Call call);
    }

    private record Route(String method, Pattern pattern, List<String> names, boolean auth, Handler handler) {
    }

    private final Store store = new Store();
    private final List<Route> routes = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final HttpServer server;
    private final ExecutorService executor;

    private BackendServer(int port) throws IOException {
        AccountApi account = new AccountApi(store);
        PaymentApi payment = new PaymentApi(store, this::url);
        TenantApi tenant = new TenantApi(store);
        route("POST /rest/authenticate", false, account::authenticate);
        route("GET /rest/refreshToken", false, account::refreshToken);
        route("POST /rest/user/validate", false, account::validate);
        route("GET /rest/user/{mobile}/sendOtp", false, account::sendOtp);
        route("GET /rest/user/{mobile}/sendPasswordResetOtp", false, account::sendPasswordResetOtp);
        route("GET /rest/user/validateOtp", false, account::validateOtp);
        route("POST /rest/user/register/{otp}", false, account::register);
        route("PUT /rest/user/resetPassword", false, account::resetPassword);
        route("PUT /rest/user/changePassword", true, account::changePassword);
        route("GET /rest/branding", true, account::branding);
        route("GET /rest/user/landing", true, account::landing);
        route("GET /rest/user", true, account::profile);
        route("PUT /rest/user", true, account::updateProfile);
        route("GET /rest/payment/unpaid", true, payment::unpaid);
        route("GET /rest/payment/paid", true, payment::paid);
        route("GET /rest/payment/options", true, payment::options);
        route("GET /rest/payment/history", true, payment::history);
        route("POST /rest/payment/approval", true, payment::approval);
        route("GET /rest/payment/{id}/details", true, payment::details);
        route("GET /rest/payment/{id}/payOnline", true, payment::payOnline);
        route("GET /rest/payment/{id}/downloadReceipt", true, payment::downloadReceipt);
        route("GET /rest/payment/{id}/emailReceipt", true, payment::emailReceipt);
        route("GET /rest/issue/{status}", true, tenant::issues);
        route("POST /rest/issue", true, tenant::createIssue);
        route("PUT /rest/issue", true, tenant::updateIssue);
        route("POST /rest/food", true, tenant::food);
        route("GET /rest/user/notice", true, tenant::notice);
        route("POST /rest/user/notice", true, tenant::createNotice);
        route("PUT /rest/user/notice", true, tenant::updateNotice);
        route("DELETE /rest/user/notice", true, tenant::deleteNotice);
        route("POST /rest/user/document", true, tenant::upload);
        route("GET /rest/user/{userId}/document/{type}", true, tenant::document);
        route("DELETE /rest/user/document/{type}", true, tenant::deleteDocument);

        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        });
        server.setExecutor(executor);
        server.createContext("/", this::dispatch);
        server.start();
    }

    /** Starts a server on 127.0.0.1 (port 0 picks a free one), seeded from backend/seed.json. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the backend stand-in on port " + port, e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Back to the seed: state, tokens, outboxes and the request log. */
    public void reset() {
        synchronized (store) {
            store.reset();
            requests.clear();
        }
    }

    /** The text of the last SMS sent to the mobile (OTP or first password), or null. */
    public String lastSms(String mobile) {
        return store.lastSms(mobile);
    }

    /** The OTP currently waiting to be used for the mobile, or null. */
    public String lastOtp(String mobile) {
        synchronized (store) {
            Store.Otp otp = store.otps.get(mobile);
            return otp == null ? null : otp.code;
        }
    }

    /** The e-mail outbox, oldest first: "To: ...\nSubject: ...\n\nbody". */
    public List<String> emails() {
        synchronized (store) {
            return new ArrayList<>(store.emails);
        }
    }

    /** Every token issued so far answers 406 from now on; tokens issued later are valid. */
    public void expireTokens() {
        store.expireTokens();
    }

    /** A valid Authorization value for the account, for a test that starts logged in. */
    public String issueToken(String mobile) {
        if (store.account(mobile) == null) throw new IllegalArgumentException("No account " + mobile);
        return store.issueToken(mobile);
    }

    /** The requests received, oldest first, as "METHOD /path?query". */
    public List<String> requests() {
        synchronized (store) {
            return new ArrayList<>(requests);
        }
    }

    public Store store() {
        return store;
    }

    private void route(String spec, boolean auth, Handler handler) {
        String[] parts = spec.split(" ", 2);
        List<String> names = new ArrayList<>();
        Matcher m = Pattern.compile("\\{(\\w+)}").matcher(parts[1]);
        StringBuilder regex = new StringBuilder();
        int last = 0;
        while (m.find()) {
            regex.append(Pattern.quote(parts[1].substring(last, m.start()))).append("([^/]+)");
            names.add(m.group(1));
            last = m.end();
        }
        regex.append(Pattern.quote(parts[1].substring(last)));
        routes.add(new Route(parts[0], Pattern.compile(regex.toString()), names, auth, handler));
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        Call call = new Call(exchange);
        Reply reply;
        synchronized (store) {
            requests.add(method + " " + path + (query == null ? "" : "?" + query));
            try {
                reply = handle(call, method, path);
            } catch (Fail fail) {
                reply = Reply.json(fail.status, Map.of("message", fail.getMessage()));
            } catch (RuntimeException e) {
                reply = Reply.json(500, Map.of("message", "Server error: " + e));
            }
        }
        call.send(reply);
    }

    private Reply handle(Call call, String method, String path) {
        boolean pathKnown = false;
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (!m.matches()) continue;
            pathKnown = true;
            if (!route.method.equals(method)) continue;
            for (int i = 0; i < route.names.size(); i++) call.pathParams.put(route.names.get(i), m.group(i + 1));
            if (route.auth) call.account = authenticate(call);
            Object result = route.handler.handle(call);
            return result instanceof Reply ? (Reply) result : Reply.json(200, result);
        }
        throw pathKnown ? new Fail(405, method + " is not allowed on " + path) : new Fail(404, "No such resource " + path);
    }

    private Store.Account authenticate(Call call) {
        Store.Token token = store.token(call.header("Authorization"));
        if (token == null) throw new Fail(401, "Please login to continue");
        if (token.expired) throw new Fail(406, "Your session has expired");
        Store.Account account = store.account(token.mobile);
        if (account == null) throw new Fail(401, "Please login to continue");
        return account;
    }

    /** Runs the stand-in on the port given (argument, or -Dpgcloud.port, default 8321) and prints its url. */
    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("pgcloud.port", 8321);
        BackendServer server = start(port);
        System.out.println("PG Cloud backend stand-in running at " + server.url());
        System.out.println("Seeded tenant: " + SEED_MOBILE + " / " + SEED_PASSWORD);
    }
}
