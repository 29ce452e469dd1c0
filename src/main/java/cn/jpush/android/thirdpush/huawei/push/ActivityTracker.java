/*
 * Holds the most recently attached activity and, when Huawei push is available, uses it to request
 * a token from HuaweiPushManager. Availability is checked once, in the constructor. A null context
 * leaves it false, so attachActivity then stores nothing. detachActivity clears the stored
 * activity whatever it is given.
 */
package cn.jpush.android.thirdpush.huawei.push;

import android.app.Activity;
import android.content.Context;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jpush.android.helper.Logger;

/**
 * Keeps the current activity and hands it to HuaweiPushManager while enabled.
 */
public class ActivityTracker {
    private boolean enabled;
    protected Activity activity;

    public ActivityTracker(Context context) {
        if (context == null) {
            Logger.ww(Hd0037a65._se_v1("").intern(),
                    Hd0037a65._se_v1("").intern());
            return;
        }

        enabled = HuaweiPushManager.isHuaweiAvailable(context);
    }

    /**
     * Calls HuaweiPushManager.requestToken with the stored activity and false, or only logs when
     * no activity is stored.
     */
    private void finishActivity() {
        if (activity == null) {
            Logger.d(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
            return;
        }

        HuaweiPushManager.requestToken(activity, false);
    }

    public void attachActivity(final Activity newActivity) {
        Logger.i(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + activity + Hd0037a65._se_v1("").intern() + newActivity);

        if (newActivity == null) {
            Logger.ww(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
            return;
        }

        // Errors from storing or from the token request are logged, so attaching never throws to
        // the caller.
        try {
            if (enabled) {
                activity = newActivity;
                finishActivity();
            }
        } catch (Throwable e) {
            Logger.e(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + e);
        }
    }

    public void detachActivity(final Activity newActivity) {
        Logger.i(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + activity + Hd0037a65._se_v1("").intern() + newActivity);

        if (newActivity == null) {
            Logger.ww(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
        }

        // A null argument is only logged. The stored activity is cleared in every case, even when
        // a different activity is passed in.
        activity = null;
    }
}
