/*
 * Handles a tap on a pushed notification delivered as an Intent. It first updates the global
 * grouping maps and cancels the system notification once every task grouped under it has been
 * handled. Then, when the Intent names this app's package and the registered app id, it forwards
 * the Intent through SocketController, marks the message clicked and sends click feedback. All
 * state lives in PushGlobals and the stores; the singleton holds none, and handleIntent is static.
 */
package com.igexin.push.core.notification;

import apkmanager.stringen.v1.XorStringCodec;

public class NotificationActionHandler {

    private static NotificationActionHandler instance;

    private static final String emptyText = "";

    /**
     * Lazily creates the single instance with double-checked locking on the class.
     */
    public static NotificationActionHandler getInstance() {
        if (instance == null) {
            synchronized (NotificationActionHandler.class) {
                if (instance == null) {
                    instance = new NotificationActionHandler();
                }
            }
        }
        return instance;
    }

    public static void handleIntent(android.content.Intent intent) {
        String taskId = intent.getStringExtra(XorStringCodec.xorTransform(emptyText).intern());
        String notificationId = intent.getStringExtra(XorStringCodec.xorTransform(emptyText).intern());
        // Both lookups are keyed by the notification id extra; an id with no group gives null here
        // and skips the cancel below.
        java.util.HashSet<String> taskIds = com.igexin.push.core.PushGlobals.groupTaskIds.get(notificationId);
        Integer sysNotificationId = com.igexin.push.core.PushGlobals.groupNotificationIds.get(notificationId);
        if (taskIds != null && !taskIds.isEmpty()) {
            // Example: a group holding {A, B} drops A on the first tap and keeps its notification;
            // tapping B empties the set, so the notification is cancelled and both map entries are
            // removed.
            taskIds.remove(taskId);
        }
        // cancel the shown notification once none of its tasks are left
        if (!android.text.TextUtils.isEmpty(notificationId) && sysNotificationId != null && taskIds != null && taskIds.isEmpty()) {
            android.app.NotificationManager notificationManager = (android.app.NotificationManager) com.igexin.push.core.PushGlobals.appContext.getSystemService(XorStringCodec.xorTransform(emptyText).intern());
            notificationManager.cancel(sysNotificationId.intValue());
            com.igexin.push.core.PushGlobals.groupTaskIds.remove(notificationId);
            com.igexin.push.core.PushGlobals.groupNotificationIds.remove(notificationId);
        }
        String packageName = intent.getStringExtra(XorStringCodec.xorTransform(emptyText).intern());
        String packageNameKey = XorStringCodec.xorTransform(emptyText).intern();
        String packageNameValue = intent.getStringExtra(packageNameKey);
        // Goes on only when the first extra equals this app's package name and the second equals
        // PushGlobals.registeredAppId; if either is null, forwarding and feedback are skipped.
        if (packageName != null && packageNameValue != null && packageName.equals(com.igexin.push.core.PushGlobals.appContext.getPackageName()) && packageNameValue.equals(com.igexin.push.core.PushGlobals.registeredAppId)) {
            // The second extra is rewritten to currentAppId before the Intent is dispatched.
            intent.putExtra(packageNameKey, com.igexin.push.core.PushGlobals.currentAppId);
            com.igexin.push.core.SocketController.getInstance().dispatchIntent(intent);
            com.igexin.push.core.storage.PushMessageStore.getInstance();
            // Records the click for this task id in the message store.
            com.igexin.push.core.storage.PushMessageStore.updateIntField(com.igexin.push.core.PushUtils.ACTION_CLICKED, taskId);
            com.igexin.push.extension.mod.PushTaskBean pushTask = new com.igexin.push.extension.mod.PushTaskBean();
            pushTask.setAppid(intent.getStringExtra(XorStringCodec.xorTransform(emptyText).intern()));
            pushTask.setMessageId(intent.getStringExtra(XorStringCodec.xorTransform(emptyText).intern()));
            pushTask.setTaskId(taskId);
            pushTask.setId(intent.getStringExtra(XorStringCodec.xorTransform(emptyText).intern()));
            String titleKey = XorStringCodec.xorTransform(emptyText).intern();
            intent.getStringExtra(titleKey);
            String contentKey = XorStringCodec.xorTransform(emptyText).intern();
            intent.getStringExtra(contentKey);
            try {
                // The action extra is read as an integer offset from 30010, so "2" gives 30012; a
                // missing or non-numeric extra throws NumberFormatException and the method returns
                // without sending feedback.
                int actionId = 30010 + Integer.parseInt(intent.getStringExtra(XorStringCodec.xorTransform(emptyText).intern()));
                pushTask.setCurrentActionid(String.valueOf(actionId));
                // The boolean extra decides whether the title extra or the content extra follows
                // the prefix in the feedback text.
                String str = intent.getBooleanExtra(XorStringCodec.xorTransform(emptyText).intern(), false) ? new StringBuilder(XorStringCodec.xorTransform(emptyText).intern()).append(intent.getStringExtra(titleKey)).toString()
                        : new StringBuilder(XorStringCodec.xorTransform(emptyText).intern()).append(intent.getStringExtra(contentKey)).toString();
                com.igexin.sdk.main.FeedbackImpl.getInstance().feedbackMessageAction(pushTask, String.valueOf(actionId), str);
                return;
            } catch (Exception unused) {
                return;
            }
        }
    }
}
