package com.igexin.sdk.router;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.push.util.PushUtil;

/** A call into the app's main process; in one process it answers here: the activity status under its key. */
public final class TransferGtcProcess {
    private static final TransferGtcProcess instance = new TransferGtcProcess();

    private TransferGtcProcess() {
    }

    public static TransferGtcProcess getInstance() {
        return instance;
    }

    public Bundle transferGtcProcess(Context context, Intent intent, String method) {
        Bundle bundle = new Bundle();
        bundle.putSerializable(XorStringCodec._se_v1("").intern(), PushUtil.getActivityStatus());
        return bundle;
    }
}
