/*
 * Builds a JSON upload request holding an upload type, the global client id and an encoded
 * payload, and marks itself successful when the server's JSON reply holds an expected value under
 * a result key. The body is prepared in the constructor and stored in the inherited body field, so
 * it exists before the task runs, and onResponse only reads the reply.
 */
package com.igexin.push.core.http;

import apkmanager.stringen.v1.XorStringCodec;

public class BiUploadPlugin extends com.igexin.push.f.http.HttpTask {

    public static final String EMPTY3 = "";

    public boolean success2;
    /**
     * Set only by the public constructor; the private one leaves it at 0.
     */
    private int uploadType;

    public BiUploadPlugin(String targetUrl, byte[] data, int type) {
        super(targetUrl);
        this.uploadType = type;
        buildUploadBody(data, type);
    }

    private BiUploadPlugin(byte[] data, int type) {
        super(com.igexin.push.config.SDKUrlConfig.getBiUploadServiceUrl());
        buildUploadBody(data, type);
    }

    /**
     * The payload bytes go through ByteCodec.encodeBytes and become a String in a charset named by
     * the codec, next to the type written as a decimal string. If any step throws, the error is
     * logged and body keeps its previous value.
     */
    private void buildUploadBody(byte[] data, int type) {
        org.json.JSONObject jsonBody = new org.json.JSONObject();
        try {
            jsonBody.put(XorStringCodec.xorTransform(EMPTY3).intern(), XorStringCodec.xorTransform(EMPTY3).intern());
            jsonBody.put(XorStringCodec.xorTransform(EMPTY3).intern(), String.valueOf(type));
            jsonBody.put(XorStringCodec.xorTransform(EMPTY3).intern(), com.igexin.push.core.PushGlobals.clientId);
            jsonBody.put(XorStringCodec.xorTransform(EMPTY3).intern(), new String(com.igexin.codec.ByteCodec.encodeBytes(data), XorStringCodec.xorTransform(EMPTY3).intern()));
            this.body = jsonBody.toString().getBytes();
        } catch (Exception exception) {
            com.igexin.log.core.PushLogger.logException(exception);
        }
    }

    @Override
    public final int getTypeId() {
        return 0;
    }

    @Override
    public void onResponse(byte[] data) throws Exception {
        String responseText = new String(data);
        org.json.JSONObject jsonResponse = new org.json.JSONObject(responseText);
        String resultKey = XorStringCodec.xorTransform(EMPTY3).intern();
        // A missing key or a different value leaves success2 false; a reply that is not JSON makes
        // the JSONObject constructor throw to the caller.
        if (!jsonResponse.has(resultKey)) return;
        if (!XorStringCodec.xorTransform(EMPTY3).intern().equals(jsonResponse.getString(resultKey))) return;
        this.success2 = true;
        if (this.uploadType == 10) {
            com.igexin.log.core.PushLogger.debugTagged(
                    XorStringCodec.xorTransform(EMPTY3).intern(),
                    XorStringCodec.xorTransform(EMPTY3).intern()
            );
        }
    }
}
