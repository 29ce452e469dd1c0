/*
 * Runs one HTTP exchange for a held request description on a task thread, making up to three
 * attempts. execute chooses fetch when the request has no body and upload otherwise. Each of these
 * stores its connection in the shared connection field, reads the reply through readResponse, and
 * calls disconnect in a finally block. The first attempt that yields non-null data hands it to the
 * request's onResponse and ends the task. If the third attempt also yields no data, the request's
 * onError is called.
 */
package com.igexin.push.f.http;

import android.os.Process;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.common.base.schedule.Task;
import com.igexin.codec.ByteCodec;
import com.igexin.common.codec.Codec;
import com.igexin.push.util.EnvironmentChecker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// HTTP 请求任务：按是否带请求体选择请求方式，失败时最多尝试三次
public final class HttpRequestTask2 extends Task {

    // 连接/读取超时时间（毫秒）
    private static final int timeoutMillis = 20000;
    /**
     * Fixed identifier for this task kind, returned by getTypeId.
     */
    public static final int taskId = -2147483638;
    private static final String EMPTY_TEXT = "";

    /**
     * Connection for the attempt in progress. It is written by fetch, upload and the two open
     * methods, and is set back to null by disconnect once the connection has been closed.
     */
    private HttpURLConnection connection;
    private static final int maxRetries = 3; // 最大尝试次数
    public HttpTask request; // HTTP 请求描述（URL、请求体与回调）

    /** 构造函数：传入 HTTP 请求描述 */
    private HttpRequestTask2(HttpTask request) {
        super(0);
        this.request = request;
    }

    /**
     * 发送不带请求体的请求
     * @param url 请求地址
     * @return 封装响应的结果对象
     */
    private HttpRequestTask2.Response2 fetch(String url) {
        Response2 result;
        try {
            this.connection = (HttpURLConnection) (new URL(url)).openConnection();
            // Both timeouts are 20 seconds, so a silent server ends an attempt after about 20 s to
            // connect or 20 s of read stall.
            this.connection.setConnectTimeout(timeoutMillis);
            this.connection.setReadTimeout(timeoutMillis);
            this.connection.setRequestMethod(XorStringCodec.xorTransform("").intern());
            this.connection.setDoInput(true);
            this.connection = this.connection;
            // readResponse gives null for a non-200 status or a read error, and control then
            // reaches the failure result below.
            byte[] response = readResponse(this.connection);
            if (response != null) {
                result = this.wrapResponse(response);
                return result;
            }
        } catch (Throwable e) {
            PushLogger.logException(e);
            // Any exception, such as a malformed URL or a timeout, becomes a result with null
            // data, which execute counts as a failed attempt.
            return new HttpRequestTask2.Response2(false, (byte[]) null);
        } finally {
            // Runs on every exit, including the early return of wrapped data, so the connection is
            // released before execute decides whether to retry.
            this.disconnect();
        }
        return new HttpRequestTask2.Response2(false, (byte[]) null);
    }

    /**
     * 发送带请求体的请求
     * @param url 请求地址
     * @param requestBody 原始请求体（发送前经编码）
     * @return 封装响应的结果对象
     */
    private HttpRequestTask2.Response2 upload(String url, byte[] requestBody) {
        DataOutputStream out = null;
        Response2 response2;
        try {
            this.connection = (HttpURLConnection) (new URL(url)).openConnection();
            this.connection.setDoInput(true);
            this.connection.setDoOutput(true);
            this.connection.setRequestMethod(XorStringCodec.xorTransform("").intern());
            this.connection.setUseCaches(false);
            this.connection.setInstanceFollowRedirects(true);
            // Request properties must be set before connect(), because HttpURLConnection rejects
            // header changes once connected.
            this.connection.setRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            this.connection.setConnectTimeout(timeoutMillis);
            this.connection.setReadTimeout(timeoutMillis);
            this.connection = this.connection;
            // With no body nothing is sent, and the null data makes this count as a failed
            // attempt.
            if (requestBody == null) {
                return new HttpRequestTask2.Response2(true, (byte[]) null);
            }

            // The server receives the output of Codec.encode, not the raw body bytes.
            byte[] payload = Codec.encode(requestBody);
            this.connection.connect();
            out = new DataOutputStream(this.connection.getOutputStream());
            out.write(payload, 0, payload.length);
            // Flushing before readResponse ensures the whole payload has gone out before
            // getResponseCode waits for the reply.
            out.flush();

            byte[] response = readResponse(this.connection);
            if (response != null) {
                response2 = this.wrapResponse(response);
                return response2;
            }
        } catch (Throwable e) {
            PushLogger.logException(e);
            response2 = new HttpRequestTask2.Response2(false, (byte[]) null);
            return response2;
        } finally {
            // The stream is closed before the connection is disconnected.
            ByteCodec.closeQuietly(out);
            this.disconnect();
        }
        return new HttpRequestTask2.Response2(false, (byte[]) null);
    }

    /** 处理响应结果 */
    private void deliverResponse(byte[] response) {
        try {
            // Callback exceptions are logged here and do not propagate out of execute.
            this.request.onResponse(response);
        } catch (Exception e) {
            PushLogger.logException(e);
        }
    }

    /** 读取响应内容（仅在状态码为 200 时读取，否则返回 null） */
    private static byte[] readResponse(HttpURLConnection connection) throws Exception {
        InputStream in = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // Only status 200 is read; any other code, such as 404, leaves the method with null.
            if (connection.getResponseCode() == 200) {
                in = connection.getInputStream();
                // Reads in 1 KB chunks until read returns -1; a 2,500-byte body takes reads of
                // 1024, 1024 and 452 bytes.
                byte[] buffer = new byte[1024];
                while (true) {
                    int len = in.read(buffer);
                    if (len == -1) {
                        return bos.toByteArray();
                    }
                    bos.write(buffer, 0, len);
                }
            }
            in = connection.getErrorStream();
        } catch (Exception ignored) {
            // Any exception while reading, such as a read timeout, is reported as null rather than
            // thrown.
            return null;
        } finally {
            ByteCodec.closeQuietly(in);
        }
        return null;
    }

    /** 包装响应结果 */
    private HttpRequestTask2.Response2 wrapResponse(byte[] data) {
        try {
            return new HttpRequestTask2.Response2(false, data);
        } catch (Throwable e) {
            PushLogger.logException(e);
            return new HttpRequestTask2.Response2(true, (byte[]) null);
        }
    }

    /** 创建并配置带请求体的连接 */
    private HttpURLConnection openUploadConnection(String url) throws Exception {
        // Applies the same settings as upload without connecting, and also stores the connection
        // so that disconnect can close it.
        this.connection = (HttpURLConnection) (new URL(url)).openConnection();
        this.connection.setDoInput(true);
        this.connection.setDoOutput(true);
        this.connection.setRequestMethod(XorStringCodec.xorTransform("").intern());
        this.connection.setUseCaches(false);
        this.connection.setInstanceFollowRedirects(true);
        this.connection.setRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
        this.connection.setConnectTimeout(timeoutMillis);
        this.connection.setReadTimeout(timeoutMillis);
        return this.connection;
    }

    /** 创建并配置不带请求体的连接 */
    private HttpURLConnection openFetchConnection(String url) throws Exception {
        // Applies the same settings as fetch, also storing the connection in the field.
        this.connection = (HttpURLConnection) (new URL(url)).openConnection();
        this.connection.setConnectTimeout(timeoutMillis);
        this.connection.setReadTimeout(timeoutMillis);
        this.connection.setRequestMethod(XorStringCodec.xorTransform("").intern());
        this.connection.setDoInput(true);
        return this.connection;
    }

    /** 断开连接 */
    private void disconnect() {
        // The null check lets disconnect run more than once, for example from finally and then
        // from onCancel.
        if (this.connection != null) {
            try {
                this.connection.disconnect();
                this.connection = null;
            } catch (Exception e) {
                PushLogger.logException(e);
            }
        }
    }

    /** 请求开关已开启且环境检查通过 */
    private boolean canUseNetwork() {
        // Both the request's own flag and the environment check must be true.
        return this.request.netCheckEnabled && EnvironmentChecker.isClassLoadable();
    }

    @Override
    // 主要执行方法
    public final void execute() throws Exception {
        super.execute();
        // Priority 10 is Android's background level, which keeps the network wait off foreground
        // scheduling.
        Process.setThreadPriority(10); // 降低线程优先级
        // With no request or no URL no attempt is made; any stored connection is released and the
        // condition is logged.
        if (request != null && this.request.url != null) {
            // The attempts run back to back, with no delay between them.
            for (int i = 0; i < maxRetries; ++i) {
                Response2 response;
                if (this.request.body == null) {
                    response = this.fetch(this.request.url);
                } else {
                    response = this.upload(this.request.url, this.request.body);
                }

                // 拿到响应数据即交给请求回调，不再重试
                if (response.data != null) {
                    this.deliverResponse(response.data);
                    return;
                }
                // onError is raised only after the last attempt, when i is 2, and the log then
                // appends i + 1 = 3.
                if (i == maxRetries - 1) {
                    this.request.onError(new Exception(XorStringCodec.xorTransform("").intern()));
                    PushLogger.errorTagged(XorStringCodec.xorTransform("").intern(),
                            new StringBuilder(XorStringCodec.xorTransform("").intern()).append(i + 1).toString());
                }
            }
        } else {
            this.disconnect();
            PushLogger.errorTagged(XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern());
            PushLogger.filelogFormatted(XorStringCodec.xorTransform("").intern());
        }
    }

    @Override
    public final int getTypeId() {
        return taskId;
    }

    @Override
    public final void onComplete() {

    }

    @Override
    public final void onCancel() {
        // Cancelling releases any connection still stored in the field.
        this.disconnect();
    }

    /** 响应结果内部类 */
    final class Response2 {
        /**
         * execute decides success only by whether data is non-null; it does not read this flag.
         */
        boolean success;
        byte[] data;

        public Response2(boolean success, byte[] data) {
            this.success = success;
            this.data = data;
        }
    }
}
