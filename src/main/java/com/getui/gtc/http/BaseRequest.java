package com.getui.gtc.http;

import android.net.Network;

import java.net.Proxy;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A request run by {@link HttpTask}: where, how, and what to do with the outcome. */
public abstract class BaseRequest {
    public final String url;
    public byte[] body;
    public Proxy proxy;
    public int connectTimeout = 15000;
    public int readTimeout = 15000;
    public boolean doInput = true;
    public boolean doOutput = true;
    public boolean useCaches;
    public boolean followRedirects = true;
    public final Map<String, String> headers = new HashMap<>();
    public boolean encrypt;
    public boolean useCodec;
    public boolean useGzip;
    public boolean isCallback;
    public Network network;
    public ResponseCallback callback;

    protected BaseRequest(String url) {
        this.url = url;
    }

    public void onSuccess() {
    }

    public void onError(int code) {
    }

    public void onFailure() {
    }

    public abstract void onResponse(Map<String, List<String>> headers, byte[] data);
}
