package cn.jpush.android.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.internal.JConstants;
import cn.jpush.android.dispatch.c;
import cn.jpush.android.receiver.h;
import cn.jpush.android.receiver.o;
import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.location.d;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.data.JPushLocalNotification;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushAction;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.local.JPushResponse;
import cn.jpush.android.local.ProxyActivityAction;
import cn.jpush.android.cache2.b;
import cn.jpush.android.service.JPushMessageReceiver;
import cn.jpush.android.ups.UPSPushHelper;
import cn.jpush.android.notify.e;
import cn.jpush.android.notify.f;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class PushActionHandler extends JPushAction {

    private static int codeFirst = 1000;
    private static int codeSecond = 1001;
    private static int codeThird = 1014;

    private Context appContext;
    private Boolean enabled;
    private Boolean started;
    private static boolean initialized;
    private cn.jpush.android.s.a activityTracker = new cn.jpush.android.s.a();

    @Override
    public ProxyActivityAction getPushActivity(Context context) {
        return new cn.jpush.android.ui.c();
    }

    @Override
    public ProxyActivityAction getPopWinActivity(Context context) {
        return new cn.jpush.android.ui.b();
    }

    @Override
    public Object beforLogin(Context context, String appKey, int sdkVersion, String channel) {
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
        if (XorStringCodec._se_v1("").intern().equals(channel)) {
            if (sdkVersion >= 16) {
                return cn.jpush.android.ac.e.a().d(context);
            }
        } else if (XorStringCodec._se_v1("").intern().equals(channel)) {
            return cn.jpush.android.ac.e.a().b(context);
        }
        return null;
    }


    @Override
    public void setAliasAndTags(Context context, String cmd, Set<String> params, CallBackParams cb) {
        cn.jpush.android.ab.b.a(context, cmd, params, cb);
    }

    @Override
    public String getSdkVersion(String s) {
        return cn.jpush.android.m.a.b;
    }

    @Override
    public void onMessage(Context context, CustomMessage message) {
        cn.jpush.android.helper.a.a(context, message);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        cn.jpush.android.helper.a.a(context, message, XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        cn.jpush.android.helper.a.a(context, message, XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onMultiAction(Context context, Intent intent) {
        cn.jpush.android.helper.a.b(context, intent);
    }

    @Override
    public void onInAppMessageClick(Context context, NotificationMessage message) {
        cn.jpush.android.helper.a.a(context, message, XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onInAppMessageShow(Context context, NotificationMessage message) {
        cn.jpush.android.helper.a.a(context, message, XorStringCodec._se_v1("").intern());
    }

    @Override
    public void onTagAliasResponse(Context context, long sequence, int code, Intent data) {
        cn.jpush.android.ab.d.a().a(context.getApplicationContext(), sequence, code, data);
    }

    @Override
    public void onJPushMessageReceive(Context context, String sdkVersion, String appKey, Bundle bundle) {
        if (bundle == null) return;
        try {
            Intent intent = cn.jpush.android.ad.b.a(bundle);
            cn.jpush.android.helper.a.a().a(context, JPushConstants.getPushMessageReceiver(context), intent);
        } catch (Throwable throwable) {

        }
    }

    @Override
    public void onJPushMessageReceive(Context context, JPushMessageReceiver receiver, Intent data) {
        cn.jpush.android.helper.a.a().a(context, receiver, data);
    }

    @Override
    public Object handleAction(Context context, String name, Object arg) {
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
            if (!this.isEnabled(context)) {
                Logger.ke(tag_action, msg_not_always_callback_error + name);
                return null;
            }

            context = context != null ? context : this.appContext;
            if (TextUtils.isEmpty(name)) {
                Logger.w(tag_action, XorStringCodec._se_v1("").intern());
                return null;
            }

            cn.jpush.android.aa.a.a().a(context, name);

            Bundle bundle = null;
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
                if (cn.jpush.android.cache.a.b(context, 0)) {
                    cn.jpush.android.x.b.a(context, 2006, 1, msg_state_check);
                    return null;
                }
                cn.jpush.android.cache.a.a(context, 0);
                JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 1, null, null);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (cn.jpush.android.cache.a.b(context, 0)) {
                    cn.jpush.android.x.b.a(context, 2007, 1, msg_state_check);
                    return null;
                } else {
                    Logger.dd(tag_action, XorStringCodec._se_v1("").intern());
                    cn.jpush.android.x.b.a(context, 2007, 0, XorStringCodec._se_v1("").intern());
                    cn.jpush.android.cache.a.a(context, 1);
                    JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 0, null, null);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 106, null, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.x.b.a(context);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.cache.a.c(context, false);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    long requestId = bundle.getLong(XorStringCodec._se_v1("").intern(), -1L);
                    if (requestId != -1L) {
                        d.a().a(requestId);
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
                cn.jpush.android.helper.d.a().a(context, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                handleCacheFlagTrue(context, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                handleCacheString(context, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    int params_int = bundle.getInt(key_int_value, -1);
                    if (params_int > 0) {
                        d.a().a(params_int);
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    boolean flag = bundle.getBoolean(key_enable, true);
                    cn.jpush.android.cache.a.e(context, flag);
                    if (!flag) {
                        Logger.dd(tag_action, XorStringCodec._se_v1("").intern());
                        d.a().c();
                    } else {
                        Logger.dd(tag_action, XorStringCodec._se_v1("").intern());
                        d.a().b();
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    cn.jpush.android.cache.a.h(context, bundle.getBoolean(key_enable, false));
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern()) || name.equals(XorStringCodec._se_v1("").intern())
                    || name.equals(XorStringCodec._se_v1("").intern()) || name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    handleSwitchCallback(context, bundle, name);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    boolean enable = bundle.getBoolean(key_enable, true);
                    boolean isEnabled = cn.jpush.android.m.a.a();

                    String thirdPkg = cn.jpush.android.ad.b.d(context);
                    boolean isSameCtx = context.getPackageName().equals(thirdPkg);

                    final String msg_third_enable = XorStringCodec._se_v1("").intern();
                    Logger.dd(tag_action, !isSameCtx
                            ? (msg_third_enable + enable + XorStringCodec._se_v1("").intern() + isEnabled)
                            : (msg_third_enable + enable));

                    try {
                        JPushConstants.THIRD_ENABLE = enable;
                    } catch (Throwable throwable) {
                    }

                    if (enable) {
                        cn.jpush.android.ac.e.a().b(context, name, bundle);
                    } else {
                        cn.jpush.android.ac.e.a().a(context, name, bundle);
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    String value = bundle.getString(key_string_value);
                    if (!TextUtils.isEmpty(value)) {
                        d.a().a(value);
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    int badgeNum = bundle.getInt(key_int_value);
                    Sp.set(context, Key.BadgeCurNum().set(badgeNum));
                    cn.jpush.android.x.b.a(context, null, badgeNum, badgeNum);
                }
                return null;
            } else if (name.equals(action_response)) {
                if (arg instanceof JPushResponse) {
                    JPushResponse response = (JPushResponse) arg;
                    handleResponse(context, response);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    int cmd = bundle.getInt(XorStringCodec._se_v1("").intern(), -1);
                    long rid = bundle.getLong(XorStringCodec._se_v1("").intern(), -1L);
                    handleTimeout(context, cmd, rid);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ab.b.a(context, bundle);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    JPushLocalNotification localNotification = (JPushLocalNotification) bundle.getSerializable(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.v.a.a(context).a(context, localNotification);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    long remove_notification_id = bundle.getLong(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.v.a.a(context).a(context, remove_notification_id);
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.v.a.a(context).b(context);
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (cn.jpush.android.cache.a.e(context)) {
                    Logger.dd(tag_action, XorStringCodec._se_v1("").intern());
                    return null;
                }
                if (bundle != null) {
                    String msgStr = bundle.getString(XorStringCodec._se_v1("").intern());
                    if (!TextUtils.isEmpty(msgStr)) {
                        cn.jpush.android.d.d message = cn.jpush.android.d.d.a(msgStr, context.getPackageName(), JCoreHelper.getAppKey(context), 0L);
                        if (message != null) {
                            message.a(context);
                            cn.jpush.android.x.b.a(context, message);
                        }
                    } else {
                        Logger.d(tag_action, XorStringCodec._se_v1("").intern());
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                if (bundle != null) {
                    int jllx = bundle.getInt(XorStringCodec._se_v1("").intern(), -1);
                    String jlz = bundle.getString(XorStringCodec._se_v1("").intern());
                    Logger.d(tag_action, msg_cache_value + jllx + XorStringCodec._se_v1("").intern() + jlz);
                    if (jllx >= 0 && !TextUtils.isEmpty(jlz)) {
                        cn.jpush.android.cache.a.a(context, "" + jllx, jlz);
                    }
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    cn.jpush.android.ac.e.a().c(context, bundle);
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

                if (TextUtils.isEmpty(mp)) {
                    return null;
                }
                appKey = TextUtils.isEmpty(appKey) ? context.getPackageName() : appKey;
                title = TextUtils.isEmpty(title) ? JCoreHelper.getAppKey(context) : title;
                cn.jpush.android.d.b.a(context, 2, mp, appKey, title, 0L, reserved1);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    boolean isForeground = bundle.getBoolean(XorStringCodec._se_v1("").intern());
                    if (JPushConstants.isForeGround == -1 && isForeground) {
                        Logger.d(tag_action, XorStringCodec._se_v1("").intern());
                        d.a().b();
                    }
                    // 0 means foreground, 1 means background
                    JPushConstants.isForeGround = isForeground ? 0 : 1;
                    Logger.d(tag_action, msg_foreground_state + JPushConstants.isForeGround);
                    if (isForeground) {
                        cn.jpush.android.x.b.a(context, 1, false);
                    }
                }
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                boolean isClosed = cn.jpush.android.cache.a.e(context);
                cn.jpush.android.x.b.a(context, 2003, isClosed ? 1 : 0,
                        isClosed ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern());
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                boolean isLinked = JPushConstants.isTcpConnected();
                cn.jpush.android.x.b.a(context, 2004, isLinked ? 0 : 1,
                        isLinked ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern());
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.x.b.a(context, 2005, 0, JCoreHelper.getRegistrationID(context));
                return null;
            } else if (name.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ac.e.a().a(context, bundle);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    final String upsPushReportHandle = XorStringCodec._se_v1("").intern();
                    try {
                        int errorCode = bundle.getInt(XorStringCodec._se_v1("").intern());
                        int alter = bundle.getInt(XorStringCodec._se_v1("").intern());
                        String error = bundle.getString(action_response);
                        Logger.d(tag_action, msg_action_result_code + errorCode + XorStringCodec._se_v1("").intern() + alter
                                + XorStringCodec._se_v1("").intern() + error);
                        if (errorCode != -1 && errorCode != 0 && errorCode != 1 && errorCode != 2000
                                && errorCode != 2001 && errorCode != 2002) {
                            if (errorCode == 19) {
                                cn.jpush.android.v.a.a(context).d(context);
                                return null;
                            }
                            if (errorCode == 35) {
                                cn.jpush.android.x.b.a(context, 2009, 0, "");
                                return null;
                            }
                            if (errorCode == 2011) {
                                cn.jpush.android.x.b.a(context, errorCode, alter, error, null);
                            }
                            return null;
                        }
                        if (errorCode == 2000 || errorCode == 2001 || errorCode == 0 || errorCode == 2002) {
                            if (errorCode == 2000) {
                                Sp.set(context, Key.UPSRegister().set(false));
                                UPSPushHelper.upsCallBack(context, 0, upsPushPreReportHandle, alter, error);
                                return null;
                            } else {
                                Sp.set(context, Key.UPSRegister().set(true));
                            }
                            if (alter != 1 && errorCode == 2001 || errorCode == 2002) {
                                UPSPushHelper.upsCallBack(context, 0, upsPushReportHandle, alter, error);
                                return null;
                            }
                            if (errorCode == 0) {
                                UPSPushHelper.upsCallBack(context, 0, upsPushReportHandle, alter, error);
                            }
                        }
                        cn.jpush.android.x.b.a(context, errorCode, alter, error);
                        if (errorCode == 1) {
                            JPushConstants.setTcpConnected(true);
                            init(context);
                            cn.jpush.android.ac.e.a().c(context);
                            d.a().d();
                            cn.jpush.android.aa.a.a().b();
                            cn.jpush.android.ab.c.a().a(context);
                        } else if (errorCode == -1) {
                            JPushConstants.setTcpConnected(false);
                            d.a().e();
                        }
                    } catch (Throwable throwable) {
                        Logger.w(tag_action, msg_action_bundle_error + throwable.getMessage());
                        return null;
                    }
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.ac.e.a().a(context, bundle, name);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.ac.e.a().a(context, name);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.ac.e.a().c(context, name);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.ac.e.a().b(context, name);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    int status = bundle.getInt(key_string_value);
                    cn.jpush.android.ac.e.a().a(context, status, name);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    String tag = bundle.getString(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.ac.e.a().a(context, tag, bundle, name);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    String value = bundle.getString(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.ac.e.a().b(context, value, name);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.ac.e.a().a(context, bundle.getString(XorStringCodec._se_v1("").intern()), name);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.ac.e.a().b(context, bundle);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    String pkgName = bundle.getString(XorStringCodec._se_v1("").intern());
                    boolean isLogin = bundle.getBoolean(XorStringCodec._se_v1("").intern());
                    try {
                        Activity activity = cn.jpush.android.s.a.a(context);
                        String actName = "";
                        if (activity != null) {
                            actName = activity.getClass().getCanonicalName();
                        }
                        if (isLogin) {
                            actName = actName + XorStringCodec._se_v1("").intern() + pkgName;
                            cn.jpush.android.o.a.a().a(context, true, actName);
                        } else {
                            cn.jpush.android.o.a.a().a(context, actName);
                        }
                    } catch (Throwable throwable) {
                    }
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                e.a().a(context, null);
                return null;
            } else if (action_upspush_asyregister.equals(name)) {
                if (bundle != null) {
                    int pushPlatform = bundle.getInt(key_push_platform);
                    if (cn.jpush.android.cache.a.b(context, 1)) {
                        UPSPushHelper.upsCallBack(context, pushPlatform, action_upspush_asyregister, 1, JCoreHelper.getRegistrationID(context));
                        return null;
                    } else {
                        UPSPushHelper.upsCallBack(context, pushPlatform, action_upspush_asyregister, 0, JCoreHelper.getRegistrationID(context));
                    }
                }
                cn.jpush.android.cache.a.a(context, true);
                JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 1, null, null);
                return null;
            } else if (upsPushPreReportHandle.equals(name)) {
                return null;
            } else if (action_upspush_isyregister.equals(name)) {
                if (bundle != null) {
                    int pushPlatform = bundle.getInt(key_push_platform);
                    if (cn.jpush.android.cache.a.b(context, 1)) {
                        UPSPushHelper.upsCallBack(context, pushPlatform, action_upspush_isyregister, 1, JCoreHelper.getRegistrationID(context));
                        return null;
                    } else {
                        UPSPushHelper.upsCallBack(context, pushPlatform, action_upspush_isyregister, 0, JCoreHelper.getRegistrationID(context));
                    }
                }
                cn.jpush.android.cache.a.a(context, false);
                JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 0, null, null);
                return null;

            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                cn.jpush.android.q.a.a().a(context);
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    String msg_id = bundle.getString(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.q.a.a().b(context, msg_id);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    boolean is_open_alarm = bundle.getBoolean(XorStringCodec._se_v1("").intern());
                    cn.jpush.android.q.a.a().a(context, is_open_alarm);
                }
                return null;
            } else if (XorStringCodec._se_v1("").intern().equals(name)) {
                if (bundle != null) {
                    String msg_content = bundle.getString(XorStringCodec._se_v1("").intern());
                    if (!TextUtils.isEmpty(msg_content)) {
                        cn.jpush.android.d.d message = cn.jpush.android.d.d.b(msg_content);
                        if (message != null) {
                            cn.jpush.android.q.a.a().a(context, message);
                        }
                    }
                }
                return null;
            } else {
                return null;
            }

        } catch (Throwable throwable) {
            Logger.e(tag_action, XorStringCodec._se_v1("").intern() + throwable.getMessage());
            return null;
        }
    }

    @Override
    public Object getDataByCmd(Context context, int cmd) {
        int ret;
        switch (cmd) {
            case 30003:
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

    private static void handleTimeout(Context context, int cmd, long rid) {
        switch (cmd) {
            case 10:
            case 28:
            case 29:
            case 38:
                int code = JPushInterface.ErrorCode.TIMEOUT;
                cn.jpush.android.ab.b.a(context, cn.jpush.android.ab.c.a().a(rid), code, rid);
                break;
            case 27:
                c.a().b(context, rid);
                break;
            case 26:
                cn.jpush.android.helper.d.a().a(context, rid, JPushInterface.ErrorCode.TIMEOUT);
                break;
            case 37:
                d.a().a(rid, JPushInterface.ErrorCode.TIMEOUT, null);
                break;
        }
    }

    private static void handleResponse(Context context, JPushResponse response) {
        final String msg_request_info = XorStringCodec._se_v1("").intern();
        final String tag_handle_response = XorStringCodec._se_v1("").intern();
        Logger.dd(tag_handle_response, msg_request_info + response);
        if (response == null) {
            return;
        }
        switch (response.getCmd()) {
            case 3:
                cn.jpush.android.z.c recordResponse = new cn.jpush.android.z.c(response);
                if (cn.jpush.android.cache.a.e(context)) {
                    Logger.d(tag_handle_response, "");
                    if (recordResponse.a() != 20) {
                        return;
                    }
                }
                cn.jpush.android.d.b.a(context, recordResponse);
                return;
            case 10:
            case 28:
            case 29:
            case 38:
            case 40:
                cn.jpush.android.z.e resp = new cn.jpush.android.z.e(response);
                // action type passed on for the tag/alias command
                int result;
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
                cn.jpush.android.ab.b.a(context, resp.a(), result, response.getRquestId(), resp.a);
                return;
            case 37:
                cn.jpush.android.n.d body = new cn.jpush.android.n.d(response);
                d.a().a(response.getRquestId(), 0, body);
                return;
            case 25:
                JSONObject object = parseBody(response.getBody());
                if (object != null) {
                    switch (object.optInt(XorStringCodec._se_v1("").intern())) {
                        case 56:
                            d.a().a(object);
                            break;
                        case 57:
                            break;
                        case 59:
                            handleTagList(context, object);
                            break;
                        case 60:
                            cn.jpush.android.x.b.a(context, 2, true);
                            break;
                        default:
                            Logger.d(tag_handle_response, "");
                            break;
                    }
                }
                return;
            case 36:
                cn.jpush.android.n.b loactionresp = new cn.jpush.android.n.b(response);
                d.a().a(loactionresp);
                return;
            case 26:
                cn.jpush.android.z.a shortResponse = new cn.jpush.android.z.a(response);
                cn.jpush.android.helper.d.a().a(context, shortResponse.getRquestId(), shortResponse.a());
                return;
            case 27:
                cn.jpush.android.z.a shortRes = new cn.jpush.android.z.a(response);
                if (shortRes.a() == 0) {
                    c.a().a(context, response.getRquestId());
                } else {
                    c.a().a(context, response.getRquestId(), shortRes.a());
                }
                return;
            default:
                Logger.w(tag_handle_response, XorStringCodec._se_v1("").intern() + response.getCmd());
                break;

        }
    }

    @Override
    public void handleNotificationIntent(Context context, Intent intent) {
        if (!cn.jpush.android.x.b.a(context, intent)) {
            return;
        }

        final String TAG = XorStringCodec._se_v1("").intern();
        if (h.a().a(context, intent)) {
            Logger.d(TAG, XorStringCodec._se_v1("").intern());
            return;
        }

        cn.jpush.android.d.d message = cn.jpush.android.x.b.b(context, intent);
        Logger.i(TAG, XorStringCodec._se_v1("").intern() + message);
        if (message == null) {
            h.a().c(context, intent);
            Logger.i(TAG, XorStringCodec._se_v1("").intern());
            return;
        }
        String action = intent.getAction();
        if (XorStringCodec._se_v1("").intern().equals(action)) {
            h.a().a(context, message, intent);
        } else {
            cn.jpush.android.x.b.a(context, intent.getAction(), message, intent);
        }
    }

    @Override
    public void onActivityLifeCallback(Activity activity, String lifecycle) {
        try {
            if (lifecycle.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ad.a.a(activity);
                activityTracker.b(activity);
            } else if (lifecycle.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ad.a.b(activity);
                activityTracker.c(activity);
            } else if (lifecycle.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ad.a.c(activity);
                activityTracker.d(activity);
            } else if (lifecycle.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ad.a.d(activity);
                activityTracker.e(activity);
            } else if (lifecycle.equals(XorStringCodec._se_v1("").intern())) {
                cn.jpush.android.ad.a.e(activity);
                activityTracker.f(activity);
            }
        } catch (Throwable throwable) {
            String msg = XorStringCodec._se_v1("").intern() + throwable.getMessage();
            Logger.w(XorStringCodec._se_v1("").intern(), msg);
        }
    }

    public static void init(Context context) {
        if (initialized) {
            return;
        }
        initialized = true;
        if (JPushConstants.SUPPORT_DY && JConstants.SDK_VERSION_INT >= 220) {
            JCoreHelper.updateDy(context, 2);
        }
        int nameState = SdkInfo2.getSdkNameState();
        int versionState = SdkInfo2.getSdkVersionState();
        String msg = XorStringCodec._se_v1("").intern() + nameState + XorStringCodec._se_v1("").intern() + versionState;
        Logger.d(XorStringCodec._se_v1("").intern(), msg);
        e.a().a(context, null);
        JCoreHelper.reportSdkType(context, XorStringCodec._se_v1("").intern(), nameState, versionState,
                cn.jpush.android.m.a.a);
        if (JPushConstants.canGetLbsInBackGround(context)) {
            d.a().b();
        }
        b.a().a(context);
        cn.jpush.android.ab.a.a(context);
    }

    // result is cached after the first check
    private boolean isEnabled(Context context) {
        Boolean enabled = this.enabled;
        if (enabled != null) {
            return enabled;
        }
        if (context == null) {
            Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        }
        appContext = context.getApplicationContext();
        return this.enabled = cn.jpush.android.ad.b.h(context);
    }

    private void startOnce(Context context) {
        String TAG = XorStringCodec._se_v1("").intern();
        Logger.d(TAG, XorStringCodec._se_v1("").intern());

        try {
            if (started != null) {
                return;
            }
            started = true;

            o.b(context);

            cn.jpush.android.x.b.a(context, 0, true);

            h.a().a(context);

            this.invokeStaticInit(context);

            Logger.d(TAG, XorStringCodec._se_v1("").intern());
        } catch (Throwable throwable) {

        }
    }

    // calls a static init(Context) method found by reflection
    private void invokeStaticInit(Context context) {
        try {
            Class.forName(XorStringCodec._se_v1("").intern())
                    .getDeclaredMethod(XorStringCodec._se_v1("").intern(), Context.class)
                    .invoke(null, context);
        } catch (Throwable throwable) {
        }
    }

    private static void handleCacheString(Context context, Bundle bundle) {
        final String tag = XorStringCodec._se_v1("").intern();

        if (bundle == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            return;
        }

        String localip = bundle.getString(XorStringCodec._se_v1("").intern());
        Logger.dd(tag, XorStringCodec._se_v1("").intern() + localip);
        cn.jpush.android.cache.a.c(context, localip);
    }

    private static void handleCacheFlagTrue(Context context, Bundle bundle) {
        final String tag = XorStringCodec._se_v1("").intern();
        if (bundle == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        cn.jpush.android.cache.a.c(context, true);
        String regid = bundle.getString(XorStringCodec._se_v1("").intern());
        Pattern pat = Pattern.compile(XorStringCodec._se_v1("").intern());
        if (pat.matcher(regid).matches()) {
            String readCache = cn.jpush.android.cache.a.h(context);
            if (regid.equals(readCache)) {
                // same value already cached
                final String msg_upswc_the_same_regid = XorStringCodec._se_v1("").intern();
                Logger.dd(tag, msg_upswc_the_same_regid + readCache);
                return;
            } else {
                final String msg_upswc_reg_id_callback = XorStringCodec._se_v1("").intern();
                Logger.dd(tag, msg_upswc_reg_id_callback + regid);
                cn.jpush.android.cache.a.b(context, regid);
            }
        } else {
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
        int size = bundle.getInt(XorStringCodec._se_v1("").intern());
        Logger.dd(tag, XorStringCodec._se_v1("").intern() + size);
        int local_size = f.b();
        Logger.v(tag, XorStringCodec._se_v1("").intern() + local_size);
        if (size < local_size) {
            int clear_size = local_size - size;
            Logger.v(tag, XorStringCodec._se_v1("").intern() + clear_size);
            cn.jpush.android.x.b.c(context, clear_size);
        }
        // always save current size
        cn.jpush.android.cache.a.c(context, size);
    }

    private static JSONObject parseBody(ByteBuffer buffer) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String msg_json_info = XorStringCodec._se_v1("").intern();
        JSONObject jsonObject = null;
        try {
            ByteBuffer bb = ByteBuffer.wrap(buffer.array());
            bb.getLong(); // 第一个8字节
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

    private static void handleTagList(Context context, JSONObject object) {
        final String TAG = XorStringCodec._se_v1("").intern();
        final String msg_tag_list_info = XorStringCodec._se_v1("").intern();

        List<String> tagList = null;
        try {

            String tagListString = object.getJSONObject(XorStringCodec._se_v1("").intern())
                    .optString(XorStringCodec._se_v1("").intern());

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

                boolean isShowed = cn.jpush.android.x.d.a(context, tag);
                final String msg_tag_notification_id = XorStringCodec._se_v1("").intern();
                if (isShowed) {
                    int id = cn.jpush.android.x.b.a(tag, 0);
                    Logger.d(TAG, msg_tag_notification_id + tag + XorStringCodec._se_v1("").intern() + id);
                    if (cn.jpush.android.x.b.a(context, id)) {
                        cn.jpush.android.x.b.d(context, id);
                        cn.jpush.android.helper.c.a((tagStringList.length == 2) ? tagStringList[1] : tag, 1068L, context);
                    }
                } else {
                    if (!cn.jpush.android.x.d.a(context, tag, null, 1)) {
                        byte channel = cn.jpush.android.ac.e.a().d(context, tag);
                        Logger.d(TAG, msg_tag_notification_id + tag + XorStringCodec._se_v1("").intern() + (int) channel);
                        if (channel != -1) {
                            cn.jpush.android.helper.c.a(tag, "", channel, 1069L, context);
                        }
                    } else {
                        Logger.d(TAG, XorStringCodec._se_v1("").intern());
                    }
                }

                tagList.add(tag);
            }

            cn.jpush.android.q.a.a().a(context, tagListString);
            cn.jpush.android.x.d.a(context, tagList, -1);

        } catch (Throwable throwable) {
            Logger.w(TAG, XorStringCodec._se_v1("").intern() + throwable);
        }
    }

    private void handleSwitchCallback(Context context, Bundle bundle, String action) {
        boolean isEnableA = bundle.getBoolean(XorStringCodec._se_v1("").intern(), true);
        List<Integer> enable = new ArrayList<>();
        List<Integer> disable = new ArrayList<>();

        final String logic = XorStringCodec._se_v1("").intern();
        final String TAG = XorStringCodec._se_v1("").intern();

        if (logic.equals(action)) {
            cn.jpush.android.cache.a.i(context, isEnableA);
            boolean isJuEnabled = cn.jpush.android.cache.a.p(context);
            boolean isPuEnabled = cn.jpush.android.cache.a.o(context);
            boolean isPlEnabled = cn.jpush.android.cache.a.q(context);

            Logger.d(TAG, XorStringCodec._se_v1("").intern());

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
            cn.jpush.android.cache.a.e(context, isEnableA);
            Logger.d(TAG, XorStringCodec._se_v1("").intern());
            boolean isPlEnabled = cn.jpush.android.cache.a.q(context);
            boolean isLfEnabled = cn.jpush.android.cache.a.s(context);

            if (isEnableA || isLfEnabled || isPlEnabled) {
                enable.add(codeFirst);
                enable.add(codeThird);
            } else {
                disable.add(codeFirst);
                disable.add(codeThird);
            }

        } else if (XorStringCodec._se_v1("").intern().equals(action)) {
            cn.jpush.android.cache.a.f(context, isEnableA);
            Logger.d(TAG, XorStringCodec._se_v1("").intern());
            boolean isPlEnabled = cn.jpush.android.cache.a.q(context);
            boolean isLfEnabled = cn.jpush.android.cache.a.s(context);
            if (isEnableA || isLfEnabled || isPlEnabled) {
                enable.add(codeSecond);
            } else {
                disable.add(codeSecond);
            }
        } else if (XorStringCodec._se_v1("").intern().equals(action)) {
            cn.jpush.android.cache.a.g(context, isEnableA);
            boolean isJuEnabled = cn.jpush.android.cache.a.p(context);
            boolean isPuEnabled = cn.jpush.android.cache.a.o(context);
            boolean isLfEnabled = cn.jpush.android.cache.a.s(context);
            Logger.d(TAG, XorStringCodec._se_v1("").intern());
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

        if (enable.size() == 0 && disable.size() == 0) {
            return;
        }

        bundle.putIntegerArrayList(XorStringCodec._se_v1("").intern(), (ArrayList<Integer>) enable);
        bundle.putIntegerArrayList(XorStringCodec._se_v1("").intern(), (ArrayList<Integer>) disable);
        JCoreManager.onEvent(context, XorStringCodec._se_v1("").intern(), 111, null, bundle, new Object[0]);
    }

    public static class SdkInfo2 {

        public static int getSdkNameState() {
            return !TextUtils.isEmpty(JPushConstants.SDK_NAME) ? 2 : 0;
        }

        public static int getSdkVersionState() {
            if (JConstants.SDK_VERSION_INT >= 220) {
                return 1;
            } else if (cn.jpush.android.m.a.a != JPushConstants.SDK_VERSION_CODE) {
                return 2;
            } else {
                return 0;
            }
        }

    }
}
