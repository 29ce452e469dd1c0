/*
 * Sends location-related broadcasts to the app's configured message receiver class. sendAction and
 * sendLocation log their input and both go through sendBroadcast. sendBroadcast looks up the
 * receiver class name, builds an explicit Intent with the source and both coordinates as extras,
 * and passes it to IntentDispatcher.
 */
package cn.jpush.android.location2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.IntentDispatcher;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;

public class BroadcastSender {
    public static void sendAction(Context context, String source) {
        Logger.dd(
                XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern()
                        + source
        );
        // No fix goes with a bare action, so both coordinates are sent as 0.
        sendBroadcast(context, XorStringCodec._se_v1("").intern(), source, 0, 0);
    }

    public static void sendLocation(Context context, String source, double latitude, double longitude) {
        Logger.dd(
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern() +
                source +
                XorStringCodec._se_v1("").intern() +
                latitude +
                XorStringCodec._se_v1("").intern() +
                longitude
        );
        sendBroadcast(context, XorStringCodec._se_v1("").intern(), source, latitude, longitude);
    }

    public static void sendBroadcast(Context context, String action, String source, double latitude, double longitude) {
        final String TAG = XorStringCodec._se_v1("").intern();

        // A null context returns quietly and nothing is sent.
        if (context == null) {
            return;
        }
        try {
            // The receiver class name must be loadable by Class.forName. A class that cannot be
            // found throws, which is caught below and logged as a warning.
            String messageReceiverClass = JPushConstants.getMessageReceiverClass(context);
            if (!TextUtils.isEmpty(messageReceiverClass)) {
                Intent msgIntent = new Intent(context, Class.forName(messageReceiverClass));
                msgIntent.setAction(action);
                msgIntent.putExtra("", source);
                msgIntent.putExtra("", latitude);
                msgIntent.putExtra("", longitude);
                IntentDispatcher.dispatch(context, msgIntent);
            } else {
                Logger.d(
                    TAG,
                    ""
                );
            }
        } catch (Throwable e) {
            // Any failure in lookup, intent building or dispatch is logged here and never reaches
            // the caller.
            Logger.ww(TAG, "" + e);
        }
    }
}
