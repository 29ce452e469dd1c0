/*
 * Handles an action that stops an earlier push task and can clear notifications. parseAction
 * builds a StopTaskBean only when the id, follow-up id and target task id keys are all present.
 * executeAction looks up the target's stored record to find its in-memory PushTaskBean. It marks
 * that task stopped, deletes its database row and cancels its tracked notification, pruning shared
 * notification groups. It clears every notification only when clearAll is set and no task-specific
 * notification was cancelled. The follow-up action runs afterwards either way.
 */
package com.igexin.push.core.action.handler;

import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.assist.sdk.AssistManager;
import com.igexin.log.core.PushLogger;
import com.igexin.push.core.CoreContext;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.bean.StopTaskBean;
import com.igexin.push.core.task.TaskManager;
import com.igexin.push.core.task.TaskRecord;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import java.util.HashSet;

import org.json.JSONObject;

public class StopTaskAction implements PushMessageInterface {
    /**
     * Prefix plus class name, placed at the start of this class's log lines.
     */
    private static final String TAG = XorStringCodec._se_v1("").intern() + StopTaskAction.class.getName();

    /**
     * Removes the database rows whose task-id column matches taskId. Any failure is logged and
     * swallowed, so stopping the in-memory task still proceeds.
     */
    private static void deleteRecord(String taskId) {
        try {
            PushLogger.filelogFormatted(TAG + XorStringCodec._se_v1("").intern() + taskId);

            CoreContext.Holder.getInstance()
                    .dbHelper.delete(XorStringCodec._se_v1("").intern(),
                    new String[]{XorStringCodec._se_v1("").intern()}, new String[]{taskId});
        } catch (Throwable e) {
            PushLogger.logException(e);
            PushLogger.debugTagged(TAG, XorStringCodec._se_v1("").intern() + e.toString());
        }
    }

    /**
     * Notifications are grouped by the action's dataUrl: notificationGroups holds the member ids
     * and notificationIds holds the single shown notification id. Callers pass the stopped task id
     * as msgId.
     */
    private static void cancelNotification(String msgId, BaseActionBean actionBean) {
        if (actionBean == null) {
            return;
        }

        com.igexin.push.core.bean.ActionConfig actionConfig = (com.igexin.push.core.bean.ActionConfig) actionBean;
        String dataUrl = actionConfig.dataUrl;
        HashSet<String> msgIds = PushGlobals.notificationGroups.get(actionConfig.dataUrl);
        Integer notificationId = PushGlobals.notificationIds.get(actionConfig.dataUrl);

        // Example: group {A, B}, stopping A leaves {B} and the notification stays up. Stopping B
        // then empties the set and triggers the cancel below.
        if (msgIds != null && !msgIds.isEmpty()) {
            msgIds.remove(msgId);
        }

        // Cancels only when every member is gone and an id was recorded. Both map entries are then
        // dropped so a later message starts a fresh group.
        if (!TextUtils.isEmpty(dataUrl)
                && notificationId != null
                && msgIds != null && msgIds.isEmpty()) {
            ((NotificationManager) PushGlobals.context.getSystemService(XorStringCodec._se_v1("").intern()))
                    .cancel(notificationId);
            PushGlobals.notificationGroups.remove(dataUrl);
            PushGlobals.notificationIds.remove(dataUrl);
        }
    }

    @Override
    public ActionPrepareState prepareExecuteAction(PushTaskBean data, final BaseActionBean actionBean) {
        return ActionPrepareState.success;
    }

    @Override
    public boolean executeAction(final PushTaskBean message, BaseActionBean baseBean) {
        String taskid = XorStringCodec._se_v1("").intern();
        StopTaskBean bean = (StopTaskBean) baseBean;
        String stopId = bean.taskId;
        boolean needCloseAllMsg = false;
        // used both as the system service name and as the action type
        String notificationType = XorStringCodec._se_v1("").intern();
        NotificationManager nm = (NotificationManager) PushGlobals.context.getSystemService(notificationType);

        if (!TextUtils.isEmpty(stopId)) {
            Cursor cursor = null;

            try {
                // Reads the stored row for stopId. Its first row supplies a column value that
                // getTaskKey combines with stopId to form the key into PushGlobals.taskBeans.
                cursor = CoreContext.Holder.getInstance().dbHelper.query(
                        XorStringCodec._se_v1("").intern(), new String[]{taskid},
                        new String[]{stopId}, null, XorStringCodec._se_v1("").intern());

                String coreId = "";
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String core = cursor.getString(cursor.getColumnIndex(XorStringCodec._se_v1("").intern()));
                        coreId = ActionFeedbackHelper.getTaskKey(stopId, core);
                    }
                }

                // With no stored row, coreId stays empty and no task is stopped. The clear-all
                // branch below can still run.
                if (!coreId.equals("")) {
                    PushTaskBean task = PushGlobals.taskBeans.get(coreId);
                    if (task != null) {
                        // Sets the task's stop flag on the shared in-memory bean before its record
                        // is deleted.
                        task.setStop(true);
                        deleteRecord(stopId);

                        String baseActionId = String.valueOf(task.getPerActionid());
                        // The task's notification is cancelled only if its per-action id is not
                        // the sentinel value, that action has the notification type, and a
                        // notification id was recorded for stopId.
                        if (!baseActionId.equals(XorStringCodec._se_v1("").intern())
                                && task.getBaseAction(baseActionId).getType().equals(notificationType)
                                && PushGlobals.taskNotificationIds.containsKey(stopId)) {
                            nm.cancel(PushGlobals.taskNotificationIds.get(stopId));
                            PushGlobals.taskNotificationIds.remove(stopId);
                            // Marks that a targeted notification was cancelled, which suppresses
                            // the clear-all step below.
                            needCloseAllMsg = true;

                            BaseActionBean actionBean = task.getActionByType(notificationType);
                            if (actionBean != null) {
                                cancelNotification(stopId, actionBean);
                            }
                        }

                        // Looks up the record held under a fixed key and removes it only if it
                        // belongs to the stopped task.
                        TaskRecord record = TaskManager.getInstance().getRecord(11111111L);
                        if (record != null) {
                            if (record.getTaskId().equals(stopId)) {
                                TaskManager.getInstance().removeRecord(record);
                            }
                        }
                    }
                }
            } catch (Throwable e) {
                PushLogger.logException(e);
            } finally {
                // The cursor is closed even when the lookup or cleanup throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        try {
            // Clearing everything requires both clearAll and no targeted cancellation in this
            // call.
            if (!needCloseAllMsg) {
                if (bean.clearAll) {
                    PushLogger.filelogFormatted(TAG + XorStringCodec._se_v1("").intern());
                    nm.cancelAll();

                    AssistManager assistManager = AssistManager.getInstance();
                    Context context = PushGlobals.context;

                    // Runs only when an assist provider exists and reports support. One of two
                    // brand codes selects which static Context method is invoked reflectively.
                    if (assistManager.provider != null && assistManager.provider.isSupport()) {
                        boolean firstBrand = assistManager.provider.getBrandCode().equals(XorStringCodec._se_v1("").intern());
                        String ASSISTPUSH_ADAPTER = XorStringCodec._se_v1("").intern();
                        String errorPrefix = XorStringCodec._se_v1("").intern();
                        String methodName = XorStringCodec._se_v1("").intern();
                        String msg;

                        // A failed reflective call is logged, and the debug message is still
                        // written afterwards.
                        if (firstBrand) {
                            try {
                                Class.forName(XorStringCodec._se_v1("").intern())
                                        .getDeclaredMethod(methodName, Context.class).invoke(null, context);
                            } catch (Throwable e) {
                                PushLogger.logException(e);
                                PushLogger.filelogFormatted(errorPrefix + e.toString());
                            }
                            msg = XorStringCodec._se_v1("").intern();
                            PushLogger.debugTagged(ASSISTPUSH_ADAPTER, msg);
                        } else if (assistManager.provider.getBrandCode().equals(XorStringCodec._se_v1("").intern())) {
                            try {
                                Class.forName(XorStringCodec._se_v1("").intern())
                                        .getDeclaredMethod(methodName, Context.class).invoke(null, context);
                            } catch (Throwable e) {
                                PushLogger.logException(e);
                                PushLogger.filelogFormatted(errorPrefix + e.toString());
                            }
                            msg = XorStringCodec._se_v1("").intern();
                            PushLogger.debugTagged(ASSISTPUSH_ADAPTER, msg);
                        }
                    }

                    // all notifications are gone, so forget the grouped notification ids too
                    PushGlobals.notificationIds.clear();
                    // Both grouping maps are emptied together, so no group keeps a notification id
                    // that cancelAll has already removed.
                    PushGlobals.notificationGroups.clear();
                }
            }
        } catch (Throwable e) {
            PushLogger.logException(e);
        }

        // The follow-up action runs whether or not a task was found or notifications were cleared.
        if (!baseBean.getDoActionId().equals("")) {
            ActionFeedbackHelper.executeActionById(message.getTaskId(), message.getMessageId(), baseBean.getDoActionId());
        }

        return true;
    }

    @Override
    public BaseActionBean parseAction(JSONObject jsonObject) {
        String id = XorStringCodec._se_v1("").intern();
        String doId = XorStringCodec._se_v1("").intern();
        String performerTaskId = XorStringCodec._se_v1("").intern();

        try {
            // Only the target task id is required beyond the two action ids, and clearAll comes
            // from optBoolean, which yields false when the key is absent.
            if (jsonObject.has(doId)
                    && jsonObject.has(id)
                    && jsonObject.has(performerTaskId)) {

                StopTaskBean bean = new StopTaskBean();
                bean.setType(XorStringCodec._se_v1("").intern());
                bean.setActionId(jsonObject.getString(id));
                bean.setDoActionId(jsonObject.getString(doId));
                bean.taskId = jsonObject.getString(performerTaskId);
                bean.clearAll = jsonObject.optBoolean(XorStringCodec._se_v1("").intern());

                return bean;
            }
        } catch (Exception e) {
            // Any parse failure is logged and the method falls through to return null.
            PushLogger.logException(e);
        }

        return null;
    }
}
