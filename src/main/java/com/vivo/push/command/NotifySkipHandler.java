/*
 * Handles a click on a pushed notification by turning the command's item into a message and acting
 * on it. This happens only when the command's payload equals this app's package name. In that case
 * it cancels the app's notifications, sends an extras command (code 1030) reporting the click, and
 * switches on the message's skip type. Type 1 opens the app through LaunchAppRunnable on a new
 * thread, type 2 opens a URI, type 3 does nothing more, and type 4 starts an intent parsed from a
 * URI and kept inside this package. Types 1 to 3 then queue ClickCallbackTask. Type 4 queues it
 * unless its package or export checks reject the intent, and unknown types only log.
 */
package com.vivo.push.command;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.vivo.push.PushClientManager;
import com.vivo.push.PushCommand;
import com.vivo.push.TaskExecutor;
import com.vivo.push.message.ExtrasCommand;
import com.vivo.push.message.NotificationMessageCommand;
import com.vivo.push.model.InsideNotificationItem;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.util.AppInfoUtil;
import com.vivo.push.util.LogUtil;
import com.vivo.push.util.NotifyAdapterUtil;
import com.vivo.push.util.NotifyMessageConverter;

import java.util.HashMap;
import java.util.Map;

final class NotifySkipHandler extends PushClickTask {
    NotifySkipHandler(PushCommand pushCommand) {
        super(pushCommand);
    }

    /**
     * Runs ClickCallbackTask through TaskExecutor.executeAsync, passing this handler and the
     * message, so the callback is not run inline here.
     */
    private void postMessage(UPSNotificationMessage uPSNotificationMessage) {
        TaskExecutor.executeAsync(new ClickCallbackTask(this, uPSNotificationMessage));
    }

    /**
     * Puts each entry as a string extra and returns the same intent. A null map leaves the intent
     * unchanged, entries with a null key are skipped, null values are still put, and a key already
     * present is overwritten.
     */
    static Intent putExtras(Intent intent, Map<String, String> map) {
        if (!(map == null || map.entrySet() == null)) {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (!(entry == null || entry.getKey() == null)) {
                    intent.putExtra(entry.getKey(), entry.getValue());
                }
            }
        }
        return intent;
    }

    @Override
    protected final void onExecute(PushCommand pushCommand) {
        NotificationMessageCommand notificationMessageCommand = (NotificationMessageCommand) pushCommand;
        InsideNotificationItem item = notificationMessageCommand.getItem();
        String tag = XorStringCodec.xorTransform("").intern();
        // A missing item stops everything before any notification is cancelled or any report is
        // sent.
        if (item == null) {
            LogUtil.debug(tag, XorStringCodec.xorTransform("").intern());
            return;
        }
        UPSNotificationMessage message = NotifyMessageConverter.convert(item);
        String payload = notificationMessageCommand.getPayload();
        // A null payload or any other package name gives false, and control falls straight to the
        // error log at the end of the method.
        boolean forThisApp = this.context.getPackageName().equals(payload);
        if (forThisApp) {
            NotifyAdapterUtil.cancelNotify(this.context);
        }
        if (forThisApp) {
            ExtrasCommand extrasCommand = new ExtrasCommand(1030L);
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            String msgId = String.valueOf(notificationMessageCommand.getMsgId());
            hashMap.put(XorStringCodec.xorTransform("").intern(), msgId);
            payload = this.context.getPackageName();
            hashMap.put(XorStringCodec.xorTransform("").intern(), payload);
            String appInfo = AppInfoUtil.getAppId(this.context, this.context.getPackageName());
            // The app id is added only when non-empty, so the report carries three or four
            // entries.
            if (!TextUtils.isEmpty(appInfo)) {
                hashMap.put(XorStringCodec.xorTransform("").intern(), appInfo);
            }
            extrasCommand.setExtras(hashMap);
            // The report goes out before the skip type is checked, so it is sent even for types
            // the switch rejects.
            PushClientManager.getInstance().sendCommand(extrasCommand);
            LogUtil.debug(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(message.getSkipType()).append(XorStringCodec.xorTransform("").intern()).toString());
            switch (message.getSkipType()) {
                case 1: {
                    // Bring the app to the front on a background thread
                    Context context = this.context;
                    Map<String, String> params = message.getParams();
                    // The launch runs on a separate thread, and the callback below is queued
                    // without waiting for it.
                    new Thread(new LaunchAppRunnable(this, context, params)).start();
                    postMessage(message);
                    return;
                }
                case 2: {
                    String skipContent = message.getSkipContent();
                    String errorMessage = null;
                    // Only content starting with one of two fixed prefixes is opened; anything
                    // else is logged as an error, and the callback is still posted.
                    if (skipContent.startsWith(XorStringCodec.xorTransform("").intern()) || skipContent.startsWith(XorStringCodec.xorTransform("").intern())) {
                        Uri uri = Uri.parse(skipContent);
                        Intent intent = new Intent(XorStringCodec.xorTransform("").intern(), uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        putExtras(intent, message.getParams());
                        try {
                            this.context.startActivity(intent);
                        } catch (Exception e) {
                            errorMessage = XorStringCodec.xorTransform("").intern().concat(String.valueOf(uri));
                        }
                    } else {
                        errorMessage = XorStringCodec.xorTransform("").intern();
                    }
                    if (errorMessage != null) {
                        LogUtil.error(tag, errorMessage);
                    }
                    postMessage(message);
                    return;
                }
                case 3:
                    postMessage(message);
                    return;
                case 4: {
                    String skipContent = message.getSkipContent();
                    try {
                        // The content is parsed as an intent-scheme URI; a parse error is caught
                        // below and logged with the raw content.
                        Intent parseUri = Intent.parseUri(skipContent, Intent.URI_INTENT_SCHEME);
                        String packageName = parseUri.getPackage();
                        // Only intents that target this app may be started
                        if (!TextUtils.isEmpty(packageName) && !this.context.getPackageName().equals(packageName)) {
                            LogUtil.error(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.context.getPackageName()).append(XorStringCodec.xorTransform("").intern()).append(parseUri.getPackage()).toString());
                            return;
                        }
                        // A second check covers an explicit component, because an empty package
                        // passes the first check. For example, an intent with no package but a
                        // component in another app is rejected at the next check.
                        if (parseUri.getComponent() != null) {
                            packageName = parseUri.getComponent().getPackageName();
                        } else {
                            packageName = null;
                        }
                        if (!TextUtils.isEmpty(packageName) && !this.context.getPackageName().equals(packageName)) {
                            LogUtil.error(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(this.context.getPackageName()).append(XorStringCodec.xorTransform("").intern()).append(parseUri.getPackage()).toString());
                            return;
                        }
                        // Clearing the selector and pinning the package makes resolution consider
                        // only this app's activities.
                        parseUri.setSelector(null);
                        parseUri.setPackage(this.context.getPackageName());
                        parseUri.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        putExtras(parseUri, message.getParams());
                        // A null result, where nothing resolves, still attempts the start; the
                        // resulting exception is caught and the callback posted. A resolved
                        // activity that is not exported is rejected without any callback.
                        ActivityInfo resolveActivityInfo = parseUri.resolveActivityInfo(this.context.getPackageManager(), PackageManager.MATCH_DEFAULT_ONLY);
                        if (resolveActivityInfo == null || resolveActivityInfo.exported) {
                            this.context.startActivity(parseUri);
                        } else {
                            LogUtil.error(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(resolveActivityInfo.toString()).toString());
                            return;
                        }
                    } catch (Exception e) {
                        LogUtil.error(tag, XorStringCodec.xorTransform("").intern().concat(String.valueOf(skipContent)), e);
                    }
                    postMessage(message);
                    return;
                }
                // An unknown skip type is logged and returns without a callback, although the
                // click report was already sent.
                default:
                    LogUtil.error(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(message.getSkipType()).toString());
                    return;
            }
        }
        // Reached only when the payload did not match this package.
        LogUtil.error(tag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(message).append(XorStringCodec.xorTransform("").intern()).append(forThisApp).toString());
    }
}
