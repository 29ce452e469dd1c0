/*
 * Callback the host app implements to receive what the push handlers deliver: message payloads,
 * notification events, the push id, the switch state, and the outcomes of register, unregister,
 * switch, tag and alias requests. PushCore passes the single instance given to setHandlerCallback
 * into every handler it builds, so a new callback takes effect only once that call rebuilds the
 * chain.
 */
package com.meizu.cloud.pushsdk.handler;

import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;

// The host app's callback: the host hands one in (PushCore.setHandlerCallback).
public interface HandlerCallback {
    void onMessage(Context context, String message);

    void onThroughMessage(Context context, String message);

    void onThroughMessageWithReport(Context context, String message, String report);

    void onRawIntent(Context context, Intent intent);

    void onNotificationMessage(Context context, MzPushMessage message);

    void onUpdateNotificationBuilder(PushNotificationBuilder builder);

    void onPushIdReceived(Context context, String pushId);

    void onSwitchState(Context context, boolean on);

    void onPushStatus(Context context, PushSwitchStatus status);

    void onRegisterStatus(Context context, RegisterStatus status);

    void onUnRegisterStatus(Context context, UnRegisterStatus status);

    void onSubTagsStatus(Context context, SubTagsStatus status);

    void onSubAliasStatus(Context context, SubAliasStatus status);
}
