/*
 * Keeps the ids of posted notifications per tag, cancels notifications through the system
 * NotificationManager, maps notification ringtone titles to content Uris, and sets non-public
 * Notification fields by reflection. A static initializer resolves three Field objects once, and
 * each setter does nothing if its lookup failed. saveNotificationId, removeNotificationId and the
 * cancel methods share notifyIdsByTag, where ids are held as decimal strings.
 * removeNotificationMessage reads a message's notify id from MessageDbUtil, drops that id from the
 * map using the package name as the tag, and then deletes the message record, all under one lock.
 * Ringtones are loaded lazily into ringtoneUris, keyed by lowercase title.
 */
package com.meizu.cloud.pushsdk.notification.resource;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 通知管理及其它
 *
 */
public class NotificationCache {

    /**
     * Makes the id lookup, cached-id removal and database removal for one message run without
     * interleaving with another removeNotificationMessage call.
     */
    private static final Object lock = new Object();

    /**
     * The outer map is concurrent; each inner set is a plain HashSet created by
     * saveNotificationId.
     */
    private static final Map<String, Set<String>> notifyIdsByTag = new ConcurrentHashMap<String, Set<String>>();
    /**
     * Stays null if the cursor is null or loading fails before the map is created, and then a
     * later getRingtoneUri call tries the load again.
     */
    private static Map<String, Uri> ringtoneUris = null;

    /**
     * A field that stays null turns its matching setter into a no-op.
     */
    private static Field extraField = null;
    private static Field hiddenFlagField = null;
    private static Field contentIntentField = null;

    static {
        try {
            extraField = Notification.class.getDeclaredField(XorStringCodec.xorTransform("").intern());
            Class<?> notificationExtras = Class.forName(XorStringCodec.xorTransform("").intern());
            // This field belongs to the class loaded by name, so setHiddenFlag applies it to the
            // object read through extraField, not to the Notification itself.
            hiddenFlagField = notificationExtras.getDeclaredField(XorStringCodec.xorTransform("").intern());
            hiddenFlagField.setAccessible(true);

            contentIntentField = Notification.class.getDeclaredField(XorStringCodec.xorTransform("").intern());
            contentIntentField.setAccessible(true);
        } catch (NoSuchFieldException e) {
            DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + e.getMessage());
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void setContentIntent(Notification notification, PendingIntent pendingIntent) {
        if (contentIntentField != null) {
            try {
                contentIntentField.set(notification, pendingIntent);
            } catch (IllegalAccessException e) {
                DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + e.getMessage());
            }
        }
    }

    public static void setHiddenFlag(Notification notification, boolean flag) {
        if (extraField != null && hiddenFlagField != null) {
            try {
                Object extraObject = extraField.get(notification);
                // The flag is stored as the int 1 or 0.
                hiddenFlagField.set(extraObject, flag ? 1 : 0);
            } catch (IllegalAccessException e) {
                DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + e.getMessage());
            }
        }
    }

    /**
     * cancel all notification
     */
    public static void cancelAllNotifications(Context context) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(XorStringCodec.xorTransform("").intern());
        if (mgr != null) {
            mgr.cancelAll();
        }
    }

    /**
     * cancel notification by tag
     *
     * @param tag     tag of notification
     */
    public static void cancelNotificationsByTag(Context context, String tag) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(XorStringCodec.xorTransform("").intern());
        if (mgr != null && !TextUtils.isEmpty(tag)) {
            // Only ids saved under this exact tag are cancelled; an empty tag or an unknown tag
            // cancels nothing.
            Set<String> notifyIds = notifyIdsByTag.get(tag);
            if (notifyIds != null) {
                for (String id : notifyIds) {
                    DebugLogger.i(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + id + XorStringCodec.xorTransform("").intern());
                    // Ids are parsed back from the decimal strings written by String.valueOf.
                    mgr.cancel(Integer.parseInt(id));
                }
                // The set is emptied but stays in the map, so a later save for this tag adds to
                // the same set.
                notifyIds.clear();
            }
        }
    }

    /**
     * cancel notification by notifyId
     *
     * @param notifyId id of notification
     */
    public static void cancelNotification(Context context, String tag, int notifyId) {
        NotificationManager mgr = (NotificationManager) context.getSystemService(XorStringCodec.xorTransform("").intern());
        if (mgr != null) {
            DebugLogger.i(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + notifyId);
            // The cancel happens even if the id was never saved; the cached id is removed
            // afterwards, if present.
            mgr.cancel(notifyId);
            Set<String> notifyIds = NotificationCache.notifyIdsByTag.get(tag);
            if (notifyIds != null) {
                notifyIds.remove(String.valueOf(notifyId));
            }
        }
    }

    /**
     * 移除消息
     *
     * @return 消息为空时返回 false
     */
    public static boolean removeNotificationMessage(Context context, String packageName, String messageId) {
        String prefix = XorStringCodec.xorTransform("").intern();
        synchronized (lock) {
            if (TextUtils.isEmpty(messageId)) {
                return false;
            }
            // The package name serves as the tag, so this affects only ids saved under that
            // package name.
            int notifyId = MessageDbUtil.getNotifyId(context, packageName, messageId);
            DebugLogger.e(XorStringCodec.xorTransform("").intern(), prefix + messageId + XorStringCodec.xorTransform("").intern() + notifyId);

            // This only drops the cached id; it does not cancel the posted notification.
            removeNotificationId(context, packageName, notifyId);
            return MessageDbUtil.removeMessageId(context, packageName, messageId);
        }
    }

    /**
     * 获取铃声的 Uri
     *
     * @param context   Context.
     * @param ringtoneName 铃声名称
     * @return 找不到时返回 null
     */
    public static Uri getRingtoneUri(Context context, String ringtoneName) {
        if (context == null || TextUtils.isEmpty(ringtoneName)) {
            return null;
        }
        // 检查设备有没有铃声
        Uri default_uri = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION);
        // Returns null when the device has no default notification ringtone, even if a ringtone
        // with the given name exists.
        if (default_uri == null) {
            return null;
        }

        //Get all ringtones Uri
        if (ringtoneUris == null) {
            loadRingtones(context);
        }

        // 没有铃声
        if (ringtoneUris == null || ringtoneUris.size() == 0) {
            return null;
        }
        // The name is lowercased to match the stored keys, so "Chime" finds a ringtone titled
        // "CHIME".
        return ringtoneUris.get(ringtoneName.toLowerCase());
    }

    /**
     * 加载所有当前可用的铃声
     *
     * @param context Context
     */
    private synchronized static void loadRingtones(Context context) {
        // Checked again inside the synchronized method, so concurrent first callers load the
        // ringtones only once.
        if (ringtoneUris != null) return;

        Cursor cursor = null;
        try {
            RingtoneManager ringtoneMgr = new RingtoneManager(context);

            ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
            cursor = ringtoneMgr.getCursor();
            if (cursor != null) {
                ringtoneUris = new HashMap<String, Uri>(cursor.getCount());
                boolean hasNext = cursor.moveToFirst();

                while (hasNext) {
                    String title = cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX);
                    String uriColumn = cursor.getString(RingtoneManager.URI_COLUMN_INDEX);
                    // The row id is appended to the base Uri from the URI column: a base of
                    // .../media and id 12 give .../media/12.
                    final Uri uri = ContentUris.withAppendedId(Uri.parse(uriColumn), cursor.getLong(RingtoneManager.ID_COLUMN_INDEX));
                    if (!TextUtils.isEmpty(title) && uri != null) {
                        // Untitled rows are skipped. Titles that differ only in case share one
                        // key, and the later row wins.
                        ringtoneUris.put(title.toLowerCase(), uri);
                    }
                    hasNext = cursor.moveToNext();
                }
            }
        } catch (Exception e) {
            DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * save the notification
     */
    public static void saveNotificationId(Context context, String tag, int notifyId) {
        Set<String> notifyIds = notifyIdsByTag.get(tag);
        DebugLogger.i(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + notifyId);
        if (notifyIds == null) {
            // Each id is stored as a string, so saving the same id twice keeps a single entry.
            notifyIds = new HashSet<String>();
            notifyIds.add(String.valueOf(notifyId));
            notifyIdsByTag.put(tag, notifyIds);
        } else {
            notifyIds.add(String.valueOf(notifyId));
        }
    }

    /**
     * remove the notification by notifyId
     */
    public static void removeNotificationId(Context context, String tag, int notifyId) {
        Set<String> notifyIds = NotificationCache.notifyIdsByTag.get(tag);
        if (notifyIds != null) {
            // Unknown tags and ids that were never saved are ignored; nothing is cancelled here.
            notifyIds.remove(String.valueOf(notifyId));
            DebugLogger.i(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + notifyId);
        }
    }
}
