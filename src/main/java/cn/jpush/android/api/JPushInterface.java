/*
 * Both init overloads end in the same start sequence; the config form only adds an app-key
 * override before it. The order is: record the app context, start the core, send the start command
 * through the push action, then run PushActionHandler.init. A null context makes every public
 * method here return at once with no effect.
 */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import cn.jiguang.api.JCoreManager;
import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.internal.JConstants;
import cn.jpush.android.action.PushActionHandler;
import cn.jpush.android.data.JPushConfig;
import cn.jpush.android.local.JPushConstants;

// The host app's entry.
public class JPushInterface {
    public static final int DEFAULT_NOTIFICATION_NUM = 5;

    // Result codes handed to the app (tags, alias, properties, mobile number).
    public static class ErrorCode {
        public static final int SUCCESS = 0;
        public static final int ERROR_CODE_ALIAS_LIMIT = 100;
        public static final int ERROR_CODE_ALIAS_OPERATORING = 101;
        public static final int ERROR_CODE_APPKEY_NOT_AUTH_TO_SET_PROPERTY = 102;
        public static final int ERROR_CODE_BLACKLIST = 103;
        public static final int ERROR_CODE_GET_FAILED = 104;
        public static final int ERROR_CODE_INTERNEL_SERVER_ERROR = 105;
        public static final int ERROR_CODE_INVALIDREQ = 106;
        public static final int ERROR_CODE_INVALIDUSER = 107;
        public static final int ERROR_CODE_INVALID_MOBILENUMBER = 108;
        public static final int ERROR_CODE_PROPERTIES_OPERATORING = 109;
        public static final int ERROR_CODE_PROPERTY_ERROR = 110;
        public static final int ERROR_CODE_SERVER_UNAVAILABLE = 111;
        public static final int ERROR_CODE_TAG_OPERATORING = 112;
        public static final int ERROR_CODE_TOO_BUSY = 113;
        public static final int ERROR_CODE_TOO_MANY_TAGS = 114;
        public static final int INCORRECT_TIME = 115;
        public static final int INVALID_ALIAS = 116;
        public static final int INVALID_TAGS = 117;
        public static final int INVOKE_TOO_SOON = 118;
        public static final int NULL_TAGANDALIAS = 119;
        public static final int PUSH_STOPED = 120;
        public static final int TIMEOUT = 121;
        public static final int TOO_LONG_ALIAS = 122;
        public static final int TOO_LONG_TAGALIAS = 123;
        public static final int TOO_LONG_TAGS = 124;
        public static final int TOO_MANY_TAGS = 125;
        public static final int UNKNOWN_ERROR = 126;
    }

    // Starts the SDK with a configuration (its app key when given).
    public static void init(Context context, JPushConfig config) {
        if (context == null) {
            return;
        }
        // A null or empty key in the config leaves JConstants.APP_KEY as it was, so a key set
        // earlier is kept.
        if (config != null && !TextUtils.isEmpty(config.getjAppKey())) {
            JConstants.APP_KEY = config.getjAppKey();
        }
        // The override is written first, so it is already in place when the plain init starts the
        // core.
        init(context);
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        // Called first, so the context reaches JPushConstants before the core starts.
        JPushConstants.getAppContext(context);
        JCoreManager.init(context);
        // the start command, then this part's start (geofences, in-app cache, push state, SDK type)
        JPushConstants.getPushAction().handleAction(context, XorStringCodec._se_v1("").intern(), null);
        PushActionHandler.init(context);
    }

    public static void clearNotificationById(Context context, int notificationId) {
        if (context == null) {
            return;
        }
        // getSystemService may return null, and cancel is then skipped. Cancelling an id with no
        // notification showing does nothing.
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancel(notificationId);
        }
    }
}
