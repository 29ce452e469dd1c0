package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

final class CallbackTask implements Runnable {
    final DelayedTask callback;

    final String name;

    final JSONObject data;

    final boolean flag;

    CallbackTask(DelayedTask callback, String name, JSONObject data, boolean flag) {
        this.callback = callback;
        this.name = name;
        this.data = data;
        this.flag = flag;
    }

    @Override
    public final void run() {
        try {
            int code = FrequencyLimiter.getCodeByName(this.name);
            String TAG = XorStringCodec.decode("").intern();
            String msg = this.name + XorStringCodec.decode("").intern() + code;
            Logger3.logDebug(TAG, msg);

            if (this.data != null) {
                this.callback.onFinishedWithData(this.flag, this.data);
            } else {
                this.callback.onFinished(this.flag);
            }
        } catch (Throwable e) {
            String TAG = XorStringCodec.decode("").intern();
            String msg = XorStringCodec.decode("").intern() + this.name + XorStringCodec.decode("").intern() + e.getMessage();
            Logger3.logErrorQuiet(TAG, msg);
        }
    }
}
