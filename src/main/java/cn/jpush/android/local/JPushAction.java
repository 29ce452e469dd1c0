package cn.jpush.android.local;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import java.util.Set;

// The command router of this part as the public entry, the host components and the core see it:
// named commands, server answers, the app's receiver callbacks, notification clicks and the
// pages of the host activities. The subclass answers what it handles.
public abstract class JPushAction {

    public ProxyActivityAction getPushActivity(Context context) {
        return null;
    }

    public ProxyActivityAction getPopWinActivity(Context context) {
        return null;
    }

    public Object beforLogin(Context context, String appKey, int sdkVersion, String channel) {
        return null;
    }

    public void setAliasAndTags(Context context, String cmd, Set<String> params, CallBackParams cb) {
    }

    public String getSdkVersion(String s) {
        return null;
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onMultiAction(Context context, Intent intent) {
    }

    public void onInAppMessageClick(Context context, NotificationMessage message) {
    }

    public void onInAppMessageShow(Context context, NotificationMessage message) {
    }

    public void onTagAliasResponse(Context context, long sequence, int code, Intent data) {
    }

    public void onJPushMessageReceive(Context context, String sdkVersion, String appKey, Bundle bundle) {
    }

    public void onJPushMessageReceive(Context context, JPushMessageReceiver receiver, Intent data) {
    }

    // A named command with its argument (a Bundle, or a JPushResponse for a server answer).
    public Object handleAction(Context context, String name, Object arg) {
        return null;
    }

    public Object getDataByCmd(Context context, int cmd) {
        return null;
    }

    public void handleNotificationIntent(Context context, Intent intent) {
    }

    public void onActivityLifeCallback(Activity activity, String lifecycle) {
    }
}
