/*
 * Sends HTTP calls for one fixed request URL through an inner AsyncHttpClient, shows a loading
 * indicator while each call runs, and turns error bodies into message strings for a
 * ResponseCallback. Every send method first records its request in pendingRequests and then sends;
 * a success or an ordinary failure clears the record and reports to the callback. A 406 instead
 * keeps the record and calls refreshToken, which stores the new token, puts it on the inner
 * client's Authorization header and replays the record through retryLastRequest. A failed refresh
 * shows a session-expired dialog that leads to login.
 */
package network;

import kotlin.Unit;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;

import com.github.razir.progressbutton.DrawableButton;
import com.github.razir.progressbutton.DrawableButtonExtensionsKt;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.client.HttpResponseException;
import cz.msebera.android.httpclient.conn.HttpHostConnectException;
import cz.msebera.android.httpclient.entity.StringEntity;

import app.util.CheckInStatus;
import app.util.JsonUtils;
import app.util.Navigator;

import dialogs.LoadingDialog;

import in.pelbeza.pgcloud.app.LoginActivity;
import in.pelbeza.pgcloud.app.core.BaseActivity;
import in.pelbeza.pgcloud.model.HttpMethod;

import java.io.File;
import java.net.HttpRetryException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class ApiClient extends AsyncHttpClient {
    private final Context context;
    private final String url;
    /**
     * Keyed by url; since every put uses this client's own fixed url, the map holds at most one
     * entry, the latest request sent.
     */
    private final Map<String, ApiRequest> pendingRequests = new HashMap<>();
    /**
     * Every send method goes through this delegate rather than the inherited AsyncHttpClient,
     * which is why addHeader forwards to it.
     */
    private final AsyncHttpClient client;
    /**
     * Each constructor sets at most one of progressBar, button and loader; with none set, calls
     * run with no indicator.
     */
    private ProgressBar progressBar;
    private Button button;
    private LoadingDialog loader;
    /**
     * Button label captured at construction and put back by stopButtonProgress, so any text set on
     * the button later is replaced when a call ends.
     */
    private String buttonText;

    /**
     * Constructor with no indicator. Every constructor resolves url through
     * BaseActivity.getRequestUrl and builds the delegate with a 10000 ms connect timeout and a
     * 15000 ms response timeout.
     */
    public ApiClient(Context context, String url) {
        this.context = context;
        this.url = BaseActivity.getRequestUrl(context, url);
        client = createClient(context, 10000, 15000);
    }

    public ApiClient(Context context, String url, Button button) {
        this.context = context;
        this.url = BaseActivity.getRequestUrl(context, url);
        this.button = button;
        // Read now, before any progress drawable replaces the label.
        buttonText = button.getText().toString();
        client = createClient(context, 10000, 15000);
    }

    public ApiClient(Context context, String url, ProgressBar progressBar) {
        this.context = context;
        this.url = BaseActivity.getRequestUrl(context, url);
        this.progressBar = progressBar;
        this.client = createClient(context, 10000, 15000);
    }

    public ApiClient(Context context, String url, LoadingDialog loader) {
        this.context = context;
        this.url = BaseActivity.getRequestUrl(context, url);
        this.loader = loader;
        this.client = createClient(context, 10000, 15000);
    }

    // Replays the request that was pending when the token had to be refreshed.
    private void retryLastRequest() {
        // On the refresh client itself nothing is replayed, and the map is emptied so the refresh
        // request is not sent again from here.
        if (url.contains("/refreshToken")) {
            pendingRequests.clear();
            return;
        }
        // Removed rather than read, so a second call finds nothing and does not resend. Null means
        // no request is waiting, as after a success or an ordinary failure has cleared the map.
        // The replay records a fresh entry, so a 406 on it starts another refresh.
        ApiRequest request = pendingRequests.remove(url);
        if (request == null) {
            return;
        }
        HttpMethod method = request.getHttpMethod();
        switch (method) {
            case POST:
                // postJson records null params and keeps its JSON body in data, so null params
                // selects postJson and any other value selects post.
                RequestParams requestParams = request.getRequestParams();
                if (requestParams == null) {
                    postJson(request.getData(), request.getCallback());
                } else {
                    post(requestParams, request.getCallback());
                }
                break;
            case GET:
                get(request.getRequestParams(), request.getCallback());
                break;
            case DELETE:
                delete(request.getRequestParams(), request.getCallback());
                break;
            case PATCH:
                patch(request.getRequestParams(), request.getCallback());
                break;
            case PUT:
                // As with POST, null params means the request was sent through putJson.
                if (request.getRequestParams() == null) {
                    putJson(request.getData(), request.getCallback());
                } else {
                    put(request.getRequestParams(), request.getCallback());
                }
                break;
        }
    }

    /**
     * Chooses the indicator in the order button, progressBar, loader; each handler calls this from
     * onStart.
     */
    private void showLoading() {
        if (button != null) {
            startButtonProgress(button);
        } else if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        } else if (loader != null) {
            loader.show();
        }
    }

    private void startButtonProgress(Button button) {
        // Disabled first so the user cannot start a second call while this one runs.
        button.setEnabled(false);
        // The lambda configures a centred progress drawable that cycles three colours; it returns
        // Unit.INSTANCE because the extension takes a Kotlin function that returns Unit.
        DrawableButtonExtensionsKt.showProgress(button, progressParams -> {
            progressParams.setGravity(DrawableButton.GRAVITY_CENTER);
            progressParams.setProgressColors(new int[]{Color.parseColor("#008E31"), Color.parseColor("#9C27B0"), Color.parseColor("#FE0C5E")});
            return Unit.INSTANCE;
        });

    }

    /**
     * Matches the header name case-insensitively and returns the first match's value, or null when
     * there is none; for example, a header named authorization with value abc yields abc.
     */
    public static String getAuthorizationHeader(Header[] headers) {
        for (Header header : headers) {
            if ("Authorization".equalsIgnoreCase(header.getName())) {
                return header.getValue();
            }
        }
        return null;
    }

    /**
     * Used for failure bodies: returns the JSON field message, or the whole body decoded as UTF-8
     * text when parsing or the lookup throws JSONException. For example, a body whose message
     * field is Invalid pin gives Invalid pin, while a plain-text error page comes back unchanged.
     */
    private String parseErrorMessage(byte[] responseBody) {

        try {
            return JsonUtils.parseJsonObject(responseBody).getString("message");
        } catch (JSONException e) {
            return new String(responseBody, StandardCharsets.UTF_8);
        }
    }

    /**
     * Checks the fields in the same order as showLoading, so the indicator hidden is the one that
     * was shown.
     */
    private void hideLoading() {
        if (button != null) {
            stopButtonProgress(button);
        } else if (progressBar != null) {
            progressBar.setVisibility(View.GONE);
        } else if (loader != null) {
            loader.dismiss();
        }
    }

    private void stopButtonProgress(Button button) {
        button.setEnabled(true);
        // Puts back the label captured by the button constructor in place of the progress
        // drawable.
        DrawableButtonExtensionsKt.hideProgress(button, buttonText);
    }

    /**
     * Clears the stored login flag and token before navigating, so LoginActivity starts with no
     * session; any exception is printed and does not propagate out of the dialog callback.
     */
    private static void navigateToLogin(Context context, View view) {
        try {
            CheckInStatus.setLoggedIn(context, false);
            CheckInStatus.setAuthorization(context, null);
            Navigator.navigateTo(context, LoginActivity.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a delegate on ports 80 and 443, without the library's NoHttpResponseException
     * workaround, with both timeouts in milliseconds.
     */
    public static AsyncHttpClient createClient(Context context, int connectTimeout, int responseTimeout) {

        AsyncHttpClient client = new AsyncHttpClient(false, 80, 443);
        client.setConnectTimeout(connectTimeout);
        client.setResponseTimeout(responseTimeout);
        client.setURLEncodingEnabled(true);

        // These registrations are static, so they widen retrying for every AsyncHttpClient in the
        // process, and each createClient call repeats them.
        AsyncHttpClient.allowRetryExceptionClass(HttpResponseException.class);
        AsyncHttpClient.allowRetryExceptionClass(SocketTimeoutException.class);
        AsyncHttpClient.allowRetryExceptionClass(HttpRetryException.class);
        AsyncHttpClient.allowRetryExceptionClass(HttpHostConnectException.class);
        // Allows up to two retries, 1500 ms apart, so a failing call makes at most three attempts
        // before its onFailure runs.
        client.setMaxRetriesAndTimeout(2, 1500);

        client.addHeader("product", "android");
        // The stored token is read once here; a client built before a refresh keeps the old value
        // unless addHeader replaces it, as refreshToken does.
        client.addHeader("Authorization", CheckInStatus.getAuthorization(context));

        return client;
    }

    /**
     * Fetches a new token with a separate client whose url contains /refreshToken, so a 406 from
     * that client reaches onFailure instead of starting another refresh. With retry false, the
     * token is only stored.
     */
    public void refreshToken(Context context, boolean retry) {
        ApiClient client = new ApiClient(context, "https://service.example/rest/refreshToken");
        // The local variable client shadows the field here; this get goes to the refresh client,
        // which has no indicator and sends null params.
        client.get(null, new ResponseCallback() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                // The new token comes back in the Authorization response header; if that header is
                // absent, null is stored.
                String token = getAuthorizationHeader(headers);
                CheckInStatus.setAuthorization(context, token);

                if (retry) {
                    // Qualified with ApiClient.this to reach the original client's delegate, since
                    // plain client here means the local refresh client; without it, the replay
                    // would carry the old token.
                    ApiClient.this.client.addHeader("Authorization", token);
                    retryLastRequest();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String response) {
                // A refresh failure with any status ends the session.
                showSessionExpired(context);
            }
        });
    }

    private void showSessionExpired(Context context) {
        String message = "Your session has expired. Please login again to continue.";
        Navigator.showMessageDialog(context, message, view -> {
            navigateToLogin(context, view);
        });
    }

    /**
     * Always asks for a replay, so the request recorded before the 406 is sent again once the
     * token arrives.
     */
    private void refreshSession() {
        refreshToken(context, true);
    }

    // A 406 response means the token expired: refresh it and replay the pending request.
    private boolean handleUnauthorized(int statusCode) {
        // In this API, status 406 signals an expired token. Callers do not see this failure
        // directly; the result comes from the replayed request or from the session-expired alert.
        // A 406 on the refresh call itself is a failed refresh, not a reason to refresh again.
        if (statusCode == 406 && !url.contains("/refreshToken")) {
            refreshSession();
            return true;
        }
        return false;
    }

    /**
     * Flow shared by every send method: delete records a DELETE entry with its params and sends. A
     * 406 hides the indicator, leaves the record and refreshes; once the new token arrives,
     * retryLastRequest removes the record and calls delete again, which records and sends it anew.
     */
    public void delete(final RequestParams params, final ResponseCallback callback) {
        pendingRequests.put(url, new ApiRequest(HttpMethod.DELETE, callback, params, null));
        client.delete(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                // Shown from onStart, so a replayed request shows the indicator again.
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                hideLoading();
                pendingRequests.clear();
                callback.onSuccess(statusCode, headers, bytes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable t) {
                // Hidden before the 406 check, so the indicator does not stay up during the
                // refresh.
                hideLoading();

                if (handleUnauthorized(statusCode)) return;

                // Cleared only for failures that are reported, so a later refresh on this client
                // cannot replay a request whose result the callback already has.
                pendingRequests.clear();

                // With no body, as on a timeout, the throwable's message is passed on; otherwise
                // parseErrorMessage extracts one, so a 400 whose message field is Bad input
                // reports Bad input.
                if (bytes == null || bytes.length == 0) {
                    callback.onFailure(statusCode, headers, t.getMessage());
                } else {
                    callback.onFailure(statusCode, headers, parseErrorMessage(bytes));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Same flow as delete; params may be null, as they are when refreshToken calls this.
     */
    public void get(final RequestParams params, final ResponseCallback callback) {
        pendingRequests.put(url, new ApiRequest(HttpMethod.GET, callback, params, null));
        client.get(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                hideLoading();
                pendingRequests.clear();
                callback.onSuccess(statusCode, headers, bytes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable t) {
                hideLoading();

                if (handleUnauthorized(statusCode)) return;

                pendingRequests.clear();
                if (bytes == null || bytes.length == 0) {
                    callback.onFailure(statusCode, headers, t.getMessage());
                } else {
                    callback.onFailure(statusCode, headers, parseErrorMessage(bytes));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Same flow as delete, sending params with PATCH.
     */
    public void patch(final RequestParams params, final ResponseCallback callback) {
        pendingRequests.put(url, new ApiRequest(HttpMethod.PATCH, callback, params, null));
        client.patch(url, params, new AsyncHttpResponseHandler() {

            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                hideLoading();
                pendingRequests.clear();
                callback.onSuccess(statusCode, headers, bytes);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable t) {
                hideLoading();
                if (handleUnauthorized(statusCode)) return;
                pendingRequests.clear();
                if (bytes == null || bytes.length == 0) {
                    callback.onFailure(statusCode, headers, t.getMessage());
                } else {
                    callback.onFailure(statusCode, headers, parseErrorMessage(bytes));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Sends params as a form or multipart body; the record keeps the params with a null body, so
     * retryLastRequest chooses post on replay.
     */
    public void post(final RequestParams params, final ResponseCallback callback) {
        pendingRequests.put(url, new ApiRequest(HttpMethod.POST, callback, params, null));
        client.post(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable t) {
                hideLoading();
                if (handleUnauthorized(statusCode)) return;

                pendingRequests.clear();
                if (bytes == null || bytes.length == 0) {
                    callback.onFailure(statusCode, headers, t.getMessage());
                } else {
                    callback.onFailure(statusCode, headers, parseErrorMessage(bytes));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                hideLoading();
                pendingRequests.clear();
                callback.onSuccess(statusCode, headers, bytes);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Sends a prebuilt JSON entity with content type application/json; the record keeps null
     * params, which lets retryLastRequest tell it apart from post.
     */
    public void postJson(StringEntity data, final ResponseCallback callback) {
        pendingRequests.put(url, new ApiRequest(HttpMethod.POST, callback, null, data));
        client.post(context, url, data, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable t) {
                hideLoading();
                if (handleUnauthorized(statusCode)) return;
                pendingRequests.clear();
                if (bytes == null || bytes.length == 0) {
                    callback.onFailure(statusCode, headers, t.getMessage());
                } else {
                    callback.onFailure(statusCode, headers, parseErrorMessage(bytes));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                hideLoading();
                pendingRequests.clear();
                callback.onSuccess(statusCode, headers, bytes);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Same flow as post, using PUT.
     */
    public void put(final RequestParams params, final ResponseCallback callback) {
        pendingRequests.put(url, new ApiRequest(HttpMethod.PUT, callback, params, null));
        client.put(context, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable t) {
                hideLoading();
                if (handleUnauthorized(statusCode)) return;
                pendingRequests.clear();
                if (bytes == null || bytes.length == 0) {
                    callback.onFailure(statusCode, headers, t.getMessage());
                } else {
                    callback.onFailure(statusCode, headers, parseErrorMessage(bytes));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                hideLoading();
                pendingRequests.clear();
                callback.onSuccess(statusCode, headers, bytes);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Same flow as postJson, using PUT; its null params select putJson on replay.
     */
    public void putJson(StringEntity data, final ResponseCallback callback) {
        pendingRequests.put(url, new ApiRequest(HttpMethod.PUT, callback, null, data));
        client.put(context, url, data, "application/json", new AsyncHttpResponseHandler() {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] bytes, Throwable t) {
                hideLoading();
                if (handleUnauthorized(statusCode)) return;
                pendingRequests.clear();
                if (bytes == null || bytes.length == 0) {
                    callback.onFailure(statusCode, headers, t.getMessage());
                } else {
                    callback.onFailure(statusCode, headers, parseErrorMessage(bytes));
                }
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] bytes) {
                hideLoading();
                pendingRequests.clear();
                callback.onSuccess(statusCode, headers, bytes);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }

    /**
     * Forwarded so headers set by callers reach the delegate that sends requests rather than the
     * inherited client.
     */
    @Override
    public void addHeader(String name, String value) {
        client.addHeader(name, value);
    }

    /**
     * Streams the response into file through FileAsyncHttpResponseHandler. Success passes an empty
     * byte array to the callback because the body is in the file; failure passes the throwable's
     * message.
     */
    public void download(final RequestParams params, final File file, final ResponseCallback callback) {
        client.get(context, url, params, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onStart() {
                super.onStart();
                showLoading();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                hideLoading();
                if (handleUnauthorized(statusCode)) return;
                pendingRequests.clear();
                callback.onFailure(statusCode, headers, throwable.getMessage());
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                hideLoading();
                pendingRequests.clear();
                callback.onSuccess(statusCode, headers, new byte[]{});
            }
        });
    }
}
