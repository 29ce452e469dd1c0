package com.igexin.push.core;

import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

/**
 * The host result sender: hands the answer to a host request (its request id, a result code and
 * a value) and the client's online state to the host app's GTIntentService.
 */
public final class HostResultSender {
    private static final HostResultSender instance = new HostResultSender();

    private HostResultSender() {
    }

    public static HostResultSender getInstance() {
        return instance;
    }

    /** The client's online state. */
    public void sendOnlineState() {
        Bundle bundle = new Bundle();
        bundle.putBoolean(XorStringCodec._se_v1("").intern(), PushGlobals.loggedIn);
        MessageDispatcher.getInstance().dispatch(bundle);
    }

    /** The client went offline. */
    public void sendOffline() {
        sendOnlineState();
    }

    public void sendResult(String code) {
        MessageDispatcher.getInstance().dispatch(code);
    }

    public void a(String request, String code) {
        a(request, code, null, null);
    }

    public void b(String request, String code) {
        a(request, code, null, null);
    }

    public void c(String request, String code) {
        a(request, code, null, null);
    }

    public void a(String request, String code, String value) {
        a(request, code, value, null);
    }

    public void a(String request, String code, String value, String extra) {
        Bundle bundle = new Bundle();
        bundle.putString(XorStringCodec._se_v1("").intern(), request);
        bundle.putString(XorStringCodec._se_v1("").intern(), code);
        if (value != null) {
            bundle.putString(XorStringCodec._se_v1("").intern(), value);
        }
        if (extra != null) {
            bundle.putString(XorStringCodec._se_v1("").intern(), extra);
        }
        MessageDispatcher.getInstance().dispatch(bundle);
    }
}
