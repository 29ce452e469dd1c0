/*
 * Holds a lazily created shared dispatcher and a static factory that chooses an activity's handler
 * from a string extra on its intent. The extra key and the two channel names come from
 * XorStringCodec at runtime, and the activity is finished whenever no handler applies.
 */
package com.igexin.push.popup;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

public class ActivityDispatcher {
    private static volatile ActivityDispatcher instance;

    /**
     * Double-checked locking: the volatile field lets threads that skip the lock see a fully built
     * instance, and the second null check stops two threads that both passed the first check from
     * each creating one.
     */
    public static ActivityDispatcher getInstance() {
        if (instance == null) {
            synchronized (ActivityDispatcher.class) {
                if (instance == null) {
                    instance = new ActivityDispatcher();
                }
            }
        }
        return instance;
    }

    /**
     * Picks the handler for the channel named in the activity's intent; finishes the
     * activity and returns null when the channel is missing or unknown.
     */
    public static ActivityHandler createHandler(Activity activity) {
        Intent intent = activity.getIntent();
        String channel = intent.getStringExtra(XorStringCodec._se_v1("").intern());
        if (TextUtils.isEmpty(channel)) {
            activity.finish();
            return null;
        }
        // Checks run in order, so the first matching channel name decides the handler; equals on
        // the non-empty channel avoids a null receiver.
        if (channel.equals(XorStringCodec._se_v1("").intern())) {
            return new PopupActivityHandler();
        }
        if (channel.equals(XorStringCodec._se_v1("").intern())) {
            return new ServiceLauncher();
        }
        activity.finish();
        return null;
    }
}
