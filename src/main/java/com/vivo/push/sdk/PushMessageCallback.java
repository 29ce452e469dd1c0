package com.vivo.push.sdk;

import android.content.Context;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;

import java.util.List;

/** What the host app is told of; the host hands one in (PushClientManager.initialize). */
public interface PushMessageCallback {
    /** @return true when the app shows the notification itself */
    boolean onNotificationMessageArrived(Context context, UPSNotificationMessage message);

    void onNotificationMessageClicked(Context context, UPSNotificationMessage message);

    void onTransmissionMessage(Context context, UnvarnishedMessage message);

    void onAliasResult(Context context, int code, List<String> succeeded, List<String> failed, String requestId);

    void onTagResult(Context context, int code, List<String> succeeded, List<String> failed, String requestId);

    /** @return whether pictures may be fetched over the network */
    boolean isAllowNet(Context context);
}
