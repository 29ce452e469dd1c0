/*
 * Stores per-package push settings in one private SharedPreferences file. Each entry is named
 * packageName.name, so settings for several packages share the file without clashing. Writes use
 * apply, which returns before the disk write; removeMessageId instead uses commit and returns its
 * result. The getters supply defaults: switches on, sync not pending, an empty alias, a null
 * service value, and 0 for install time and notify id.
 */
package com.meizu.cloud.pushsdk.util;

import android.content.Context;
import android.content.SharedPreferences;

// The push settings of each package, kept in the host app's shared preferences.
public class MessageDbUtil {
    private static final String PREFERENCES_NAME = "push_preference";

    /**
     * The file is looked up on each call. The platform keeps one instance per file name, so a
     * value written by one method is visible to the others at once.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static String key(String packageName, String name) {
        // For example, package com.a and name push_id give the key com.a.push_id.
        return packageName + "." + name;
    }

    public static void savePushId(Context context, String pushId, String packageName) {
        // apply updates memory at once and writes to disk later, so a read straight after this
        // call already sees the new push id.
        preferences(context).edit().putString(key(packageName, "push_id"), pushId).apply();
    }

    public static void savePushIdExpireTime(Context context, int expireTime, String packageName) {
        preferences(context).edit().putInt(key(packageName, "push_id_expire_time"), expireTime).apply();
    }

    public static void saveRegisterState(Context context, int state, String packageName) {
        preferences(context).edit().putInt(key(packageName, "register_state"), state).apply();
    }

    public static void setSubAlias(Context context, String packageName, String alias) {
        preferences(context).edit().putString(key(packageName, "sub_alias"), alias).apply();
    }

    public static String getSubAlias(Context context, String packageName) {
        // A package with no alias set reads an empty string, not null.
        return preferences(context).getString(key(packageName, "sub_alias"), "");
    }

    public static boolean isSyncPending(Context context, String packageName) {
        return preferences(context).getBoolean(key(packageName, "sync_pending"), false);
    }

    public static void setSyncPending(Context context, String packageName, boolean pending) {
        preferences(context).edit().putBoolean(key(packageName, "sync_pending"), pending).apply();
    }

    public static String getServiceValue(Context context, String packageName) {
        // Unlike the other getters, this one defaults to null, so callers must check for null.
        return preferences(context).getString(key(packageName, "service_value"), null);
    }

    public static void putServiceValue(Context context, String packageName, String value) {
        preferences(context).edit().putString(key(packageName, "service_value"), value).apply();
    }

    public static void setNotificationMessageSwitch(Context context, String packageName, boolean on) {
        preferences(context).edit().putBoolean(key(packageName, "notification_message_switch"), on).apply();
    }

    public static boolean isNotificationMessageSwitchOn(Context context, String packageName) {
        // Defaults to true, so a package that was never set has notification messages on; the
        // through-message switch below works the same way.
        return preferences(context).getBoolean(key(packageName, "notification_message_switch"), true);
    }

    public static void setThroughMessageSwitch(Context context, String packageName, boolean on) {
        preferences(context).edit().putBoolean(key(packageName, "through_message_switch"), on).apply();
    }

    public static boolean isThroughMessageSwitchOn(Context context, String packageName) {
        return preferences(context).getBoolean(key(packageName, "through_message_switch"), true);
    }

    public static long getAdInstallTime(Context context, String packageName) {
        return preferences(context).getLong(key(packageName, "ad_install_time"), 0L);
    }

    /**
     * Each message id gets its own entry; for example, message m1 of com.a is stored as
     * com.a.notify_id.m1. The entry stays until removeMessageId deletes it.
     */
    public static void putNotifyId(Context context, String packageName, String messageId, int notifyId) {
        preferences(context).edit().putInt(key(packageName, "notify_id." + messageId), notifyId).apply();
    }

    public static int getNotifyId(Context context, String packageName, String messageId) {
        // Returns 0 both when no id is stored and when 0 itself was stored.
        return preferences(context).getInt(key(packageName, "notify_id." + messageId), 0);
    }

    /**
     * Returns false without writing when no entry exists. Otherwise commit writes synchronously
     * and its result, true on success, is returned.
     */
    public static boolean removeMessageId(Context context, String packageName, String messageId) {
        String name = key(packageName, "notify_id." + messageId);
        if (!preferences(context).contains(name)) {
            return false;
        }
        return preferences(context).edit().remove(name).commit();
    }
}
