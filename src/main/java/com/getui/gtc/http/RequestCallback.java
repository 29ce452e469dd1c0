/*
 * Turns request outcomes into RequestResult objects for the inherited callback. The constructor
 * marks the request as a callback request and binds it to a config and a Network. If a callback is
 * set, each outcome delivers one result tagged with requestType 1. Exceptions are logged, never
 * thrown.
 */
package com.getui.gtc.http;

import android.net.Network;

import apkmanager.stringen.v1.Hd0037a65;

import com.getui.gtc.logupload.Logger2;

import java.util.List;
import java.util.Map;

/**
 * 请求结果回调
 */
public final class RequestCallback extends BaseRequest {

    private final RequestConfig config;
    private final int requestType = 1;

    /**
     * 构造函数
     *
     * @param url     地址
     * @param network 指定网络
     * @param config  请求配置
     */
    public RequestCallback(String url, RequestConfig config, Network network) {
        super(url);
        isCallback = true;
        this.config = config;
        this.network = network;
    }

    @Override
    public final void onSuccess() {
        try {
            Logger2.logMessage(Hd0037a65._se_v1("").intern() + requestType);
            if (callback != null) {
                // Success and error build the same result without headers or body, so the callback
                // cannot tell them apart from these fields.
                RequestResult result = new RequestResult();
                result.requestType = requestType;
                result.config = config;
                callback.onResponse(result);
            }
        } catch (Throwable e) {
            Logger2.logException(e);
        }
    }

    @Override
    public final void onError(int code) {
        try {
            // The error code only reaches the log, not the result.
            Logger2.logMessage(Hd0037a65._se_v1("").intern() + code);
            if (callback != null) {
                RequestResult result = new RequestResult();
                result.requestType = requestType;
                result.config = config;
                callback.onResponse(result);
            }
        } catch (Throwable e) {
            Logger2.logException(e);
        }
    }

    @Override
    public final void onResponse(Map<String, List<String>> headers, byte[] data) {
        try {
            // Decoding runs before the callback check, so a decoding failure or null data skips
            // the callback entirely.
            String result = new String(data, Hd0037a65._se_v1("").intern());
            if (callback != null) {
                RequestResult requestResult = new RequestResult();
                requestResult.requestType = requestType;
                requestResult.config = config;
                requestResult.headers = headers;
                requestResult.body = result;
                callback.onResponse(requestResult);
            }
        } catch (Throwable e) {
            Logger2.logException(e);
        }
    }
}
