/*
 * Runs one HttpTask as a worker job: execute checks the task, gzips a non-empty body, then makes
 * up to three attempts, sending a GET when the body is null and a POST otherwise. Each attempt
 * opens a connection through openGet or openPost, which set timeouts and the timestamp and
 * signature headers through setHeaders. It reads the reply only on status 200 and passes it to
 * parseResponse for checking. The connection field is shared by these helpers and is released by
 * disconnect after each attempt and in cleanup. A result whose success flag is true marks a
 * rejected attempt, while a false flag with data ends the loop by handing the data to the task's
 * onResponse.
 */
package com.igexin.push.f.http;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.common.core.task.WorkerTask;
import com.igexin.push.config.PushConfig2;
import com.igexin.push.util.CryptoHelper;
import com.igexin.push.util.EnvironmentChecker;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpRequestTask extends WorkerTask {
    public static final int TASK_ID = -2147483638;
    private static final String EMPTY = "";
    private static final int MAX_RETRIES = 3;
    private static final int TIMEOUT_MS = 20000;
    /**
     * Shared by the open, read and disconnect steps of the current attempt; disconnect resets it
     * to null.
     */
    private HttpURLConnection connection;
    public HttpTask task;

    public HttpRequestTask(HttpTask task) {
        super(0);
        this.task = task;
    }

    /**
     * Returns (false, null) on a non-200 or unreadable reply or on any exception, and otherwise
     * whatever parseResponse decides; the finally block releases the connection in every case.
     */
    private HttpRequestTask.HttpResult doGet(String url) {
        try {
            this.connection = openGet(url);
            byte[] response = readResponse(this.connection);
            if (response == null) {
                return new HttpRequestTask.HttpResult(false, (byte[]) null);
            }
            return this.parseResponse(this.connection, response);
        } catch (Throwable e) {
            PushLogger.logException(e);
        } finally {
            this.disconnect();
        }

        return new HttpRequestTask.HttpResult(false, (byte[]) null);
    }

    private HttpRequestTask.HttpResult doPost(String url, byte[] body) {
        DataOutputStream output = null;
        try {
            this.connection = openPost(url, body);
            // If no key header exists or encryption throws, this returns (true, null) without
            // connecting, which execute treats as a rejected attempt.
            byte[] encrypted = encryptBody(body, this.connection);
            if (encrypted == null) {
                return new HttpRequestTask.HttpResult(true, (byte[]) null);
            }

            // Connects only after every header is set, since request properties cannot be added
            // once the connection is open.
            this.connection.connect();
            output = new DataOutputStream(this.connection.getOutputStream());
            output.write(encrypted, 0, encrypted.length);
            output.flush();
            byte[] response = readResponse(this.connection);
            if (response == null) {
                return new HttpRequestTask.HttpResult(false, (byte[]) null);
            }
            return this.parseResponse(this.connection, response);
        } catch (Throwable e) {
            PushLogger.logException(e);
        } finally {
            // The output stream is closed before the connection is dropped.
            ByteCodec.closeQuietly(output);
            this.disconnect();
        }

        return new HttpRequestTask.HttpResult(false, (byte[]) null);
    }

    /**
     * Adds five request headers: a fixed pair, a seed from CryptoHelper, an encoded payload, the
     * current time in milliseconds, and a signature over that time and the body. A null body is
     * signed as an empty array, so GET requests are signed with no content.
     */
    private static void setHeaders(HttpURLConnection connection, byte[] body) throws Exception {
        if (connection == null) {
            return;
        }

        if (body == null) {
            body = new byte[0];
        }

        connection.addRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        String seed = new String(CryptoHelper.getSeedBytes());
        connection.addRequestProperty(XorStringCodec._se_v1("").intern(), seed);
        connection.addRequestProperty(XorStringCodec._se_v1("").intern(), CryptoHelper.buildEncodedPayload());
        String timestamp = String.valueOf(System.currentTimeMillis());
        String signature = CryptoHelper.hashAndEncode(timestamp, body);
        connection.addRequestProperty(XorStringCodec._se_v1("").intern(), timestamp);
        connection.addRequestProperty(XorStringCodec._se_v1("").intern(), signature);
    }

    /**
     * Exceptions from onResponse are only logged, so execute still returns normally after
     * delivering.
     */
    private void deliver(byte[] data) {
        try {
            this.task.onResponse(data);
        } catch (Exception e) {
            PushLogger.logException(e);
        }

    }

    /**
     * Gets the input stream before checking the status, so an error status that makes
     * getInputStream throw also ends in the catch. Any non-200 code or any exception yields null;
     * otherwise the stream is read in 1024-byte chunks until it ends.
     */
    private static byte[] readResponse(HttpURLConnection connection) throws Exception {
        InputStream input = null;

        byte[] result;
        try {
            input = connection.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            if (connection.getResponseCode() != 200) {
                return null;
            }

            byte[] buffer = new byte[1024];

            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    result = output.toByteArray();
                    break;
                }

                output.write(buffer, 0, read);
            }
        } catch (Exception e) {
            return null;
        } finally {
            ByteCodec.closeQuietly(input);
        }

        return result;
    }

    /**
     * The AES key is a digest of the value of one request header set earlier in setHeaders. This
     * returns null when that header is absent, its value is null, or encryption throws.
     */
    private static byte[] encryptBody(byte[] body, HttpURLConnection connection) {
        String keyName = XorStringCodec._se_v1("").intern();

        try {
            if (connection.getRequestProperties().containsKey(keyName)) {
                String keyValue = connection.getRequestProperty(keyName);
                if (keyValue != null) {
                    return CryptoHelper.encryptAes(body, CryptoHelper.digestBytes(keyValue.getBytes()));
                }
            }
        } catch (Throwable e) {
            PushLogger.logException(e);
        }

        return null;
    }

    /**
     * When network checks are off or EnvironmentChecker fails, the raw reply is returned
     * unverified with success false. Otherwise a mode header must match an expected value and the
     * key and signature headers must both be present. The body is decrypted with a digest of the
     * key header and accepted only if hashing the key with the plaintext reproduces the signature.
     * Every other outcome, including an exception, returns (true, null).
     */
    private HttpRequestTask.HttpResult parseResponse(HttpURLConnection connection, byte[] response) {
        String modeHeader;
        try {
            if (!this.task.netCheckEnabled || !EnvironmentChecker.isClassLoadable()) {
                return new HttpRequestTask.HttpResult(false, response);
            }

            modeHeader = connection.getHeaderField(XorStringCodec._se_v1("").intern());
        } catch (Throwable e) {
            PushLogger.logException(e);
            return new HttpRequestTask.HttpResult(true, (byte[]) null);
        }

        String tag = XorStringCodec._se_v1("").intern();
        try {
            if (modeHeader != null && modeHeader.equals(XorStringCodec._se_v1("").intern())) {
                String keyHeader = connection.getHeaderField(XorStringCodec._se_v1("").intern());
                if (keyHeader == null) {
                    PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern());
                    PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                    return new HttpRequestTask.HttpResult(true, (byte[]) null);
                }

                String signatureHeader = connection.getHeaderField(XorStringCodec._se_v1("").intern());
                if (signatureHeader == null) {
                    PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern());
                    PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                    return new HttpRequestTask.HttpResult(true, (byte[]) null);
                }

                // Decrypt the body and verify it against the signature header.
                byte[] decrypted = CryptoHelper.decryptAes(response, CryptoHelper.digestBytes(keyHeader.getBytes()));
                // Uses the same hashAndEncode as request signing, with the key header in place of
                // the timestamp.
                String expected = CryptoHelper.hashAndEncode(keyHeader, decrypted);
                if (expected != null && expected.equals(signatureHeader)) {
                    return new HttpRequestTask.HttpResult(false, decrypted);
                }

                PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern());
                PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
                return new HttpRequestTask.HttpResult(true, (byte[]) null);
            }

            // Reached when the mode header is missing or different; its value, or the text "null",
            // is appended to the log message.
            PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern().concat(String.valueOf(modeHeader)));
            PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern().concat(String.valueOf(modeHeader)), new Object[0]);
            return new HttpRequestTask.HttpResult(true, (byte[]) null);
        } catch (Throwable e) {
            PushLogger.logException(e);
            return new HttpRequestTask.HttpResult(true, (byte[]) null);
        }
    }

    /**
     * Both timeouts are 20 seconds, matching TIMEOUT_MS.
     */
    private HttpURLConnection openGet(String url) throws Exception {
        this.connection = (HttpURLConnection) (new URL(url)).openConnection();
        this.connection.setConnectTimeout(20000);
        this.connection.setReadTimeout(20000);
        this.connection.setRequestMethod(XorStringCodec._se_v1("").intern());
        this.connection.setDoInput(true);
        setHeaders(this.connection, (byte[]) null);
        return this.connection;
    }

    /**
     * The signature made by setHeaders covers the gzipped body that execute passes in, not the
     * encrypted bytes that doPost writes later.
     */
    private HttpURLConnection openPost(String url, byte[] body) throws Exception {
        this.connection = (HttpURLConnection) (new URL(url)).openConnection();
        this.connection.setDoInput(true);
        this.connection.setDoOutput(true);
        this.connection.setRequestMethod(XorStringCodec._se_v1("").intern());
        this.connection.setUseCaches(false);
        this.connection.setInstanceFollowRedirects(true);
        this.connection.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        this.connection.setConnectTimeout(20000);
        this.connection.setReadTimeout(20000);
        setHeaders(this.connection, body);
        return this.connection;
    }

    /**
     * Clears the field only when disconnect succeeds, so after a failed disconnect the field stays
     * set and cleanup can try again.
     */
    private void disconnect() {
        HttpURLConnection current = this.connection;
        if (current != null) {
            try {
                current.disconnect();
                this.connection = null;
            } catch (Exception e) {
                PushLogger.logException(e);
            }
        }

    }

    /**
     * Applies the same test that parseResponse uses to decide whether replies must be verified.
     */
    private boolean canSend() {
        return this.task.netCheckEnabled && EnvironmentChecker.isClassLoadable();
    }

    @Override
    public final void execute() throws Exception {
        super.execute();
        // 10 is Android's background thread priority.
        android.os.Process.setThreadPriority(10);
        HttpTask current = this.task;
        int attempt = 0;
        String tag = XorStringCodec._se_v1("").intern();
        // A null task, a null URL, or a body larger than maxBodySizeKb kilobytes skips every
        // attempt. For example, with a limit of 10, a body of 10,240 bytes is sent and one of
        // 10,241 bytes is not.
        if (current != null && current.url != null && (this.task.body == null || this.task.body.length <= PushConfig2.maxBodySizeKb * 1024)) {
            if (this.task.body != null && this.task.body.length > 0) {
                // Compression runs once before the loop, so all three attempts send the same
                // compressed bytes; an empty array is left as it is and still goes out as a POST.
                this.task.body = ByteCodec.gzipCompress(this.task.body);
            }

            // Any result other than success false with data falls through to the next attempt, and
            // after the third attempt (attempt 2) onError is called once.
            for (; attempt < 3; attempt++) {
                HttpRequestTask.HttpResult result;
                if (this.task.body == null) {
                    result = this.doGet(this.task.url);
                } else {
                    result = this.doPost(this.task.url, this.task.body);
                }

                if (result.success) {
                    PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern());
                } else if (result.data != null) {
                    this.deliver(result.data);
                    return;
                }

                if (attempt == 2) {
                    this.task.onError(new Exception(XorStringCodec._se_v1("").intern()));
                    // Logs attempt + 1, which is 3 here.
                    PushLogger.errorTagged(tag, (new StringBuilder(XorStringCodec._se_v1("").intern())).append(attempt + 1).toString());
                }
            }
            return;
        }

        this.disconnect();
        PushLogger.errorTagged(tag, XorStringCodec._se_v1("").intern());
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern(), new Object[0]);
    }

    @Override
    public final int getTypeId() {
        // Returns the same value as TASK_ID.
        return -2147483638;
    }

    @Override
    public final void cleanup() {
        // Releases any connection still held by an interrupted attempt.
        this.disconnect();
    }

    @Override
    public final void beforeRun() {
    }

    /**
     * A true success value marks a rejected attempt; data holds the reply to deliver when success
     * is false.
     */
    final class HttpResult {
        byte[] data;
        boolean success;

        public HttpResult(boolean success, byte[] data) {
            this.success = success;
            this.data = data;
        }
    }
}
