/*
 * Builds an intent with the given action carrying the platform, the result code and the content.
 * It points the intent at the app's configured receiver class when one exists, then hands it to
 * IntentDispatcher along with the app's receiver instance.
 */
package cn.jpush.android.ups;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.IntentDispatcher;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;

// Answers of the unified-push calls (register, unregister, turn on/off) handed to the app's receiver.
public class UPSPushHelper {

    public static void upsCallBack(Context context, int platform, String action, int code, String content) {
        String tag = XorStringCodec._se_v1("").intern();
        // A null context ends the call silently, and nothing is sent.
        if (context == null) {
            return;
        }
        try {
            Intent intent = new Intent();
            String receiverClass = JPushConstants.getMessageReceiverClass(context);
            // With no receiver class configured, the intent has only its action and no explicit
            // component.
            if (!TextUtils.isEmpty(receiverClass)) {
                intent.setClassName(context, receiverClass);
            }
            intent.setAction(action);
            intent.putExtra(XorStringCodec._se_v1("").intern(), platform);
            intent.putExtra(XorStringCodec._se_v1("").intern(), code);
            intent.putExtra(XorStringCodec._se_v1("").intern(), content);
            IntentDispatcher.dispatchToReceiver(JPushConstants.getPushMessageReceiver(context), context, intent);
        } catch (Throwable t) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
        }
    }
}
