/*
 * Implements HandlerCallback for the tests by turning every callback into an entry of calls and
 * keeping the argument itself in values at the same index. Tests can then compare either the text
 * or the exact object passed. The Context argument is ignored throughout.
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

import java.util.ArrayList;
import java.util.List;

// The host app's callback in the tests: it records each call as "name:value".
public class RecordingCallback implements HandlerCallback {
    /**
     * Built by string concatenation, so a blank value reads "name:" (as in "onMessage:") and a
     * null one "name:null".
     */
    public final List<String> calls = new ArrayList<>();
    /**
     * Parallel to calls: the assertSame checks in the result-handler tests read index 0 here.
     */
    public final List<Object> values = new ArrayList<>();

    /**
     * Both lists grow together, so index i in each refers to the same call.
     */
    private void record(String name, Object value) {
        calls.add(name + ":" + value);
        values.add(value);
    }

    @Override public void onMessage(Context context, String message) { record("onMessage", message); }
    @Override public void onThroughMessage(Context context, String message) { record("onThroughMessage", message); }
    /**
     * Records only the report argument, not the message.
     */
    @Override public void onThroughMessageWithReport(Context context, String message, String report) { record("onThroughMessageWithReport", report); }
    /**
     * Records the intent's action, so an intent with the blank action gives "onRawIntent:".
     */
    @Override public void onRawIntent(Context context, Intent intent) { record("onRawIntent", intent.getAction()); }
    /**
     * Records the title only, so the click test can match "onNotificationMessage:Sale".
     */
    @Override public void onNotificationMessage(Context context, MzPushMessage message) { record("onNotificationMessage", message.getTitle()); }
    @Override public void onUpdateNotificationBuilder(PushNotificationBuilder builder) { record("onUpdateNotificationBuilder", builder); }
    @Override public void onPushIdReceived(Context context, String pushId) { record("onPushIdReceived", pushId); }
    @Override public void onSwitchState(Context context, boolean on) { record("onSwitchState", on); }
    @Override public void onPushStatus(Context context, PushSwitchStatus status) { record("onPushStatus", status); }
    @Override public void onRegisterStatus(Context context, RegisterStatus status) { record("onRegisterStatus", status); }
    @Override public void onUnRegisterStatus(Context context, UnRegisterStatus status) { record("onUnRegisterStatus", status); }
    @Override public void onSubTagsStatus(Context context, SubTagsStatus status) { record("onSubTagsStatus", status); }
    @Override public void onSubAliasStatus(Context context, SubAliasStatus status) { record("onSubAliasStatus", status); }
}
