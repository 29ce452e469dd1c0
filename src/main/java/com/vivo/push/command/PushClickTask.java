/*
 * Serves as the base for tasks that act on notification clicks, holding a client callback and
 * offering two checks to subclasses. verifySignature checks a Base64 signature of some content
 * against a public key, but accepts everything when PushClientManager reports verification as
 * disabled. getNotificationStatus tells whether notifications are blocked for the whole app or for
 * one fixed channel, as a numeric code.
 */
package com.vivo.push.command;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.ContextTask;
import com.vivo.push.PushClientManager;
import com.vivo.push.PushCommand;
import com.vivo.push.sdk.PushMessageCallback;
import com.vivo.push.util.LogUtil;
import com.vivo.push.util.SignatureVerifier;

import java.security.PublicKey;

public abstract class PushClickTask extends ContextTask {
    /**
     * Stays null until setCallback is called; nothing in this class reads it.
     */
    protected PushMessageCallback callback;

    protected PushClickTask(PushCommand pushCommand) {
        super(pushCommand);
    }

    public final void setCallback(PushMessageCallback pushMessageCallback) {
        this.callback = pushMessageCallback;
    }

    /**
     * Returns true when verification is disabled or the signature matches. Returns false for a
     * null key, empty content, an empty signature, a mismatch, or any exception while decoding or
     * verifying. Only a mismatch is also reported through errorWithContext.
     */
    public final boolean verifySignature(PublicKey publicKey, String content, String signature) {
        String mismatchPrefix = XorStringCodec.xorTransform("").intern();
        boolean checkEnabled = PushClientManager.getInstance().isVerifyEnabled();
        String tag = XorStringCodec.xorTransform("").intern();
        if (!checkEnabled) {
            LogUtil.debug(tag, XorStringCodec.xorTransform("").intern());
            return true;
        }
        String reason;
        if (publicKey == null) {
            reason = XorStringCodec.xorTransform("").intern();
        } else if (TextUtils.isEmpty(content)) {
            reason = XorStringCodec.xorTransform("").intern();
        } else if (!TextUtils.isEmpty(signature)) {
            try {
                LogUtil.debug(tag, content.hashCode() + XorStringCodec.xorTransform("").intern() + signature);
                // The content is encoded with a fixed charset name and the signature is decoded
                // without line wrapping; malformed Base64 throws, which is caught below and turned
                // into false.
                if (SignatureVerifier.verify(content.getBytes(XorStringCodec.xorTransform("").intern()), publicKey, Base64.decode(signature, Base64.NO_WRAP))) {
                    LogUtil.debug(tag, XorStringCodec.xorTransform("").intern());
                    return true;
                }
                LogUtil.debug(tag, mismatchPrefix.concat(String.valueOf(content)));
                LogUtil.errorWithContext(this.context, mismatchPrefix.concat(String.valueOf(content)));
                return false;
            } catch (Exception e) {
                e.printStackTrace();
                reason = XorStringCodec.xorTransform("").intern();
            }
        } else {
            reason = XorStringCodec.xorTransform("").intern();
        }
        LogUtil.debug(tag, reason);
        return false;
    }

    /**
     * Returns 2104 if notifications are off for the whole app, 2121 if the fixed channel exists
     * but is switched off, and 0 otherwise, including when the manager is null.
     */
    public final int getNotificationStatus() {
        String serviceName = XorStringCodec.xorTransform("").intern();
        NotificationManager notificationManager = (NotificationManager) this.context.getSystemService(serviceName);
        if (notificationManager != null && !notificationManager.areNotificationsEnabled()) {
            return 2104;
        }
        // Channels exist only from Android O onward; a channel that is not found counts as
        // enabled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && notificationManager != null) {
            try {
                NotificationChannel notificationChannel = notificationManager.getNotificationChannel(XorStringCodec.xorTransform("").intern());
                // Importance 0 means the channel was switched off
                if (notificationChannel != null && notificationChannel.getImportance() == NotificationManager.IMPORTANCE_NONE) {
                    return 2121;
                }
            } catch (Exception e) {
                LogUtil.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            }
        }
        return 0;
    }
}
