/*
 * Base class for an HTTP job: a subclass sets url and, for a POST, body, then execute runs the job
 * through an HttpRequestTask. That task calls onResponse with the reply, or onError after the
 * final failed attempt. onResponse sets success from the reply's bytes.
 */
package com.igexin.push.f.http;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.f.schedule.BaseTask;

import java.io.InputStream;

public abstract class HttpTask extends BaseTask {
    public static final String EMPTY = "";
    /**
     * A null body selects GET and a non-null body selects POST; HttpRequestTask replaces the body
     * with its gzipped form before sending.
     */
    public byte[] body;
    public boolean cacheEnabled = true;
    public long length;
    /**
     * When false, HttpRequestTask skips the header checks and decryption and delivers the raw
     * reply.
     */
    public boolean netCheckEnabled = true;
    public boolean retryEnabled = true;
    public InputStream stream;
    public boolean success;
    public String url;

    public HttpTask(String url) {
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern().concat(String.valueOf(url)), new Object[0]);
        this.url = url;
    }

    private void setStream(InputStream stream, long length) {
        this.stream = stream;
        this.length = length;
    }

    private String getUrl() {
        return this.url;
    }

    private void setBody(byte[] body) {
        this.body = body;
    }

    private byte[] getBody() {
        return this.body;
    }

    private InputStream getStream() {
        return this.stream;
    }

    private long getLength() {
        return this.length;
    }

    @Override
    public final void cleanup() {
    }

    /** Running the plugin makes its request (3 tries) and hands the answer to onResponse. */
    @Override
    public void execute() throws Exception {
        new HttpRequestTask(this).execute();
    }

    public void onError(Exception e) {
    }

    /**
     * success is reset first, so it stays false for null data, for replies shorter than 7 bytes,
     * and when the two marker bytes do not match.
     */
    public void onResponse(byte[] data) throws Exception {
        this.success = false;
        if (data == null) {
            return;
        }

        new String(data);
        String text = new String(data);
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern().concat(text), new Object[0]);
        if (data.length < 7) {
            return;
        }

        // Bytes 5 and 6 equal to 'o' and 'k' mark a successful reply.
        if (data[5] == 111 && data[6] == 107) {
            this.success = true;
        } else {
            return;
        }
    }
}
