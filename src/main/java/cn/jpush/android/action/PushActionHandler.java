/*
 * Routes push-module actions and replies for this SDK layer, which extends JPushAction. The core
 * calls handleAction with an action name and an optional Bundle or JPushResponse argument. Each
 * name is sent to caching, notification, geofence, tag/alias, third-party push or in-app message
 * helpers. Server replies are routed by handleResponse and request timeouts by handleTimeout, both
 * keyed on the same command numbers. Shared state is the cached component check (enabled, set
 * together with appContext), the one-shot start guard and the static init guard, which the
 * connection-success branch triggers. Activity lifecycle events and notification clicks enter
 * through their own overrides, and the remaining overrides forward callbacks to the app's
 * receiver.
 */
package cn.jpush.android.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;
import cn.jpush.android.dispatch.ThirdPushManager;
import cn.jpush.android.receiver.NotificationClickHandler;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.location.GeofenceController;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushAction;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.local.JPushResponse;
import cn.jpush.android.local.ProxyActivityAction;
import cn.jpush.android.cache2.MessageCache;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.ups.UPSPushHelper;
import cn.jpush.android.notify.IdQueue;
import cn.jpush.android.notify.NotiScheduler;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PushActionHandler extends JPushAction {

    /**
     * These three codes are used only in handleSwitchCallback, where each one is put into either
     * the enable list or the disable list. codeFirst and codeThird are always added together.
     */
    private static int codeFirst = 1000;
    private static int codeSecond = 1001;
    private static int codeThird = 1014;

    private Context appContext;
    /**
     * Null means the component check has not run yet. isEnabled sets it together with appContext,
     * so once it holds a value appContext is non-null.
     */
    private Boolean enabled;
    /**
     * Null until startOnce first runs. It is then set to true before any start work, so later
     * calls return even if that work threw.
     */
    private Boolean started;
    /**
     * Static, so the guard in init is shared by every instance in the process.
     */
    private static boolean initialized;
    /**
     * Receives each lifecycle callback after ForegroundTracker has seen it; see
     * onActivityLifeCallback.
     */
    private cn.jpush.android.activity.ActivityTracker activityTracker = new cn.jpush.android.activity.ActivityTracker();

    @Override
    public ProxyActivityAction getPushActivity(Context context) {
        // A new page object is built on every call; nothing is cached here.
        return new cn.jpush.android.ui.PushActivityPage();
    }

    @Override
    public ProxyActivityAction getPopWinActivity(Context context) {
        return new cn.jpush.android.ui.PopWinActivityPage();
    }

    @Override
    public Object beforLogin(Context context, String appKey, int sdkVersion, String channel) {
        // The result is discarded. The call is made so the component check and appContext are
        // captured as early as possible.
        isEnabled(context);

        String TAG = XorStringCodec._se_v1("").intern();

        if (context == null) {
            Logger.e(TAG, XorStringCodec._se_v1("").intern());
            return null;
        }
        if (TextUtils.isEmpty(channel)) {
            Logger.e(TAG, XorStringCodec._se_v1("").intern());
            return null;
        }
        // The first channel constant returns ROM flags only when sdkVersion is 16 or more; a lower
        // version falls through to the final null. The second constant returns the registration id
        // without a version check.
        if (XorStringCodec._se_v1("").intern().equals(channel)) {
            if (sdkVersion >= 16) {
                return cn.jpush.android.dispatch.ThirdPushManager2.getInstance().computeRomFlags(context);
            }
        } else if (XorStringCodec._se_v1("").intern().equals(channel)) {
            return cn.jpush.android.dispatch.ThirdPushManager2.getInstance().getRegId(context);
        }
        return null;
    }


    @Override
    public void setAliasAndTags(Context context, String cmd, Set<String> params, CallBackParams cb) {
        // Tag and alias requests are not handled here; they are passed on with the caller's
        // callback parameters.
        cn.jpush.android.tagalias.TagAliasHelper.dispatchToService(context, cmd, params, cb);
    }

    @Override
    public String getSdkVersion(String s) {
        // The argument is ignored, and the build's version name is returned for any input.
        return cn.jpush.android.build.BuildInfo.versionName;
    }

    @Override
    public void onMessage(Context context, CustomMessage message) {
        cn.jpush.android.helper.AppMessageDispatcher.sendCustomMessage(context, message);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        // The four notification and in-app callbacks share one dispatcher method and differ only
        // in the event name they pass.
        cn.jpush.android.helper.AppMessageDispatcher.sendNotificationEvent(context, message, XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        cn.jpush.android.helper.AppMessageDispatcher.sendNotificationEvent(context, message, XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onMultiAction(Context context, Intent intent) {
        cn.jpush.android.helper.AppMessageDispatcher.sendNotificationButton(context, intent);
    }

    @Override
    public void onInAppMessageClick(Context context, NotificationMessage message) {
        cn.jpush.android.helper.AppMessageDispatcher.sendNotificationEvent(context, message, XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onInAppMessageShow(Context context, NotificationMessage message) {
        cn.jpush.android.helper.AppMessageDispatcher.sendNotificationEvent(context, message, XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onTagAliasResponse(Context context, long sequence, int code, Intent data) {
        // The application context is passed on so the manager keeps no reference to a short-lived
        // Activity context.
        cn.jpush.android.tagalias.TagAliasManager.getInstance().onResponse(context.getApplicationContext(), sequence, code, data);
    }

    @Override
    public void onJPushMessageReceive(Context context, String sdkVersion, String appKey, Bundle bundle) {
        // A null bundle is ignored. Any failure while converting or delivering is swallowed, so
        // the caller never sees it.
        if (bundle == null) return;
        try {
            Intent intent = cn.jpush.android.receiver.ActionUtil.intentFromBundle(bundle);
            // The receiver is looked up from the app's configuration on each call rather than
            // passed in, unlike the overload below.
            cn.jpush.android.helper.AppMessageDispatcher.getInstance().deliverToReceiver(context, JPushConstants.getPushMessageReceiver(context), intent);
        } catch (Throwable throwable) {

        }
    }

    @Override
    public void onJPushMessageReceive(Context context, JPushMessageReceiver receiver, Intent data) {
        cn.jpush.android.helper.AppMessageDispatcher.getInstance().deliverToReceiver(context, receiver, data);
    }

    @Override
    public Object handleAction(Context context, String name, Object arg) {
        // These names are decoded once per call. action_response is used both as an action name
        // and, in the connection-result branch, as the bundle key for the error text.
        final String action_response = XorStringCodec._se_v1("").intern();
        final String action_upspush_isyregister = XorStringCodec._se_v1("").intern();
        final String action_upspush_asyregister = XorStringCodec._se_v1("").intern();
        final String msg_action_result_code = XorStringCodec._se_v1("").intern();
        final String msg_action_bundle_error = XorStringCodec._se_v1("").intern();
        final String msg_foreground_state = XorStringCodec._se_v1("").intern();
        final String msg_third_push_data = XorStringCodec._se_v1("").intern();
        final String msg_cache_value = XorStringCodec._se_v1("").intern();
        final String msg_not_always_callback_error = XorStringCodec._se_v1("").intern();
        final String tag_action = XorStringCodec._se_v1("").intern();
        Logger.d(tag_action, XorStringCodec._se_v1("").intern() + name);
        try {
            // When the component check fails, every action is dropped here, before statistics are
            // reported or a context fallback is applied.
            if (!this.isEnabled(context)) {
                Logger.ke(tag_action, msg_not_always_callback_error + name);
                return null;
            }

            // The fallback is non-null because isEnabled returned true only after appContext was
            // set.
            context = context != null ? context : this.appContext;
            if (TextUtils.isEmpty(name)) {
                Logger.w(tag_action, XorStringCodec._se_v1("").intern());
                return null;
            }

            // An event is reported for every name that gets past the checks above, including names
            // that match no branch.
            cn.jpush.android.stat.ApiStatReporter.getInstance().reportEvent(context, name);

            Bundle bundle = null;
            // Any other argument type leaves bundle null. The response branch reads arg directly
            // because a JPushResponse is not a Bundle.
            if (arg instanceof Bundle) {
                bundle = (Bundle) arg;
            }

            final String msg_state_check = XorStringCodec._se_v1("").intern();
            final String key_int_value = XorStringCodec._se_v1("").intern();
            final String key_enable = XorStringCodec._se_v1("").intern();
            final String key_string_value = XorStringCodec._se_v1("").intern();
            final String upsPushPreReportHandle = XorStringCodec._se_v1("").intern();
            final String key_push_platform = XorStringCodec._se_v1("").intern();

            if (name.equals(XorStringCodec._se_v1("").intern())) {
                this.startOnce(context);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                // If checkWarning reports a problem, receiver code 2006 is sent with status 1 and
                // nothing is stored. Otherwise 0 is stored and the core event is sent with
                // argument 1. The next branch mirrors this, storing 1 and sending argument 0.
                if (cn.jpush.android.cache.PrefsCache.checkWarning(context, 0)) {
                    cn.jpush.android.notify.NotificationUtils.sendReceiverMessage(context, 2006, 1, msg_state_check);
                    return null;
                }
                cn.jpush.android.cache.PrefsCache.saveInt(context, 0);
                JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 1, null, null);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (cn.jpush.android.cache.PrefsCache.checkWarning(context, 0)) {
                    cn.jpush.android.notify.NotificationUtils.sendReceiverMessage(context, 2007, 1, msg_state_check);
                    return null;
                } else {
                    Logger.dd(tag_action, XorStringCodec._se_v1("").intern());
                    // Success is reported to the receiver as code 2007 with status 0 before the
                    // new state is stored and the core is told.
                    cn.jpush.android.notify.NotificationUtils.sendReceiverMessage(context, 2007, 0, XorStringCodec._se_v1("").intern());
                    cn.jpush.android.cache.PrefsCache.saveInt(context, 1);
                    JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 0, null, null);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                // The caller's bundle, possibly null, is forwarded unchanged to the core with
                // event code 106.
                JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 106, null, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.notify.NotificationUtils.cancelAll(context);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.cache.PrefsCache.saveFlagC(context, false);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    // -1 marks a missing value, so an interval is applied only when the bundle
                    // actually carries one.
                    long requestId = bundle.getLong(XorStringCodec._se_v1("").intern(), -1L);
                    if (requestId != -1L) {
                        GeofenceController.getInstance().setInterval(requestId);
                        return null;
                    } else {
                        return null;
                    }
                } else {
                    return null;
                }
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                handleCacheFlag(context, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.tagalias.TagAliasHelper.handleTagAliasAction(context, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                handleCacheFlagTrue(context, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                handleCacheString(context, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    // A missing key gives -1, and zero is also ignored. For example, a value of 5
                    // sets the maximum to 5 and a value of 0 leaves it unchanged.
                    int params_int = bundle.getInt(key_int_value, -1);
                    if (params_int > 0) {
                        GeofenceController.getInstance().setMaxCount(params_int);
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    // When the key is missing the flag defaults to true, so the geofence
                    // controller is started. Only an explicit false stops it.
                    boolean flag = bundle.getBoolean(key_enable, true);
                    cn.jpush.android.cache.PrefsCache.saveFlagE(context, flag);
                    if (!flag) {
                        Logger.dd(tag_action, XorStringCodec._se_v1("").intern());
                        GeofenceController.getInstance().stop();
                    } else {
                        Logger.dd(tag_action, XorStringCodec._se_v1("").intern());
                        GeofenceController.getInstance().start();
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    // This flag defaults to false when the key is absent, the opposite of the flag
                    // in the previous branch.
                    cn.jpush.android.cache.PrefsCache.saveFlagH(context, bundle.getBoolean(key_enable, false));
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern()) || name.equals(XorStringCodec._se_v1("").intern())
                    || name.equals(XorStringCodec._se_v1("").intern()) || name.equals(XorStringCodec._se_v1("").intern())) {
                // All four switch actions share one handler, which uses the action name to pick
                // which stored flag to update.
                if (bundle != null) {
                    handleSwitchCallback(context, bundle, name);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    boolean enable = bundle.getBoolean(key_enable, true);
                    boolean isEnabled = cn.jpush.android.build.BuildInfo.isAvailable();

                    String thirdPkg = cn.jpush.android.receiver.ActionUtil.getCurrentProcessName(context);
                    // The comparison only changes the log line: outside the main process the build
                    // availability is logged as well.
                    boolean isSameCtx = context.getPackageName().equals(thirdPkg);

                    final String msg_third_enable = XorStringCodec._se_v1("").intern();
                    Logger.dd(tag_action, !isSameCtx
                            ? (msg_third_enable + enable + XorStringCodec._se_v1("").intern() + isEnabled)
                            : (msg_third_enable + enable));

                    try {
                        // The static flag is updated before dispatch, so the manager code called
                        // below already sees the new value.
                        JPushConstants.THIRD_ENABLE = enable;
                    } catch (Throwable throwable) {
                    }

                    if (enable) {
                        // Enabling goes through handleEvent and disabling through runService; both
                        // receive the same name and bundle.
                        cn.jpush.android.dispatch.ThirdPushManager2.getInstance().handleEvent(context, name, bundle);
                    } else {
                        cn.jpush.android.dispatch.ThirdPushManager2.getInstance().runService(context, name, bundle);
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    String value = bundle.getString(key_string_value);
                    if (!TextUtils.isEmpty(value)) {
                        GeofenceController.getInstance().removeFence(value);
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    // getInt returns 0 when the key is missing, so an absent count stores and
                    // shows a badge of 0.
                    int badgeNum = bundle.getInt(key_int_value);
                    // The count is persisted before the badge is redrawn, so the stored value
                    // matches what is shown.
                    Sp.set(context, Key.BadgeCurNum().set(badgeNum));
                    cn.jpush.android.notify.NotificationUtils.updateBadge(context, badgeNum, null);
                }
                return null;
            } else if (name.equals(action_response)) {
                // This branch ignores bundle; a response that is not a JPushResponse is dropped
                // without a log.
                if (arg instanceof JPushResponse) {
                    JPushResponse response = (JPushResponse) arg;
                    handleResponse(context, response);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    // Missing values default to -1. A cmd of -1 matches no case in handleTimeout,
                    // so nothing happens.
                    int cmd = bundle.getInt(XorStringCodec._se_v1("").intern(), -1);
                    long rid = bundle.getLong(XorStringCodec._se_v1("").intern(), -1L);
                    handleTimeout(context, cmd, rid);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.tagalias.TagAliasHelper.handleTagAliasAction(context, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    // getSerializable returns null when the key is absent, and that null is passed
                    // straight to the scheduler.
                    JPushLocalNotification localNotification = (JPushLocalNotification) bundle.getSerializable(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.notifycache.NotificationScheduler.getInstance(context).addNotification(context, localNotification);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    // getLong returns 0 when the key is missing, so the removal targets id 0.
                    long remove_notification_id = bundle.getLong(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.notifycache.NotificationScheduler.getInstance(context).removeNotification(context, remove_notification_id);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.notifycache.NotificationScheduler.getInstance(context).clearAllNotifications(context);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                // While push is stopped, injected messages are discarded before the bundle is even
                // read.
                if (cn.jpush.android.cache.PrefsCache.isPushStopped(context)) {
                    Logger.dd(tag_action, XorStringCodec._se_v1("").intern());
                    return null;
                }
                if (bundle != null) {
                    String msgStr = bundle.getString(XorStringCodec._se_v1("").intern());
                    if (!TextUtils.isEmpty(msgStr)) {
                        // The message is parsed with this app's package name and app key and a
                        // zero value for the last argument. It must also go through parse(context)
                        // before processMessage can use it.
                        cn.jpush.android.data.PushMessage message = cn.jpush.android.data.PushMessage.parseMessage(msgStr, context.getPackageName(), JCoreHelper.getAppKey(context), 0L);
                        if (message != null) {
                            message.parse(context);
                            cn.jpush.android.notify.NotificationUtils.processMessage(context, message);
                        }
                    } else {
                        Logger.d(tag_action, XorStringCodec._se_v1("").intern());
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    int keyIndex = bundle.getInt(XorStringCodec._se_v1("").intern(), -1);
                    String value = bundle.getString(XorStringCodec._se_v1("").intern());
                    Logger.d(tag_action, msg_cache_value + keyIndex + XorStringCodec._se_v1("").intern() + value);
                    // Both conditions must hold. For example, index 3 with value "x" is saved
                    // under the string key "3", while index -1 (missing) or an empty value saves
                    // nothing.
                    if (keyIndex >= 0 && !TextUtils.isEmpty(value)) {
                        cn.jpush.android.cache.PrefsCache.saveString(context, "" + keyIndex, value);
                    }
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    cn.jpush.android.dispatch.ThirdPushManager2.getInstance().onNotifyBundle(context, bundle);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                String appKey = bundle.getString(XorStringCodec._se_v1("").intern());
                String title = bundle.getString(XorStringCodec._se_v1("").intern());
                String mp = bundle.getString(XorStringCodec._se_v1("").intern());
                byte reserved1 = bundle.getByte(XorStringCodec._se_v1("").intern());

                Logger.d(tag_action, msg_third_push_data + appKey
                        + XorStringCodec._se_v1("").intern() + title + XorStringCodec._se_v1("").intern()
                        + mp + XorStringCodec._se_v1("").intern() + reserved1);

                // Without this payload there is nothing to handle, so the other fields are only
                // logged.
                if (TextUtils.isEmpty(mp)) {
                    return null;
                }
                // Empty fields are filled before the hand-off: appKey becomes the package name and
                // title becomes the app key. Type 2 and a zero value are then passed together with
                // the raw byte.
                appKey = TextUtils.isEmpty(appKey) ? context.getPackageName() : appKey;
                title = TextUtils.isEmpty(title) ? JCoreHelper.getAppKey(context) : title;
                cn.jpush.android.data.MessageHandler.handleMessage(context, 2, mp, appKey, title, 0L, reserved1);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    boolean isForeground = bundle.getBoolean(XorStringCodec._se_v1("").intern());
                    // -1 means no state has been recorded yet. Only the first report that arrives
                    // as foreground starts the geofence controller from that unknown state.
                    if (JPushConstants.isForeGround == -1 && isForeground) {
                        Logger.d(tag_action, XorStringCodec._se_v1("").intern());
                        GeofenceController.getInstance().start();
                    }
                    // 0 means foreground, 1 means background
                    JPushConstants.isForeGround = isForeground ? 0 : 1;
                    Logger.d(tag_action, msg_foreground_state + JPushConstants.isForeGround);
                    if (isForeground) {
                        // The notification setting is refreshed with mode 1 on every foreground
                        // report, not just the first one.
                        cn.jpush.android.notify.NotificationUtils.updateNotificationSetting(context, 1, false);
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                boolean isClosed = cn.jpush.android.cache.PrefsCache.isPushStopped(context);
                // Code 2003 answers a status query: 1 with one message while push is stopped, 0
                // with the other while it runs.
                cn.jpush.android.notify.NotificationUtils.sendReceiverMessage(context, 2003, isClosed ? 1 : 0,
                        isClosed ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern());
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                boolean isLinked = JPushConstants.isTcpConnected();
                // Code 2004 reports the link state, with 0 when the TCP connection is up and 1
                // when it is down.
                cn.jpush.android.notify.NotificationUtils.sendReceiverMessage(context, 2004, isLinked ? 0 : 1,
                        isLinked ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern());
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                // Code 2005 carries the current registration id as its message text.
                cn.jpush.android.notify.NotificationUtils.sendReceiverMessage(context, 2005, 0, JCoreHelper.getRegistrationID(context));
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.dispatch.ThirdPushManager2.getInstance().refreshRegistration(context, bundle);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    final String upsPushReportHandle = XorStringCodec._se_v1("").intern();
                    try {
                        // getInt returns 0 for missing keys, so a bundle without a code is handled
                        // like result code 0.
                        int errorCode = bundle.getInt(XorStringCodec._se_v1("").intern());
                        int alter = bundle.getInt(XorStringCodec._se_v1("").intern());
                        String error = bundle.getString(action_response);
                        Logger.d(tag_action, msg_action_result_code + errorCode + XorStringCodec._se_v1("").intern() + alter
                                + XorStringCodec._se_v1("").intern() + error);
                        // Only -1, 0, 1, 2000, 2001 and 2002 go on to the general path. Code 19
                        // reschedules upcoming local notifications, 35 sends receiver code 2009,
                        // 2011 forwards code, extra value and text, and any other code is dropped.
                        if (errorCode != -1 && errorCode != 0 && errorCode != 1 && errorCode != 2000
                                && errorCode != 2001 && errorCode != 2002) {
                            if (errorCode == 19) {
                                cn.jpush.android.notifycache.NotificationScheduler.getInstance(context).rescheduleUpcoming(context);
                                return null;
                            }
                            if (errorCode == 35) {
                                cn.jpush.android.notify.NotificationUtils.sendReceiverMessage(context, 2009, 0, "");
                                return null;
                            }
                            if (errorCode == 2011) {
                                cn.jpush.android.notify.NotificationUtils.sendReceiverMessageWithExtras(context, errorCode, alter, error, null);
                            }
                            return null;
                        }
                        if (errorCode == 2000 || errorCode == 2001 || errorCode == 0 || errorCode == 2002) {
                            // For 2000 the flag is stored as false, the pre-report handle is
                            // called back and the method returns, so 2000 never reaches the
                            // broadcast below. For 0, 2001 and 2002 the flag is stored as true.
                            if (errorCode == 2000) {
                                Sp.set(context, Key.UPSRegister().set(false));
                                UPSPushHelper.upsCallBack(context, 0, upsPushPreReportHandle, alter, error);
                                return null;
                            } else {
                                Sp.set(context, Key.UPSRegister().set(true));
                            }
                            // Traced: 2002 always calls back and returns. 2001 calls back and
                            // returns when alter is not 1. 2001 with alter 1 skips both callbacks
                            // and goes on to the broadcast.
                            if (alter != 1 && errorCode == 2001 || errorCode == 2002) {
                                UPSPushHelper.upsCallBack(context, 0, upsPushReportHandle, alter, error);
                                return null;
                            }
                            if (errorCode == 0) {
                                UPSPushHelper.upsCallBack(context, 0, upsPushReportHandle, alter, error);
                            }
                        }
                        // Reached by -1, 1, 0 and by 2001 with alter 1. Each of these is passed to
                        // the app receiver unchanged.
                        cn.jpush.android.notify.NotificationUtils.sendReceiverMessage(context, errorCode, alter, error);
                        // Code 1 means connected: the link flag is set first, and then init runs
                        // its one-time setup. After that, third-party push is shut down,
                        // geofencing resumes, stats are flushed if due and queued tag/alias
                        // requests are resent.
                        if (errorCode == 1) {
                            JPushConstants.setTcpConnected(true);
                            init(context);
                            cn.jpush.android.dispatch.ThirdPushManager2.getInstance().shutdown(context);
                            GeofenceController.getInstance().onConnected();
                            cn.jpush.android.stat.ApiStatReporter.getInstance().reportIfDue();
                            cn.jpush.android.tagalias.PendingRequests.getInstance().resendAll(context);
                        } else if (errorCode == -1) {
                            // Code -1 means disconnected: the link flag is cleared and geofencing
                            // is told to pause its connection-dependent work.
                            JPushConstants.setTcpConnected(false);
                            GeofenceController.getInstance().onDisconnected();
                        }
                    } catch (Throwable throwable) {
                        // A malformed bundle ends only this branch, with a warning; the outer
                        // catch is not reached.
                        Logger.w(tag_action, msg_action_bundle_error + throwable.getMessage());
                        return null;
                    }
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                // This name is accepted but deliberately does nothing, so it does not fall through
                // to the default branch.
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.dispatch.ThirdPushManager2.getInstance().setRegisterBundle(context, bundle, name);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.dispatch.ThirdPushManager2.getInstance().resumePush(context, name);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.dispatch.ThirdPushManager2.getInstance().stopPush(context, name);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.dispatch.ThirdPushManager2.getInstance().clearAll(context, name);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    int status = bundle.getInt(key_string_value);
                    cn.jpush.android.dispatch.ThirdPushManager2.getInstance().clearNotification(context, status, name);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    String tag = bundle.getString(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.dispatch.ThirdPushManager2.getInstance().dispatch(context, tag, bundle, name);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    String value = bundle.getString(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.dispatch.ThirdPushManager2.getInstance().handleRegId(context, value, name);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                // Unlike its neighbours, this branch and the next pass the bundle on without a
                // null check.
                cn.jpush.android.dispatch.ThirdPushManager2.getInstance().fetchRegId(context, bundle.getString(XorStringCodec._se_v1("").intern()), name);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.dispatch.ThirdPushManager2.getInstance().restoreRomTypes(context, bundle);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    String pkgName = bundle.getString(XorStringCodec._se_v1("").intern());
                    boolean isLogin = bundle.getBoolean(XorStringCodec._se_v1("").intern());
                    try {
                        // Without a current activity, actName stays empty, so the in-app manager
                        // receives just the separator and package name, or an empty name.
                        Activity activity = cn.jpush.android.activity.ActivityTracker.getActivity(context);
                        String actName = "";
                        if (activity != null) {
                            actName = activity.getClass().getCanonicalName();
                        }
                        // After a login the package name is appended and the activity refreshed.
                        // Otherwise pending in-app messages are handled for the bare activity
                        // name.
                        if (isLogin) {
                            actName = actName + XorStringCodec._se_v1("").intern() + pkgName;
                            cn.jpush.android.inappmessage.InAppMessageManager.getInstance().refreshActivity(context, true, actName);
                        } else {
                            cn.jpush.android.inappmessage.InAppMessageManager.getInstance().handleMessages(context, actName);
                        }
                    } catch (Throwable throwable) {
                    }
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                // Scheduling is re-run with no extra argument, the same call init makes at
                // startup.
                NotiScheduler.getInstance().schedule(context, null);
                return null;
            } else if (action_upspush_asyregister.equals(name)) {
                if (bundle != null) {
                    int pushPlatform = bundle.getInt(key_push_platform);
                    // If the warning check is set, the callback carries status 1 and the method
                    // returns without storing the flag or notifying the core. Otherwise status 0
                    // is sent and processing continues.
                    if (cn.jpush.android.cache.PrefsCache.checkWarning(context, 1)) {
                        UPSPushHelper.upsCallBack(context, pushPlatform, action_upspush_asyregister, 1, JCoreHelper.getRegistrationID(context));
                        return null;
                    } else {
                        UPSPushHelper.upsCallBack(context, pushPlatform, action_upspush_asyregister, 0, JCoreHelper.getRegistrationID(context));
                    }
                }
                // With a null bundle no callback is made, but the flag is still stored and the
                // core event still sent.
                cn.jpush.android.cache.PrefsCache.saveFlagA(context, true);
                JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 1, null, null);
                return null;
            } else if (upsPushPreReportHandle.equals(name)) {
                // The pre-report handle name is accepted and ignored; that handle is only passed
                // as an argument in the connection-result branch.
                return null;
            } else if (action_upspush_isyregister.equals(name)) {
                // This mirrors the branch above but stores false and sends the core event with
                // argument 0.
                if (bundle != null) {
                    int pushPlatform = bundle.getInt(key_push_platform);
                    if (cn.jpush.android.cache.PrefsCache.checkWarning(context, 1)) {
                        UPSPushHelper.upsCallBack(context, pushPlatform, action_upspush_isyregister, 1, JCoreHelper.getRegistrationID(context));
                        return null;
                    } else {
                        UPSPushHelper.upsCallBack(context, pushPlatform, action_upspush_isyregister, 0, JCoreHelper.getRegistrationID(context));
                    }
                }
                cn.jpush.android.cache.PrefsCache.saveFlagA(context, false);
                JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 0, null, null);
                return null;

            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.inappmessage.InAppMessageManager.getInstance().dismiss(context);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    String msg_id = bundle.getString(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.inappmessage.InAppMessageManager.getInstance().handleMessagesByIds(context, msg_id);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    boolean is_open_alarm = bundle.getBoolean(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.inappmessage.InAppMessageManager.getInstance().finishShown(context, is_open_alarm);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    String msg_content = bundle.getString(XorStringCodec._se_v1("").intern());
                    if (!TextUtils.isEmpty(msg_content)) {
                        // The in-app message is built with fromJson, unlike the notification path,
                        // which uses parseMessage followed by parse(context).
                        cn.jpush.android.data.PushMessage message = cn.jpush.android.data.PushMessage.fromJson(msg_content);
                        if (message != null) {
                            cn.jpush.android.inappmessage.InAppMessageManager.getInstance().handleMessage(context, message);
                        }
                    }
                }
                return null;
            } else {
                // Unknown names get null, the same result every branch returns, so the caller
                // cannot tell them apart.
                return null;
            }

        } catch (Throwable throwable) {
            // Any throwable from a branch is logged and turned into null, so handleAction never
            // throws to the core.
            Logger.e(tag_action, XorStringCodec._se_v1("").intern() + throwable.getMessage());
            return null;
        }
    }

    @Override
    public Object getDataByCmd(Context context, int cmd) {
        int ret;
        switch (cmd) {
            case 30003:
                // 30003 always answers 2, while 30004 and 30005 are computed by SdkInfo2 at call
                // time.
                ret = 2;
                break;
            case 30004:
                ret = SdkInfo2.getSdkNameState();
                break;
            case 30005:
                ret = SdkInfo2.getSdkVersionState();
                break;
            case 30006:
                ret = JPushConstants.SDK_VERSION_CODE;
                break;
            default:
                return null;
        }
        return ret;
    }

    /**
     * Maps a timed-out command to the error path of the matching feature. Numbers without a case,
     * including the -1 default, are ignored.
     */
    private static void handleTimeout(Context context, int cmd, long rid) {
        switch (cmd) {
            case 10:
            case 28:
            case 29:
            case 38:
                int code = JPushInterface.ErrorCode.TIMEOUT;
                // The pending request is removed before its result is reported, so a reply that
                // arrives later finds no entry.
                cn.jpush.android.tagalias.TagAliasHelper.reportResult(context, cn.jpush.android.tagalias.PendingRequests.getInstance().removeRequest(rid), code, rid);
                break;
            case 27:
                // Registration timeouts go to ThirdPushManager, while every other path in this
                // class uses ThirdPushManager2.
                ThirdPushManager.getInstance().onRegisterTimeout(context, rid);
                break;
            case 26:
                cn.jpush.android.tagalias.PushStatusSync.dispatchPushStatus(context, rid, JPushInterface.ErrorCode.TIMEOUT);
                break;
            case 37:
                GeofenceController.getInstance().onFenceList(rid, JPushInterface.ErrorCode.TIMEOUT, null);
                break;
        }
    }

    /**
     * Routes a server reply by command number. Each case builds the response wrapper that its
     * handler expects and then returns.
     */
    private static void handleResponse(Context context, JPushResponse response) {
        final String msg_request_info = XorStringCodec._se_v1("").intern();
        final String tag_handle_response = XorStringCodec._se_v1("").intern();
        Logger.dd(tag_handle_response, msg_request_info + response);
        // The reply is logged before the null check, so a null reply still produces a log line.
        if (response == null) {
            return;
        }
        switch (response.getCmd()) {
            case 3:
                cn.jpush.android.protocol.RecordResponse recordResponse = new cn.jpush.android.protocol.RecordResponse(response);
                // While push is stopped, only records of type 20 are still passed to the message
                // handler; every other type is dropped.
                if (cn.jpush.android.cache.PrefsCache.isPushStopped(context)) {
                    Logger.d(tag_handle_response, "");
                    if (recordResponse.getType() != 20) {
                        return;
                    }
                }
                cn.jpush.android.data.MessageHandler.handleRawMessage(context, recordResponse);
                return;
            case 10:
            case 28:
            case 29:
            case 38:
            case 40:
                cn.jpush.android.protocol.TextResponse resp = new cn.jpush.android.protocol.TextResponse(response);
                // action type passed on for the tag/alias command
                int result;
                // The action type depends on the command: 28 gives 1, 38 gives 3, 40 gives 4, and
                // 10 or 29 give 2.
                switch (response.getCmd()) {
                    case 28:
                        result = 1;
                        break;
                    case 38:
                        result = 3;
                        break;
                    case 40:
                        result = 4;
                        break;
                    default:
                        result = 2;
                        break;
                }
                cn.jpush.android.tagalias.TagAliasHelper.dispatchAction(context, resp.getText(), result, response.getRquestId(), resp.code);
                return;
            case 37:
                cn.jpush.android.location2.JsonBodyResponse body = new cn.jpush.android.location2.JsonBodyResponse(response);
                // A real reply is passed with code 0, while handleTimeout passes the timeout code
                // and a null body for the same command.
                GeofenceController.getInstance().onFenceList(response.getRquestId(), 0, body);
                return;
            case 25:
                // parseBody returns null on any decode error, and the reply is then dropped
                // without dispatch.
                JSONObject object = parseBody(response.getBody());
                if (object != null) {
                    // The JSON type field selects the action: 56 adds a fence, 57 is accepted with
                    // no action, 59 cancels by tag list and 60 refreshes the notification setting
                    // in mode 2.
                    switch (object.optInt(XorStringCodec._se_v1("").intern())) {
                        case 56:
                            GeofenceController.getInstance().addFence(object);
                            break;
                        case 57:
                            break;
                        case 59:
                            handleTagList(context, object);
                            break;
                        case 60:
                            cn.jpush.android.notify.NotificationUtils.updateNotificationSetting(context, 2, true);
                            break;
                        default:
                            Logger.d(tag_handle_response, "");
                            break;
                    }
                }
                return;
            case 36:
                cn.jpush.android.location2.LocationResponse loactionresp = new cn.jpush.android.location2.LocationResponse(response);
                GeofenceController.getInstance().onLocationReport(loactionresp);
                return;
            case 26:
                cn.jpush.android.protocol.ShortResponse shortResponse = new cn.jpush.android.protocol.ShortResponse(response);
                cn.jpush.android.tagalias.PushStatusSync.dispatchPushStatus(context, shortResponse.getRquestId(), shortResponse.getCode());
                return;
            case 27:
                cn.jpush.android.protocol.ShortResponse shortRes = new cn.jpush.android.protocol.ShortResponse(response);
                // Code 0 means the registration succeeded; any other code is passed to the error
                // callback.
                if (shortRes.getCode() == 0) {
                    ThirdPushManager.getInstance().onRegisterSuccess(context, response.getRquestId());
                } else {
                    ThirdPushManager.getInstance().onRegisterError(context, response.getRquestId(), shortRes.getCode());
                }
                return;
            default:
                // the answer to a request made through the core (h/a's app secret): its callback waits in f.PendingCallbacks
                cn.jpush.android.protocol.TextResponse answer = new cn.jpush.android.protocol.TextResponse(response);
                // The reply's code and text are offered to a waiting callback keyed by request id.
                // A true result means a callback took it.
                if (cn.jpush.android.f.PendingCallbacks.answer(new cn.jpush.android.f.RequestKey(XorStringCodec._se_v1("").intern(), response.getRquestId()),
                        new cn.jpush.android.e.b(answer.code, answer.getText(), ""))) {
                    return;
                }
                // Only commands that no case handles and no pending callback claims reach this
                // warning.
                Logger.w(tag_handle_response, XorStringCodec._se_v1("").intern() + response.getCmd());
                break;

        }
    }

    @Override
    public void handleNotificationIntent(Context context, Intent intent) {
        // Intents that fail the signature check are dropped before any parsing or deduplication.
        if (!cn.jpush.android.notify.NotificationUtils.verifyIntentSignature(context, intent)) {
            return;
        }

        final String TAG = XorStringCodec._se_v1("").intern();
        // A click already handled for this intent is ignored, so repeated deliveries do not open
        // things twice.
        if (NotificationClickHandler.getInstance().isRepeated(context, intent)) {
            Logger.d(TAG, XorStringCodec._se_v1("").intern());
            return;
        }

        cn.jpush.android.data.PushMessage message = cn.jpush.android.notify.NotificationUtils.parseMessageFromIntent(context, intent);
        Logger.i(TAG, XorStringCodec._se_v1("").intern() + message);
        // When no message can be parsed, the app is simply opened, so the tap still does
        // something.
        if (message == null) {
            NotificationClickHandler.getInstance().openApp(context, intent);
            Logger.i(TAG, XorStringCodec._se_v1("").intern());
            return;
        }
        String action = intent.getAction();
        // One action string goes to the click handler; any other action goes to the generic action
        // dispatcher together with the message.
        if (XorStringCodec._se_v1("").intern().equals(action)) {
            NotificationClickHandler.getInstance().handleClick(context, message, intent);
        } else {
            cn.jpush.android.notify.NotificationUtils.dispatchAction(context, intent.getAction(), message, intent);
        }
    }

    @Override
    public void onActivityLifeCallback(Activity activity, String lifecycle) {
        try {
            // For each known lifecycle name, ForegroundTracker is updated before the activity
            // tracker. Unknown names are ignored, and any throwable is logged as a warning.
            if (lifecycle.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ad.ForegroundTracker.onCreated(activity);
                activityTracker.onActivityCreated(activity);
            } else if (lifecycle.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ad.ForegroundTracker.onStarted(activity);
                activityTracker.onActivityStarted(activity);
            } else if (lifecycle.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ad.ForegroundTracker.onPaused(activity);
                activityTracker.onActivityPaused(activity);
            } else if (lifecycle.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ad.ForegroundTracker.onStopped(activity);
                activityTracker.onActivityStopped(activity);
            } else if (lifecycle.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ad.ForegroundTracker.onDestroyed(activity);
                activityTracker.onActivityDestroyed(activity);
            }
        } catch (Throwable throwable) {
            String msg = XorStringCodec._se_v1("").intern() + throwable.getMessage();
            Logger.w(XorStringCodec._se_v1("").intern(), msg);
        }
    }

    /**
     * One-time setup after the first connection. The static flag is set before any step runs, so a
     * failure part-way is not retried.
     */
    public static void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        // The dynamic update step needs both the support flag and a core version of 220 or more.
        if (JPushConstants.SUPPORT_DY && JConstants.SDK_VERSION_INT >= 220) {
            JCoreHelper.updateDy(context, 2);
        }
        // These two states are computed once and used both for the log line and for the SDK-type
        // report.
        int nameState = SdkInfo2.getSdkNameState();
        int versionState = SdkInfo2.getSdkVersionState();
        String msg = XorStringCodec._se_v1("").intern() + nameState + XorStringCodec._se_v1("").intern() + versionState;
        Logger.d(XorStringCodec._se_v1("").intern(), msg);
        NotiScheduler.getInstance().schedule(context, null);
        JCoreHelper.reportSdkType(context, XorStringCodec._se_v1("").intern(), nameState, versionState,
                cn.jpush.android.build.BuildInfo.versionCode);
        // Geofencing starts here only when background location is available; otherwise the
        // foreground branch of handleAction can start it later.
        if (JPushConstants.canGetLbsInBackGround(context)) {
            GeofenceController.getInstance().start();
        }
        MessageCache.getInstance().init(context);
        // The push status sync comes last, after the message cache is ready.
        cn.jpush.android.tagalias.PushStatusSync.syncPushStatus(context);
    }

    // result is cached after the first check
    private boolean isEnabled(Context context) {
        Boolean enabled = this.enabled;
        if (enabled != null) {
            return enabled;
        }
        // A null context returns false without caching, so a later call with a real context can
        // still pass.
        if (context == null) {
            Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
        appContext = context.getApplicationContext();
        // The assignment stores the check result and returns it, so both happen in one step.
        return this.enabled = cn.jpush.android.receiver.ActionUtil.checkRequiredComponents(context);
    }

    private void startOnce(Context context) {
        String TAG = XorStringCodec._se_v1("").intern();
        Logger.d(TAG, XorStringCodec._se_v1("").intern());

        try {
            // Non-null means start already ran. The flag is set before the work, so a throwing
            // step still counts as started.
            if (started != null) {
                return;
            }
            started = true;

            AdUtil.resolveAppContext(context);

            // The notification setting is refreshed with mode 0 and true before the click handler
            // is set up and the reflective init runs.
            cn.jpush.android.notify.NotificationUtils.updateNotificationSetting(context, 0, true);

            NotificationClickHandler.getInstance().init(context);

            this.invokeStaticInit(context);

            Logger.d(TAG, XorStringCodec._se_v1("").intern());
        } catch (Throwable throwable) {

        }
    }

    // calls a static init(Context) method found by reflection
    private void invokeStaticInit(Context context) {
        // The method is invoked with a null receiver, so it must be static. A missing class or
        // method, or any error inside it, is ignored.
        try {
            Class.forName(XorStringCodec._se_v1("").intern())
                    .getDeclaredMethod(XorStringCodec._se_v1("").intern(), Context.class)
                    .invoke(null, context);
        } catch (Throwable throwable) {
        }
    }

    private static void handleCacheString(Context context, Bundle bundle) {
        final String tag = XorStringCodec._se_v1("").intern();

        // A null bundle only logs a warning; nothing is stored.
        if (bundle == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            return;
        }

        String localip = bundle.getString(XorStringCodec._se_v1("").intern());
        Logger.dd(tag, XorStringCodec._se_v1("").intern() + localip);
        // getString returns null for a missing key, and that null is passed to the cache as it is.
        cn.jpush.android.cache.PrefsCache.saveStringValue(context, localip);
    }

    private static void handleCacheFlagTrue(Context context, Bundle bundle) {
        final String tag = XorStringCodec._se_v1("").intern();
        if (bundle == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        // The flag is set to true before the value is checked, so it is set even when the value is
        // rejected below.
        cn.jpush.android.cache.PrefsCache.saveFlagC(context, true);
        String regid = bundle.getString(XorStringCodec._se_v1("").intern());
        Pattern pat = Pattern.compile(XorStringCodec._se_v1("").intern());
        // Only values that fully match the pattern are kept. A matching value equal to the cached
        // one is skipped, and any other matching value replaces it.
        if (pat.matcher(regid).matches()) {
            String readCache = cn.jpush.android.cache.PrefsCache.getStringH(context);
            if (regid.equals(readCache)) {
                // same value already cached
                final String msg_upswc_the_same_regid = XorStringCodec._se_v1("").intern();
                Logger.dd(tag, msg_upswc_the_same_regid + readCache);
                return;
            } else {
                final String msg_upswc_reg_id_callback = XorStringCodec._se_v1("").intern();
                Logger.dd(tag, msg_upswc_reg_id_callback + regid);
                cn.jpush.android.cache.PrefsCache.saveStr(context, regid);
            }
        } else {
            // A value that does not match the pattern is logged at error level and not stored.
            final String msg_lost_blue_info = XorStringCodec._se_v1("").intern();
            Logger.ee(tag, msg_lost_blue_info + regid);
        }
    }

    private static void handleCacheFlag(Context context, Bundle bundle) {
        final String tag = XorStringCodec._se_v1("").intern();
        if (bundle == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        // getInt returns 0 for a missing key, which counts as a size of 0 and leads to cancelling
        // every tracked notification.
        int size = bundle.getInt(XorStringCodec._se_v1("").intern());
        Logger.dd(tag, XorStringCodec._se_v1("").intern() + size);
        int local_size = IdQueue.size();
        Logger.v(tag, XorStringCodec._se_v1("").intern() + local_size);
        // Only shrinking cancels anything. For example, 5 tracked notifications and a size of 3
        // cancel 2, while a size of 7 cancels none.
        if (size < local_size) {
            int clear_size = local_size - size;
            Logger.v(tag, XorStringCodec._se_v1("").intern() + clear_size);
            cn.jpush.android.notify.NotificationUtils.cancelNotificationsByCount(context, clear_size);
        }
        // always save current size
        cn.jpush.android.cache.PrefsCache.saveIntField(context, size);
    }

    /**
     * Reads a length-prefixed string from a reply body and parses it as JSON, returning null on
     * any failure.
     */
    private static JSONObject parseBody(ByteBuffer buffer) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String msg_json_info = XorStringCodec._se_v1("").intern();
        JSONObject jsonObject = null;
        try {
            // Wrapping the backing array starts reading at index 0, whatever the position of the
            // given buffer.
            ByteBuffer bb = ByteBuffer.wrap(buffer.array());
            bb.getLong(); // 第一个8字节
            // The length is a signed 16-bit value. For example, the bytes 0x00 0x05 read 5 body
            // bytes, and a negative value throws and ends with null.
            short length = bb.getShort(); // 长度
            byte[] body = new byte[length];
            bb.get(body);
            String strBody = new String(body, XorStringCodec._se_v1("").intern());
            Logger.d(TAG, msg_json_info + strBody);
            jsonObject = new JSONObject(strBody);
        } catch (Exception exception) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern() + exception.getMessage());
        }

        return jsonObject;
    }

    /**
     * Cancels notifications named by a server list of tags, reports each cancel, and records every
     * non-empty tag as cancelled.
     */
    private static void handleTagList(Context context, JSONObject object) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String msg_tag_list_info = XorStringCodec._se_v1("").intern();

        List<String> tagList = null;
        try {

            String tagListString = object.getJSONObject(XorStringCodec._se_v1("").intern())
                    .optString(XorStringCodec._se_v1("").intern());

            // An empty or missing list returns before anything is cancelled or recorded.
            if (TextUtils.isEmpty(tagListString)) {
                return;
            }
            Logger.d(TAG, msg_tag_list_info + tagListString);

            String[] tagStringList = tagListString.split(XorStringCodec._se_v1("").intern());
            tagList = new LinkedList<>();
            for (String tag : tagStringList) {
                if (TextUtils.isEmpty(tag)) {
                    continue;
                }

                // A tag already shown is cancelled through the system if it is still active. A tag
                // not shown yet is cancelled through the ROM channel, unless it was already
                // cancelled earlier.
                boolean isShowed = cn.jpush.android.notify.NotiCache.containsShown(context, tag);
                final String msg_tag_notification_id = XorStringCodec._se_v1("").intern();
                if (isShowed) {
                    // The notification id is derived from the tag with a second argument of 0, so
                    // the same tag always maps to the same id.
                    int id = cn.jpush.android.notify.NotificationUtils.toNotificationId(tag, 0);
                    Logger.d(TAG, msg_tag_notification_id + tag + XorStringCodec._se_v1("").intern() + id);
                    if (cn.jpush.android.notify.NotificationUtils.hasActiveNotification(context, id)) {
                        cn.jpush.android.notify.NotificationUtils.cancelNotification(context, id);
                        // When the split yields exactly two pieces, every report in this call uses
                        // the second piece as its id; otherwise each tag reports under its own
                        // name.
                        cn.jpush.android.helper.StatHelper.report((tagStringList.length == 2) ? tagStringList[1] : tag, 1068L, context);
                    }
                } else {
                    if (!cn.jpush.android.notify.NotiCache.checkCancelled(context, tag, null, 1)) {
                        byte channel = cn.jpush.android.dispatch.ThirdPushManager2.getInstance().sendRomChannel(context, tag);
                        Logger.d(TAG, msg_tag_notification_id + tag + XorStringCodec._se_v1("").intern() + (int) channel);
                        // -1 means no ROM channel took the tag, so no report is sent.
                        if (channel != -1) {
                            cn.jpush.android.helper.StatHelper.reportWithPlatform(tag, "", channel, 1069L, context);
                        }
                    } else {
                        Logger.d(TAG, XorStringCodec._se_v1("").intern());
                    }
                }

                // Every non-empty tag is recorded, whether it was cancelled now, had already gone,
                // or was cancelled earlier.
                tagList.add(tag);
            }

            // The in-app manager gets the raw list string, not the split tags, before the
            // cancelled set is saved.
            cn.jpush.android.inappmessage.InAppMessageManager.getInstance().handleMessages(context, tagListString);
            cn.jpush.android.notify.NotiCache.saveCancelled(context, tagList, -1);

        } catch (Throwable throwable) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern() + throwable);
        }
    }

    /**
     * Works out which of the three codes to enable and which to disable after one switch changes,
     * then sends both lists to the core with event 111. It also puts the lists into the caller's
     * bundle.
     */
    private void handleSwitchCallback(Context context, Bundle bundle, String action) {
        // Defaults to true when the key is absent, so a bare bundle counts as an enable.
        boolean isEnableA = bundle.getBoolean(XorStringCodec._se_v1("").intern(), true);
        List<Integer> enable = new ArrayList<>();
        List<Integer> disable = new ArrayList<>();

        final String logic = XorStringCodec._se_v1("").intern();
        final String TAG = XorStringCodec._se_v1("").intern();

        if (logic.equals(action)) {
            cn.jpush.android.cache.PrefsCache.saveFlagI(context, isEnableA);
            boolean isJuEnabled = cn.jpush.android.cache.PrefsCache.isEnabledP(context);
            boolean isPuEnabled = cn.jpush.android.cache.PrefsCache.isEnabledO(context);
            boolean isPlEnabled = cn.jpush.android.cache.PrefsCache.isEnabledQ(context);

            Logger.d(TAG, XorStringCodec._se_v1("").intern());

            // A code stays enabled while any related switch is on. For example, with the new value
            // false, P true and Q false, 1001 is enabled, while 1000 and 1014 are disabled unless
            // O is also on.
            if (isEnableA || isJuEnabled || isPlEnabled) {
                enable.add(codeSecond);
            } else {
                disable.add(codeSecond);
            }

            if (isEnableA || isPuEnabled || isPlEnabled) {
                enable.add(codeFirst);
                enable.add(codeThird);
            } else {
                disable.add(codeFirst);
                disable.add(codeThird);
            }
        } else if (XorStringCodec._se_v1("").intern().equals(action)) {
            // Only codes 1000 and 1014 depend on this switch, so code 1001 goes into neither list.
            cn.jpush.android.cache.PrefsCache.saveFlagE(context, isEnableA);
            Logger.d(TAG, XorStringCodec._se_v1("").intern());
            boolean isPlEnabled = cn.jpush.android.cache.PrefsCache.isEnabledQ(context);
            boolean isLfEnabled = cn.jpush.android.cache.PrefsCache.isEnabledS(context);

            if (isEnableA || isLfEnabled || isPlEnabled) {
                enable.add(codeFirst);
                enable.add(codeThird);
            } else {
                disable.add(codeFirst);
                disable.add(codeThird);
            }

        } else if (XorStringCodec._se_v1("").intern().equals(action)) {
            cn.jpush.android.cache.PrefsCache.saveFlagF(context, isEnableA);
            Logger.d(TAG, XorStringCodec._se_v1("").intern());
            boolean isPlEnabled = cn.jpush.android.cache.PrefsCache.isEnabledQ(context);
            boolean isLfEnabled = cn.jpush.android.cache.PrefsCache.isEnabledS(context);
            // Only code 1001 depends on this switch, so codes 1000 and 1014 go into neither list.
            if (isEnableA || isLfEnabled || isPlEnabled) {
                enable.add(codeSecond);
            } else {
                disable.add(codeSecond);
            }
        } else if (XorStringCodec._se_v1("").intern().equals(action)) {
            cn.jpush.android.cache.PrefsCache.saveFlagG(context, isEnableA);
            boolean isJuEnabled = cn.jpush.android.cache.PrefsCache.isEnabledP(context);
            boolean isPuEnabled = cn.jpush.android.cache.PrefsCache.isEnabledO(context);
            boolean isLfEnabled = cn.jpush.android.cache.PrefsCache.isEnabledS(context);
            Logger.d(TAG, XorStringCodec._se_v1("").intern());
            // For this switch, flag S plays the shared role that flag Q plays in the first branch.
            if (isEnableA || isLfEnabled || isJuEnabled) {
                enable.add(codeSecond);
            } else {
                disable.add(codeSecond);
            }

            if (isEnableA || isLfEnabled || isPuEnabled) {
                enable.add(codeFirst);
                enable.add(codeThird);
            } else {
                disable.add(codeFirst);
                disable.add(codeThird);
            }
        }

        Logger.d(TAG, XorStringCodec._se_v1("").intern() + enable);
        Logger.d(TAG, XorStringCodec._se_v1("").intern() + disable);

        // Both lists are empty only when the action matches none of the four names, and then
        // nothing is sent.
        if (enable.size() == 0 && disable.size() == 0) {
            return;
        }

        // The casts hold because both lists were created as ArrayList above.
        bundle.putIntegerArrayList(XorStringCodec._se_v1("").intern(), (ArrayList<Integer>) enable);
        bundle.putIntegerArrayList(XorStringCodec._se_v1("").intern(), (ArrayList<Integer>) disable);
        // The core receives the same bundle, now carrying both lists, with event code 111.
        JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 111, null, bundle, new Object[0]);
    }

    /**
     * Derives the numeric SDK states used by getDataByCmd and by init's type report.
     */
    public static class SdkInfo2 {

        public static int getSdkNameState() {
            // 2 when an SDK name is set, 0 when it is empty or null.
            return !TextUtils.isEmpty(JPushConstants.SDK_NAME) ? 2 : 0;
        }

        public static int getSdkVersionState() {
            // A core of 220 or more always gives 1. Below that, 2 means the build version code
            // differs from the constant and 0 means they match.
            if (JConstants.SDK_VERSION_INT >= 220) {
                return 1;
            } else if (cn.jpush.android.build.BuildInfo.versionCode != JPushConstants.SDK_VERSION_CODE) {
                return 2;
            } else {
                return 0;
            }
        }

    }
}
