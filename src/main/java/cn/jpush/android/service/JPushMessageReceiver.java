package cn.jpush.android.service;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationCustomButton;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.local.JPushConstants;

// Base of the app's message receiver: the app declares a subclass and overrides the callbacks it wants.
public abstract class JPushMessageReceiver extends BroadcastReceiver {

    // What is sent to the app's receiver goes to the router, which calls the callback below that fits it.
    @Override
    public void onReceive(Context context, Intent intent) {
        JPushConstants.getPushAction().onJPushMessageReceive(context, this, intent);
    }

    public void onMessage(Context context, CustomMessage message) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageUnShow(Context context, NotificationMessage message) {
    }

    public void onInAppMessageShow(Context context, NotificationMessage message) {
    }

    public void onInAppMessageClick(Context context, NotificationMessage message) {
    }

    public void onMultiActionClicked(Context context, Intent intent) {
    }

    public void onNotifyButtonClick(Context context, NotificationCustomButton button) {
    }

    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
    }

    // The answer to a tag, alias, property or mobile-number call of the newer form (its sequence, code and values).
    public void onTagAliasResult(Context context, JPushMessage message) {
    }

    // The app's own notification for a message; null lets the default one be built.
    public Notification getNotification(Context context, NotificationMessage message) {
        return null;
    }

    // Whether a notification is shown while the app is in the given state; shown by default.
    public boolean isNeedShowNotification(Context context, NotificationMessage message, String runningState) {
        return true;
    }
}
