/*
 * On API 33 and above, passes the exported choice as RECEIVER_EXPORTED or RECEIVER_NOT_EXPORTED;
 * below that, calls the older four-argument registerReceiver, and the exported argument has no
 * effect.
 */
package cn.jiguang.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

// Registers a receiver with the export flag that Android 13+ requires.
public class ConfigLoader {
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter,
                                          String permission, Handler handler, boolean exported) {
        if (Build.VERSION.SDK_INT >= 33) {
            return context.registerReceiver(receiver, filter, permission, handler,
                    exported ? Context.RECEIVER_EXPORTED : Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter, permission, handler);
    }
}
