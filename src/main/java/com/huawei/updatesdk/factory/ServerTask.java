/*
 * Sends one update-service request in the background as an Android AsyncTask and hands a Component
 * result to a ResultCallback. doInBackground registers the task with TaskManager, then
 * runWithRetries calls performRequest repeatedly while shouldRetry allows it. performRequest
 * builds the Component by method name, posts the request body with HttpPostClient, and fills the
 * Component either from the JSON reply or from a failure classified by handleException. The final
 * Component is stored in result and goes to the callback twice: onBackgroundResult on the worker
 * thread, then onResult on the main thread from onPostExecute. cancelRequest disconnects the
 * client that the current attempt stored in connection.
 */
package com.huawei.updatesdk.factory;

import android.os.AsyncTask;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.huawei.updatesdk.log.UpdateLog;
import com.huawei.updatesdk.strings.StringCodec;
import com.huawei.updatesdk.core.base.util.net.NetworkUtil2;
import com.huawei.updatesdk.net.HttpPostClient;
import com.huawei.updatesdk.framework.app.context.AppConfig;
import com.huawei.updatesdk.core.service.request.bean.ResultCallback;
import com.huawei.updatesdk.core.service.request.bean.RequestParams;
import com.huawei.updatesdk.core.service.request.bean.Component;
import com.huawei.updatesdk.executor.UserAgentProvider;
import com.huawei.updatesdk.executor.TaskManager;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.Executor;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONObject;

/**
 * The request parameters go in, no progress is published, and a Component comes out; the
 * parameters actually used are the ones given to the constructor.
 */
public class ServerTask extends AsyncTask<RequestParams, Void, Component> {

    protected RequestParams requestParams;
    private ResultCallback callback;
    /**
     * Last Component produced by runWithRetries; onPostExecute delivers this field rather than the
     * value passed to it.
     */
    private Component result = null;
    /**
     * Client of the attempt in progress, kept so cancelRequest, called from another thread, can
     * disconnect it; it is not cleared when an attempt ends normally.
     */
    private HttpPostClient connection = null;
    /**
     * Counts retry decisions made in shouldRetry, is included in error logs, and is not reset
     * anywhere in this class.
     */
    private int retryCount = 0;

    public ServerTask(RequestParams par, ResultCallback cb) {
        requestParams = par;
        callback = cb;
    }

    /**
     * Fills the given Component in place; the response type becomes 0 only if both JSON parsing
     * and fromJson succeed, otherwise the error is logged and the Component keeps whatever type it
     * had.
     */
    private Component parseResponse(final String content, Component component) {
        try {
            JSONObject json = new JSONObject(content);
            component.fromJson(json);
            component.setResponseType(0);
        } catch (Exception e) {
            UpdateLog.logError(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), e);
        }
        return component;
    }

    /**
     * retryType is the response type that shouldRetry later inspects, where 1 and 2 trigger a
     * retry; nothing is recorded when component is null, as happens after ComponentFactory failed.
     */
    private void setErrorResult(final Component component, final int retryType, final Component.ResponseCode responseCode, final Throwable e) {
        if (component != null) {
            component.setResponseType(retryType);
            component.setResponseCode(responseCode);
            // Matching messages are replaced by the exception class name
            component.setErrorMessage(this.matchesErrorPattern(e.toString()) ? e.getClass().getName() : e.toString());
        }
    }

    /**
     * The order of tests matters: SocketTimeoutException and ConnectTimeoutException are
     * InterruptedIOException subclasses, and InterruptedIOException is an IOException, so timeouts
     * are caught first (type 2, retried), then interruptions (type 0, CANCELED, not retried), and
     * only then plain IOException (type 1, retried). For example a SocketTimeoutException yields
     * type 2 with CONNECT_ERROR.
     */
    private void handleException(Component component, final Throwable e, final String url) {
        if (e instanceof ConnectException) {
            this.setErrorResult(component, 1, Component.ResponseCode.CONNECT_ERROR, e);
        } else if (!(e instanceof SocketTimeoutException) && !(e instanceof ConnectTimeoutException)) {
            if (e instanceof IllegalArgumentException) {
                this.setErrorResult(component, 5, Component.ResponseCode.PARAM_ERROR, e);
            } else if (e instanceof IllegalAccessException) {
                this.setErrorResult(component, 1, Component.ResponseCode.UNKNOWN_ERROR, e);
            } else if (e instanceof ArrayIndexOutOfBoundsException) {
                this.setErrorResult(component, 6, Component.ResponseCode.ARRAY_INDEX_ERROR, e);
            } else if (!(e instanceof InterruptedException) && !(e instanceof InterruptedIOException)) {
                if (e instanceof IOException) {
                    this.setErrorResult(component, 1, Component.ResponseCode.IO_ERROR, e);
                } else if (component != null) {
                    component.setErrorMessage(e.toString());
                }
            } else {
                this.setErrorResult(component, 0, Component.ResponseCode.CANCELED, e);
                UpdateLog.logError(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            }
        } else {
            this.setErrorResult(component, 2, Component.ResponseCode.CONNECT_ERROR, e);
        }

        // Logging happens for every exception, even with a null component; url is still null if
        // the failure came before it was read.
        this.logError(url, e);
    }

    /**
     * Builds one message from the exception text (or its class name when the pattern matches), the
     * URL, the request method and the retry count, then logs it twice: once with the throwable and
     * once as plain text.
     */
    private void logError(String url, final Throwable e) {
        StringBuilder errorInfo = new StringBuilder(XorStringCodec.xorTransform("").intern());
        errorInfo.append(this.matchesErrorPattern(e.toString()) ? e.getClass().getName() : e.toString());
        errorInfo.append(XorStringCodec.xorTransform("").intern());
        errorInfo.append(url);
        errorInfo.append(XorStringCodec.xorTransform("").intern());
        errorInfo.append(this.requestParams.getMethod());
        errorInfo.append(new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.retryCount).toString());
        String errorMessage = errorInfo.toString();
        String errorTag = XorStringCodec.xorTransform("").intern();
        UpdateLog.logError(errorTag, errorMessage, e);
        String errorMsg = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(errorMessage).toString();
        UpdateLog.logError(errorTag, errorMsg);
    }

    /**
     * Uses find, so a match anywhere in the text counts; if the pattern fails to compile, true is
     * returned, so callers fall back to the exception class name instead of the full text.
     */
    private boolean matchesErrorPattern(final String input) {
        String pattern = XorStringCodec.xorTransform("").intern();

        try {
            Pattern regex = Pattern.compile(pattern);
            Matcher matcher = regex.matcher(input);
            return matcher.find();
        } catch (Exception e) {
            String errorMsg = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(e.toString()).toString();
            UpdateLog.logInfo(XorStringCodec.xorTransform("").intern(), errorMsg);
            return true;
        }
    }

    /**
     * Called on the main thread via onPostExecute; nothing is delivered if the task was cancelled
     * or has no callback. A null component is replaced by a fresh factory instance marked
     * UNKNOWN_ERROR, or by a bare Component marked PARAM_ERROR if the factory throws or returns
     * null; either way the type is 1.
     */
    private void deliverResult(Component component) {
        String prefix = XorStringCodec.xorTransform("").intern();

        if (!this.isCancelled() && this.callback != null) {
            if (component == null) {
                String errorMsg = XorStringCodec.xorTransform("").intern();
                String errorTag = XorStringCodec.xorTransform("").intern();
                UpdateLog.logWarn(errorTag, errorMsg);

                try {
                    component = ComponentFactory.create(this.requestParams.getMethod());
                } catch (InstantiationException | IllegalAccessException e) {
                    UpdateLog.logError(errorTag, prefix + this.requestParams.getMethod(), e);
                }

                if (component == null) {
                    component = new Component();
                    component.setResponseCode(Component.ResponseCode.PARAM_ERROR);
                } else {
                    component.setResponseCode(Component.ResponseCode.UNKNOWN_ERROR);
                }

                component.setResponseType(1);
            }

            this.callback.onResult(this.requestParams, component);
        }
    }

    /**
     * Only content that is non-empty and accepted by StringCodec.isEnclosed reaches JSON parsing.
     */
    private boolean isInvalidResponse(String content) {
        return TextUtils.isEmpty(content) || !StringCodec.isEnclosed(content);
    }

    /**
     * Despite the parameter name, it receives the response content and only chooses between two
     * fixed log messages depending on whether that content is empty.
     */
    private void logMessage(String prefix) {
        boolean isEmpty = TextUtils.isEmpty(prefix);
        UpdateLog.logError(XorStringCodec.xorTransform("").intern(), isEmpty ? XorStringCodec.xorTransform("").intern() : XorStringCodec.xorTransform("").intern());
    }

    // Connection failures and timeouts are retried until three retries have been made
    private boolean shouldRetry(final Component component) {
        if (this.isCancelled()) {
            return false;
        } else if (component.getResponseType() != 1 && component.getResponseType() != 2) {
            return false;
        } else {
            // Post-increment, so the check sees the count before this call: calls one to three see
            // 0, 1, 2 and retry, the fourth sees 3 and stops, so at most four requests run and
            // retryCount ends at 4.
            int previousCount = this.retryCount++;
            String logTag = XorStringCodec.xorTransform("").intern();
            String separator = XorStringCodec.xorTransform("").intern();
            if (previousCount >= 3) {
                UpdateLog.logInfo(logTag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.retryCount).append(separator).append(component.getResponseType()).toString());
                return false;
            } else {
                UpdateLog.logInfo(logTag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.retryCount).append(separator).append(component.getResponseType()).toString());
                return true;
            }
        }
    }

    /**
     * Value passed to the HTTP client as the user agent; TextUtils.isEmpty also catches null, in
     * which case a fixed fallback is used.
     */
    private String getUserId() {
        String userId = UserAgentProvider.getUserAgent();
        return TextUtils.isEmpty(userId) ? XorStringCodec.xorTransform("").intern() : userId;
    }

    private void deliverCachedResult() {
        this.deliverResult(this.result);
    }

    /**
     * One attempt that never returns null: if the factory throws, or returns null and a later call
     * throws, handleException gets a null component and only logs, and the fallback at the end
     * builds a type 5 PARAM_ERROR Component, which shouldRetry does not retry.
     */
    protected Component performRequest() {
        String emptyStr = XorStringCodec.xorTransform("").intern();
        String arrowStr = XorStringCodec.xorTransform("").intern();
        String httpTag = XorStringCodec.xorTransform("").intern();
        String requestTitle = XorStringCodec.xorTransform("").intern();
        String startRequestMsg = XorStringCodec.xorTransform("").intern();
        String startParamsMsg = XorStringCodec.xorTransform("").intern();

        Component response = null;
        Component component = null;
        String url = null;
        String params = null;

        try {
            response = ComponentFactory.create(this.requestParams.getMethod());
            component = response;
            try {
                // Without a network no request is sent, and type 3 stops the retry loop.
                if (NetworkUtil2.isNetworkAvailable(AppConfig.getInstance().getContext())) {
                    params = requestParams.getRequestBody();
                    url = requestParams.getUrl();

                    UpdateLog.logInfo(httpTag,
                            new StringBuilder(startParamsMsg).append(requestParams.getMethod()).append(arrowStr).append(url).append(emptyStr).append(params).toString());

                    HttpPostClient client = new HttpPostClient();
                    // Stored before post so cancelRequest can disconnect this attempt while it is
                    // blocked.
                    this.connection = client;
                    String contentType = XorStringCodec.xorTransform("").intern();
                    HttpPostClient.Response response2 = client.post(url, params, contentType, this.getUserId(),
                            AppConfig.getInstance().getContext());
                    String content = response2.getContent();
                    response.setHttpStatus(response2.getCode());
                    UpdateLog.logInfo(httpTag,
                            new StringBuilder(startRequestMsg).append(response.getHttpStatus()).toString());

                    // Integer division matches every 5xx status, e.g. 503 / 100 == 5; such replies
                    // get type 0 and are neither parsed nor retried.
                    if (response2.getCode() / 100 == 5) {
                        response.setResponseType(0);
                        component = response;
                    } else if (this.isInvalidResponse(content)) {
                        response.setResponseType(1);
                        response.setResponseCode(Component.ResponseCode.INVALID_RESPONSE);
                        this.logMessage(content);
                    } else {
                        Component componentResult = this.parseResponse(content, response);
                        String urlPrefix = XorStringCodec.xorTransform("").intern();
                        UpdateLog.logInfo(httpTag,
                                new StringBuilder(requestTitle).append(requestParams.getMethod()).append(arrowStr).append(url).append(emptyStr).append(params)
                                        .append(urlPrefix).append(componentResult.toJson()).toString());
                        component = componentResult;
                    }
                } else {
                    response.setResponseType(3);
                    response.setResponseCode(Component.ResponseCode.NO_NETWORK);
                    component = response;
                }
            } catch (Throwable Exception) {
                component = response;
                this.handleException(response, Exception, url);
            }
        } catch (Throwable Exception) {
            this.handleException(component, Exception, url);
        }

        Component entry = component;
        if (entry == null) {
            response = new Component();
            entry = response;
            entry.setResponseType(5);
            entry.setResponseCode(Component.ResponseCode.PARAM_ERROR);
        }

        return entry;
    }

    @Override
    protected Component doInBackground(RequestParams... requestParams) {
        String logMessage = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.requestParams.getMethod()).toString();
        UpdateLog.logInfo(XorStringCodec.xorTransform("").intern(), logMessage);
        // Registered for the duration of the run; onPostExecute removes it again.
        TaskManager.addTask(this);
        Component response = this.runWithRetries();
        if (this.callback != null) {
            this.callback.onBackgroundResult(this.requestParams, response);
        }

        return response;
    }

    @Override
    protected void onPostExecute(final Component component) {
        String logMessage = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.requestParams.getMethod()).toString();
        UpdateLog.logInfo(XorStringCodec.xorTransform("").intern(), logMessage);
        TaskManager.getTasks().remove(this);
        // The argument and result are the same object, since runWithRetries stored its return
        // value in result.
        this.deliverCachedResult();
    }

    public final void executeOn(Executor executor) {
        this.executeOnExecutor(executor, new RequestParams[]{this.requestParams});
    }

    /**
     * Does not call cancel, so isCancelled stays false and shouldRetry may still start another
     * attempt after the disconnect.
     */
    public void cancelRequest() {
        HttpPostClient client = this.connection;
        if (client != null) {
            client.disconnect();
            this.connection = null;
        }
    }

    /**
     * Before each retry, the previous response type and the retry count are logged; the first pass
     * is skipped because response is still null, and the last response is saved in result for
     * onPostExecute.
     */
    public final Component runWithRetries() {
        Component response = null;

        do {
            if (this.retryCount > 0 && response != null) {
                String logMessage = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(response.getResponseType()).append(XorStringCodec.xorTransform("").intern()).append(this.retryCount).toString();
                UpdateLog.logInfo(XorStringCodec.xorTransform("").intern(), logMessage);
            }

            response = this.performRequest();
        } while(this.shouldRetry(response));

        this.result = response;
        return response;
    }
}
