/*
 * Gives callers one argument list for registerReceiver on every API level, adding the export flag
 * only where the platform accepts it.
 */
package cn.jpush.android.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;

// Registers a receiver for the app's own broadcasts (not exported on Android 13 and later).
public class ReceiverRegistrar {
    public static Intent registerReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter, String permission, Handler handler) {
        // Context.RECEIVER_NOT_EXPORTED and the five-argument overload exist only from API 33,
        // hence the version check; older versions use the four-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return context.registerReceiver(receiver, filter, permission, handler, Context.RECEIVER_NOT_EXPORTED);
        }
        return context.registerReceiver(receiver, filter, permission, handler);
    }
}
