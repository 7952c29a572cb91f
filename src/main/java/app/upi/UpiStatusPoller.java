/*
 * Asks a payment service over HTTP for the final status of a UPI payment and reports it to a
 * verify listener. postRequest builds a POST carrying the payment's reference id and sends it to
 * either the verify endpoint or the finish endpoint. The async network task delivers each result,
 * tagged VERIFY or FINISH, to networkListener. onPayuNetworkAsyncTaskResponse reschedules
 * pollRunnable on pollHandler while the status is pending, hands a final status to verifyListener,
 * and calls cancelCallbacks to stop both runnables. paymentResponse must be set before the first
 * request.
 */
package app.upi;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Handler;

import com.payu.payuanalytics.analytics.PayUAnalytics;
import com.payu.socketverification.bean.PayUNetworkAsyncTaskData;
import com.payu.socketverification.core.PayUNetworkAsyncTask;
import com.payu.socketverification.interfaces.IVerifyResponse;
import com.payu.socketverification.interfaces.PayUSocketEventListener;
import com.payu.socketverification.interfaces.PayuNetworkAsyncTaskInterface;
import com.payu.socketverification.socket.SocketPaymentResponse;
import com.payu.socketverification.util.PayUNetworkConstant;

import org.json.JSONException;
import org.json.JSONObject;

import payu.PayULogger;
import payu.UpiUtils;
import socket.PayUSocketHolder;

public final class UpiStatusPoller extends com.payu.socketverification.socket.a_2 implements PayuNetworkAsyncTaskInterface {
    /**
     * This field is static, so it is shared by every instance. postRequest and the rescheduling
     * steps read its reference id, service URL and poll interval without a null check.
     */
    public static SocketPaymentResponse paymentResponse;
    public IVerifyResponse verifyListener;
    public Activity activity;
    public Handler pollHandler;
    public Handler finishHandler;
    private Runnable pollRunnable;
    public Runnable finishRunnable;
    /**
     * -1 means no limit is set: forceCount starts at 1 and only grows, so it does not reach -1 and
     * force stays false.
     */
    public int forceCountLimit = -1;
    /**
     * Counts verify requests since the last forced one. A forced request resets it to 1, and so
     * does any FINISH response.
     */
    private int forceCount = 1;
    /**
     * postRequest hands this field, not this object, to each network task, so responses reach
     * onPayuNetworkAsyncTaskResponse here only when the field points at this object.
     */
    public PayuNetworkAsyncTaskInterface networkListener;

    public PayUAnalytics analytics;

    public String trackingId;

    public String trackingSource;

    public UpiStatusPoller() {

        // Sends the finish request when posted on finishHandler; cancelCallbacks removes it and
        // drops the reference.
        finishRunnable = new Runnable() {
            @Override
            public final void run() {
                postRequest("FINISH");
            }
        };

        // Reposted after each pending verify result, so polling sends one request at a time and
        // waits for the previous answer plus the poll interval before the next.
        pollRunnable = new Runnable() {
            @Override
            public final void run() {
                PayULogger.log("PAYU", "Post Delayed... ");
                postRequest("VERIFY");
            }
        };
    }

    public final void postRequest(String param) {
        PayUNetworkAsyncTaskData taskData = new PayUNetworkAsyncTaskData();
        taskData.setHttpMethod("POST");
        JSONObject requestJson = new JSONObject();
        try {
            requestJson.put("payuId", paymentResponse.getReferenceId());
        } catch (JSONException e) {
            PayULogger.log("PAYU", e.getMessage());
            PayUSocketEventListener listener = PayUSocketHolder.SINGLETON.listener;
            if (listener != null) {
                listener.errorReceived(1003, "Parsing " + e.getMessage());
            }
            cancelCallbacks();
            e.printStackTrace();
        }
        if (param.equals("VERIFY")) {
            taskData.setUrl(paymentResponse.getPushServiceUrl() + "/upi/verify");
            PayULogger.log("PayU", "Force Count Needed " + forceCountLimit);
            PayULogger.log("PayU", "Force Count current " + forceCount);
            // every forceCountLimit-th verify request is sent with force=true
            if (forceCount == forceCountLimit) {
                // Example: with forceCountLimit 3, the first two calls see forceCount 1 and 2,
                // send force false and increment it; the third sees 3, sends force true and resets
                // to 1. So the 3rd, 6th and 9th verify requests are forced.
                forceCount = 1;
                try {
                    requestJson.put("force", true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    PayUSocketEventListener listener = PayUSocketHolder.SINGLETON.listener;
                    if (listener != null) {
                        listener.errorReceived(1003, "Verify Polling " + e.getMessage());
                    }
                    cancelCallbacks();
                }
            } else {
                try {
                    requestJson.put("force", false);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                forceCount += 1;
            }
        } else {
            // The analytics event is logged only while the activity is still alive, because the
            // event is built from its application context.
            if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                String logEvent = UpiUtils.buildLogEvent(
                        activity.getApplicationContext(),
                        "upi_socket",
                        "finish_using_http",
                        this.trackingId,
                        this.trackingSource
                );
                analytics.log(logEvent);
            }
            taskData.setUrl(paymentResponse.getPushServiceUrl() + "/upi/finish");
        }
        // String.valueOf gives the JSON text: payuId, plus force for a verify request.
        taskData.setPostData(String.valueOf(requestJson));
        taskData.setContentType("application/json");
        // param tags the task so the response handler can tell verify from finish. The task runs
        // on the shared thread pool rather than the serial AsyncTask executor, so it does not
        // queue behind other AsyncTasks.
        PayUNetworkAsyncTask networkAsyncTask = new PayUNetworkAsyncTask(networkListener, param);
        networkAsyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, taskData);
    }

    @Override
    public final void onPayuNetworkAsyncTaskResponse(String data, String param) {
        // With no verify listener every response is dropped, including the finish handling that
        // closes the activity.
        if (this.verifyListener != null) {
            switch (param) {
                case "VERIFY":
                    // A null body schedules no further poll and reports nothing.
                    if (data != null) {
                        try {
                            JSONObject responseJson = new JSONObject(data);
                            if (!responseJson.has("result")) {
                                if (pollRunnable != null) {
                                    if (pollHandler != null) {
                                        // The poll interval is given in seconds, so "5" waits 5000
                                        // ms. A non-numeric value throws NumberFormatException,
                                        // which the JSONException catch below does not handle.
                                        pollHandler.postDelayed(pollRunnable, Long.parseLong(paymentResponse.getUpiServicePollInterval()) * 1000L);
                                    }
                                }
                            } else {
                                // The result is lower-cased before the lookup, so a pending status
                                // matches in any case as long as the list stores it in lower case.
                                if (PayUNetworkConstant.PENDING_STATUS_LIST.contains(responseJson.getString("result").toLowerCase())) {
                                    if (pollRunnable != null) {
                                        if (pollHandler != null) {
                                            pollHandler.postDelayed(pollRunnable, Long.parseLong(paymentResponse.getUpiServicePollInterval()) * 1000L);
                                        }
                                    }
                                } else {
                                    if (verifyListener != null) {
                                        // Any status outside the pending list is final: it goes
                                        // through UpiUtils.parseStatus to the listener, and every
                                        // scheduled callback is cancelled, which ends polling.
                                        verifyListener.getVerifyResponse(true, UpiUtils.parseStatus(responseJson.get("result").toString()));
                                        cancelCallbacks();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            // An unparseable body reports error 1003 with the parser's message and
                            // stops polling.
                            e.printStackTrace();
                            PayUSocketEventListener listener = PayUSocketHolder.SINGLETON.listener;
                            if (listener != null) {
                                listener.errorReceived(1003, e.getMessage());
                            }
                            PayULogger.log("PayU", "Jsonexception " + e.getMessage());
                            cancelCallbacks();
                        }
                    }
                    break;
                case "FINISH":
                    // Resets the force counter so that a later verify cycle counts from 1 again.
                    this.forceCount = 1;
                    PayULogger.log("PAYU", "Finish response " + data);
                    try {
                        // A failed request delivers no body; it is reported like an unreadable one.
                        JSONObject responseJson = new JSONObject(data != null ? data : "");
                        // A body without a result makes no call to verifyListener; the steps after
                        // the try still run.
                        if (responseJson.has("result")) {
                            if (PayUNetworkConstant.PENDING_STATUS_LIST.contains(responseJson.getString("result").toLowerCase())) {
                                if (pollRunnable != null) {
                                    if (pollHandler != null) {
                                        pollHandler.postDelayed(pollRunnable, Long.parseLong(paymentResponse.getUpiServicePollInterval()) * 1000L);
                                    }
                                }
                            } else {
                                if (verifyListener != null) {
                                    verifyListener.getVerifyResponse(true, UpiUtils.parseStatus(responseJson.get("result").toString()));
                                    cancelCallbacks();
                                }
                            }
                        }
                    } catch (JSONException e) {
                        // A missing or unreadable body lands here and is reported as error 1003
                        // with a fixed message.
                        PayUSocketEventListener listener = PayUSocketHolder.SINGLETON.listener;
                        if (listener != null) {
                            listener.errorReceived(1003, "Server Error while finishing");
                        }
                        e.printStackTrace();
                    }
                    // Runs for every finish response, whether or not it parsed, so handling a
                    // finish always stops the timers and then closes the activity if it is still
                    // alive.
                    cancelCallbacks();
                    if (this.activity != null && !this.activity.isFinishing() && !this.activity.isDestroyed()) {
                        this.activity.finish();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public final void onTranscationCancelled() {
        // Both runnables are stopped before the cancellation is passed to the socket holder's
        // listener, if one is registered.
        this.cancelCallbacks();
        PayUSocketEventListener listener = PayUSocketHolder.SINGLETON.listener;
        if (listener != null) {
            listener.transactionCancelled();
        }
    }

    /**
     * Removes any pending posts and nulls the handlers and runnables. After that, the null checks
     * before postDelayed skip every later reschedule, and calling this method again does nothing.
     */
    public final void cancelCallbacks() {
        if (finishHandler != null && finishRunnable != null) {
            finishHandler.removeCallbacks(finishRunnable);
            finishHandler = null;
            finishRunnable = null;
        }

        if (pollHandler != null && pollRunnable != null) {
            pollHandler.removeCallbacks(pollRunnable);
            pollHandler = null;
            pollRunnable = null;
        }
    }
}
