/*
 * Manages one in-app popup at a time, from building it to tearing it down. showInApp builds a
 * BasePopup from a cached AdInfo config. It then either posts message code 1002 through
 * ActionManager2 or, when maxLines is 40, starts a Scheduler that discards the message when it
 * finishes. handleMessage attaches the popup to the tracked activity, and onPopupShown reports and
 * records the shown id. Click, close, discard and refresh paths go through dismissCurrent or
 * dismiss, which remove the view on the main thread and otherwise re-post code 1003. State shared
 * between calls is the popup, the scheduler, the shown ids and the target activity name.
 */
package cn.jpush.android.inappmessage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.activity.ActivityTracker;
import cn.jpush.android.activity.Scheduler;
import cn.jpush.android.cache2.MessageCache;
import cn.jpush.android.cache2.PreferenceStore;
import cn.jpush.android.t.AdInfo;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.inapp.BasePopup;
import cn.jpush.android.notify.NotiCache;
import cn.jpush.android.notify.NotificationUtils;
import cn.jpush.android.popup.ConfigCache;
import cn.jpush.android.popup.PopupViewManager;
import cn.jpush.android.popup.RichPushResources;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.InAppDismissHandler;
import cn.jpush.android.receiver.SafeRunnable;

import java.util.ArrayList;
import java.util.List;

public class InAppMessageManager implements BasePopup.ClickCallback {
    /**
     * Lazily created singleton; volatile lets the double-checked locking in getInstance publish a
     * fully built instance.
     */
    private static volatile InAppMessageManager _this;
    private Scheduler scheduler;
    private PopupViewManager popupManager = new PopupViewManager();
    /**
     * Gets the id of each message that reaches onPopupShown, duplicates included; only
     * refreshActivity clears it, and hasPending tests its size.
     */
    private List<String> shownIds = new ArrayList<>();
    /**
     * Set only by refreshActivity; handleMessage skips any message whose non-empty inAppShowTarget
     * differs from it.
     */
    private String targetActivity;
    /**
     * The popup built by the last showInApp; dismissPopup resets it to null only when it runs on
     * the main thread.
     */
    private BasePopup popup;
    public static InAppMessageManager getInstance() {
        if (_this == null) {
            synchronized (InAppMessageManager.class) {
                if (_this == null) {
                    _this = new InAppMessageManager();
                }
            }
        }
        return _this;
    }

    /**
     * Public, so further instances can exist beside the singleton, each with its own popup and id
     * list.
     */
    public InAppMessageManager() {
    }

    /**
     * Starts the ActionManager2 service with no bundle, only while the app is in the foreground
     * and no popup is showing. A null context is logged and ignored, and any error is only logged.
     */
    private void tryStartService(Context context) {
        String tag = XorStringCodec._se_v1("").intern();
        String inputError = XorStringCodec._se_v1("").intern();
        try {
            if (context == null) {
                Logger.w(inputError, tag + context);
                return;
            }

            if (ActionUtil.isAppInForeground(context) && !isShowing()) {
                cn.jpush.android.action2.ActionManager2.getInstance()
                        .startService(context, null, XorStringCodec._se_v1("").intern());

            }
        } catch (Throwable e) {
            String err = XorStringCodec._se_v1("").intern();
            Logger.d(inputError, err + e);
        }
    }

    /**
     * Cancels the scheduler first, so a pending onFinish cannot discard a message whose popup is
     * already being removed.
     */
    private void dismissCurrent(Context context) {

        try {
            cancelScheduler();

            // On the main thread the view is removed at once; other threads hand the current
            // popup's config to ActionManager2 as code 1003 instead.
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                dismissPopup(context);

            } else {
                cn.jpush.android.action2.ActionManager2.getInstance()
                        .sendDelayedMessage(context, popup.getConfig(), 1003);

            }

        } catch (Throwable e) {
            String msg = XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger.w(XorStringCodec._se_v1("").intern(), msg);
        }
    }

    private void cancelScheduler() {
        if (scheduler != null) {
            Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            scheduler.cancel();
        }
    }

    /**
     * Does nothing when there is no popup. Only the main thread touches the view; other threads
     * re-post code 1003 rather than dismissing directly.
     */
    private void dismissPopup(Context context) {
        String tag = XorStringCodec._se_v1("").intern();
        if (popupManager == null || popup == null) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        try {
            if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
                popupManager.dismiss(context, popup);
                // Detaches this manager as listener before dropping the reference, so the removed
                // popup can no longer call onClickWithData here.
                popup.setListener(null);
                popup = null;
            } else {
                cn.jpush.android.action2.ActionManager2.getInstance().sendDelayedMessage(context, popup.getConfig(), 1003);
            }
            Logger.d(tag, XorStringCodec._se_v1("").intern());
        } catch (Throwable e) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * Cancels any earlier scheduler, so only one is live. The new one is started with 10000L and
     * 1000L, and its onFinish discards this message unless continueShow cancels it first.
     */
    private void startScheduler(Context context, PushMessage message) {
        Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        cancelScheduler();

        scheduler = new Scheduler();
        scheduler.start(new Scheduler.SchedulerTask() {
            @Override
            public void onFinish() {
                Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                discardMessage(context, message);
            }
        }, 10000L, 1000L);
    }

    /**
     * Used when NotiCache reports the message as cancelled. maxLines 40 reports code 1602 through
     * reportInApp; other values report 2000 with category 4.
     */
    private void reportShown(Context context, PushMessage message) {

        String tag = XorStringCodec._se_v1("").intern();
        String err = XorStringCodec._se_v1("").intern();

        try {
            Logger.d(tag, err + message.msgId);
            if (40 == message.maxLines) {
                StatHelper.reportInApp(message.msgId, 1602, context);
            } else {
                StatHelper.report(context, message.msgId, 2000, 4);
            }
        } catch (Throwable e) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + e);
        }
    }

    /**
     * Runs once the popup is attached. It dispatches an action, runs dispatchSpecial, binds data
     * for types other than 40 and schedules code 1005 for type 30. It then reports display,
     * records the id, calls finishShown(true) and saves maxRetry as the deadline. A throw at any
     * step skips the rest and is only logged.
     */
    private void onPopupShown(Context context, PushMessage message) {
        String tag = XorStringCodec._se_v1("").intern();
        String prefix = XorStringCodec._se_v1("").intern();

        try {
            Logger.d(tag, prefix + message.msgId);

            NotificationUtils.dispatchAction(context,
                    XorStringCodec._se_v1("").intern(), message, null);

            dispatchSpecial(context, message);

            if (40 != message.maxLines) {
                popup.bindData();
                if (30 == message.maxLines) {
                    cn.jpush.android.action2.ActionManager2.getInstance()
                            .scheduleAction(context, message, 1005);
                }
            }
            reportDisplay(context, message);

            // Recorded after reporting, so hasPending turns true only for messages that got this
            // far.
            shownIds.add(message.msgId);

            finishShown(context, true);

            ConfigCache.saveDeadline(context, message.maxRetry);

        } catch (Throwable e) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + e);
        }
    }

    /**
     * Display stat: code 1600 through reportInApp for maxLines 40, otherwise report with 3000 and
     * 4.
     */
    private void reportDisplay(Context context, PushMessage message) {
        String id = message.msgId;
        if (40 == message.maxLines) {
            StatHelper.reportInApp(id, 1600, context);
        } else {
            StatHelper.report(context, id, 3000, 4);
        }
    }

    /**
     * Dismiss stat: code 1604 for maxLines 40, otherwise 3000-series code 3012 with category 4.
     */
    private void reportDismiss(Context context, PushMessage message) {
        String id = message.msgId;
        if (40 == message.maxLines) {
            StatHelper.reportInApp(id, 1604, context);
        } else {
            StatHelper.report(context, id, 3012, 4);
        }
    }

    /**
     * Acts only when message.height is 104. It then passes the message serialized by toJsonString
     * in a Bundle to an ActionManager2 service start; other heights do nothing.
     */
    private void dispatchSpecial(Context context, PushMessage message) {

        String tag = XorStringCodec._se_v1("").intern();
        String invalidInput = XorStringCodec._se_v1("").intern();
        String inputError = XorStringCodec._se_v1("").intern();
        try {
            if (context == null || message == null) {
                Logger.w(inputError, invalidInput + context);
                return;
            }
            if (104 == message.height) {
                Logger.d(inputError, tag + message.height + XorStringCodec._se_v1("").intern()
                        + ActionUtil.describeState(context));

                Bundle bundle = new Bundle();
                bundle.putString(XorStringCodec._se_v1("").intern(), message != null ? message.toJsonString() : "");
                cn.jpush.android.action2.ActionManager2.getInstance()
                        .startService(context, bundle, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            Logger.d(inputError, XorStringCodec._se_v1("").intern() + e);
        }
    }

    /**
     * Returns false when context or message is null, or when resource resolution returns null.
     * maxLines 40 uses prepareResources, and any other value uses resolveJsonResources.
     */
    private static boolean hasResources(Context context, PushMessage message) {
        String tag = XorStringCodec._se_v1("").intern();
        if (context == null || message == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            return false;
        }
        if ((40 == message.maxLines
                ? RichPushResources.prepareResources(context, message)
                : RichPushResources.resolveJsonResources(context, message)) == null) {
            Logger.ww(tag, XorStringCodec._se_v1("").intern());
            return false;
        }
        return true;
    }

    /**
     * Removes the popup only with a non-null context, but always cancels pending code 1005.
     */
    public void dismiss(Context context) {
        if (context != null) {
            dismissPopup(context);
        }
        cn.jpush.android.action2.ActionManager2.getInstance()
                .cancelMessage(1005);

    }

    /**
     * Intentionally empty; only onClickWithData reacts to popup clicks.
     */
    @Override
    public void onClick(Context context, View view) {
    }

    /**
     * Cancels code 1005 and stores the current time in PreferenceStore. It then dismisses the
     * popup and may start the service for further work.
     */
    @Override
    public void onClickWithData(Context context, View view, Object o) {
        String tag = XorStringCodec._se_v1("").intern();
        Logger.dd(tag, XorStringCodec._se_v1("").intern());
        cn.jpush.android.action2.ActionManager2.getInstance().cancelMessage(1005);
        PreferenceStore.setLong(context, System.currentTimeMillis());

        dismissCurrent(context);
        tryStartService(context);
    }

    /**
     * Entry point for a new message. Null input is logged and dropped without discarding.
     */
    public void showInApp(Context context, PushMessage message) {
        String msg = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        Logger.dd(tag, msg);
        if (context == null || message == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + context);
            return;
        }
        try {
            // Configs are refreshed before the isShowing check, so they update even when this
            // message is then dropped.
            ConfigCache.refreshConfigs(context, message, message.maxLines);

            // While another popup is up, the message returns here without discardMessage, so it is
            // neither reported nor dismissed.
            if (isShowing()) {
                Logger.d(tag, XorStringCodec._se_v1("").intern());
                return;
            }

            AdInfo config = ConfigCache.getConfig(context, message.maxLines);
            if (config == null) {
                discardMessage(context, message);
                Logger.w(tag, XorStringCodec._se_v1("").intern());
                return;
            }

            // Replaces the popup field before canShow is checked. A rejected popup is still the
            // one discardMessage then tries to dismiss.
            popup = BasePopup.create(context, config, message, message.maxLines);
            if (popup.canShow()) {
                popup.setListener(this);
                // Types other than 40 post code 1002 at once; type 40 waits on the scheduler until
                // continueShow posts 1002 or onFinish discards it.
                if (40 != message.maxLines) {
                    Logger.dd(tag, XorStringCodec._se_v1("").intern());
                    cn.jpush.android.action2.ActionManager2.getInstance()
                            .sendDelayedMessage(context, message, 1002);
                } else {
                    Logger.dd(tag, XorStringCodec._se_v1("").intern());

                    startScheduler(context, message);
                }
                Logger.dd(tag, XorStringCodec._se_v1("").intern());
            } else {
                discardMessage(context, message);
                Logger.ww(tag, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable e) {
            discardMessage(context, message);
            Logger.w(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }

    }

    /**
     * Cancels the scheduler first, so its onFinish cannot also discard. With null input or
     * scheduled false the message is discarded; otherwise code 1002 is posted.
     */
    public void continueShow(Context context, PushMessage message, boolean scheduled) {
        cancelScheduler();
        String tag = XorStringCodec._se_v1("").intern();
        if (context == null || message == null || !scheduled) {
            discardMessage(context, message);

            Logger.w(tag, XorStringCodec._se_v1("").intern());
            Logger.d(tag, XorStringCodec._se_v1("").intern() + context + XorStringCodec._se_v1("").intern() + scheduled
                    + XorStringCodec._se_v1("").intern() + message);
            return;
        }
        Logger.dd(tag, XorStringCodec._se_v1("").intern());
        cn.jpush.android.action2.ActionManager2.getInstance().sendDelayedMessage(context, message, 1002);
    }

    /**
     * Dismisses only when a popup exists, popupManager matches the given ids and reports that the
     * popup can be dismissed.
     */
    public void handleMessages(Context context, String ids) {
        if (context != null && popupManager != null && popup != null) {
            if (popupManager.matchesIds(ids) && popupManager.canDismiss(popup)) {
                String msg = XorStringCodec._se_v1("").intern() + ids;
                Logger.d(XorStringCodec._se_v1("").intern(), msg);
                dismissCurrent(context);
            }
        }
    }


    /**
     * Splits the ids on a separator and skips empty tokens. Each id removed from MessageCache is
     * reported, and ids not in the cache are dispatched as an action instead.
     */
    public void handleMessagesByIds(Context context, String messageIds) {

        if (context == null || TextUtils.isEmpty(messageIds)) {
            String msg = XorStringCodec._se_v1("").intern() + messageIds;
            Logger.w(XorStringCodec._se_v1("").intern(), msg);
            return;
        }

        String[] tokens = messageIds.split(XorStringCodec._se_v1("").intern());
        for (String token : tokens) {
            if (TextUtils.isEmpty(token)) {
                continue;
            }
            PushMessage message = MessageCache.getInstance().findMessage(token);
            if (MessageCache.getInstance().removeMessage(token)) {

                // With exactly two tokens [x, y], removing either x or y reports under y, so both
                // stats carry the second id.
                if (tokens.length == 2) {
                    token = tokens[1];
                }

                // A cached message with maxLines other than 40 reports 4005. A missing message or
                // type 40 reports code 1602 through reportInApp.
                if (message != null && 40 != message.maxLines) {
                    StatHelper.report(context, token, 4005, 4);
                } else {
                    StatHelper.reportInApp(token, 1602, context);
                }
            } else {

                // The placeholder carries only msgId, the one field set, for the action dispatch.
                PushMessage placeholder = new PushMessage();
                placeholder.msgId = token;

                NotificationUtils.dispatchAction(context,
                        XorStringCodec._se_v1("").intern(),
                        placeholder, null);
            }
        }
    }

    /**
     * Tries to show the popup built by showInApp. A null input is discarded. Background state or a
     * target mismatch returns without discarding, and a cancelled message is reported as shown.
     */
    public void handleMessage(Context context, PushMessage message) {
        String err = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();

        try {
            if (context == null || message == null) {
                Logger.w(tag, err + context);
                discardMessage(context, message);
                return;
            }
            if (!ActionUtil.isAppInForeground(context)) {
                Logger.ww(tag, XorStringCodec._se_v1("").intern());
                return;
            }

            if (NotiCache.checkCancelled(context, message.msgId, "", message.maxLimit)) {
                Logger.dd(tag, XorStringCodec._se_v1("").intern());
                reportShown(context, message);
                return;
            }
            Activity activity = ActivityTracker.getActivity(context);
            try {

                // An empty inAppShowTarget matches any activity; otherwise it must equal the name
                // last set by refreshActivity.
                if (!TextUtils.isEmpty(message.inAppShowTarget)
                        && !TextUtils.equals(message.inAppShowTarget, targetActivity)) {
                    Logger.dd(tag, XorStringCodec._se_v1("").intern());
                    return;
                }
            } catch (Throwable e) {
            }
            // Needs both a tracked activity and popupManager accepting the popup. Otherwise the
            // message is discarded, which also dismisses the popup.
            if (activity != null && popupManager.show(activity, popup)) {
                Logger.dd(tag, XorStringCodec._se_v1("").intern());
                onPopupShown(context, message);
            } else {
                Logger.ww(tag, XorStringCodec._se_v1("").intern());
                discardMessage(context, message);
            }
        } catch (Throwable e) {
            discardMessage(context, message);
            Logger.ww(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * True once any message has reached onPopupShown since the last refreshActivity.
     */
    public boolean hasPending() {
        String msg = XorStringCodec._se_v1("").intern() + (shownIds.size() > 0);
        Logger.d(XorStringCodec._se_v1("").intern(), msg);
        return shownIds.size() > 0;
    }

    /**
     * Acts only if the closed message's id equals the showing popup's config id. It then posts
     * code 1003, reports 1602, may start the service and stores the current time.
     */
    public void onCurrentClosed(Context context, PushMessage inApp) {
        if (context == null || inApp == null) {
            return;
        }
        String msgId = inApp.msgId;

        if (isShowing() && popup != null) {
            PushMessage curInApp = popup.getConfig();
            if (curInApp == null) {
                return;
            }
            String msg = XorStringCodec._se_v1("").intern() + msgId + XorStringCodec._se_v1("").intern() + curInApp.msgId;
            Logger.d(XorStringCodec._se_v1("").intern(), msg);
            if (TextUtils.equals(msgId, curInApp.msgId)) {
                cn.jpush.android.action2.ActionManager2.getInstance()
                        .sendDelayedMessage(context, curInApp, 1003);

                StatHelper.reportInApp(msgId, 1602, context);
                tryStartService(context);

                PreferenceStore.setLong(context, System.currentTimeMillis());
            }
        }
    }

    /**
     * Delegates to popupManager with the current popup, which may be null.
     */
    public boolean isShowing() {
        return popupManager != null && popupManager.isShowing(popup);
    }

    /**
     * Hands a non-null message to InAppDismissHandler. Then, as with a click, it stores the time,
     * dismisses and may start the service.
     */
    public void onDismissed(Context context, PushMessage message) {
        String tab = XorStringCodec._se_v1("").intern();
        String err = XorStringCodec._se_v1("").intern();
        Logger.dd(tab, err);

        if (null != message) {
            InAppDismissHandler.getInstance().handle(context, message);
        }

        PreferenceStore.setLong(context, System.currentTimeMillis());
        dismissCurrent(context);
        tryStartService(context);
    }

    /**
     * Lighter than discardMessage: no finishShown(false) and no dismissCurrent. A null message
     * throws at the log line, and the catch skips every step.
     */
    public void onMessageExpired(Context context, PushMessage message) {
        String tag = XorStringCodec._se_v1("").intern();
        String kk = XorStringCodec._se_v1("").intern();

        try {
            Logger.d(tag, kk + message.msgId);
            dispatchSpecial(context, message);
            reportDismiss(context, message);
            tryStartService(context);
        } catch (Throwable e) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + e);

        }
    }

    /**
     * Order: finishShown(false), dispatchSpecial, dismiss, report 1604 or 3012, then maybe start
     * the service. A null message throws at the first log, so none of these run.
     */
    public void discardMessage(Context context, PushMessage message) {

        String tag = XorStringCodec._se_v1("").intern();
        String err = XorStringCodec._se_v1("").intern();
        try {
            Logger.d(tag, err + message.msgId);
            finishShown(context, false);
            dispatchSpecial(context, message);
            dismissCurrent(context);
            reportDismiss(context, message);
            tryStartService(context);
        } catch (Throwable e) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + e);

        }
    }

    /**
     * Only when a popup exists: calls its onDismiss and schedules code 1005 for the message. The
     * popup field itself is left set.
     */
    public void onMessageFailed(Context context, PushMessage message) {

        try {
            BasePopup current = popup;
            if (current != null) {
                current.onDismiss();
                cn.jpush.android.action2.ActionManager2.getInstance()
                        .scheduleAction(context, message, 1005);
            }
        } catch (Throwable e) {
            String msg = XorStringCodec._se_v1("").intern() + e;
            Logger.d(XorStringCodec._se_v1("").intern(), msg);
        }
    }

    /**
     * Sends the flag in a Bundle to an ActionManager2 service start: true from onPopupShown, false
     * from discardMessage.
     */
    public void finishShown(Context context, boolean future) {
        Bundle data = new Bundle();
        data.putBoolean(XorStringCodec._se_v1("").intern(), future);
        cn.jpush.android.action2.ActionManager2.getInstance()
                .startService(context, data, XorStringCodec._se_v1("").intern());
    }


    /**
     * Runnable that checks resources before dispatching to the receiver. When resources are
     * missing it first calls finishCurrent(false) and dispatches with a different action.
     */
    public static class DelayedDispatch extends SafeRunnable {

        Context context;
        PushMessage message;

        public DelayedDispatch(Context context, PushMessage inAppMessage) {
            this.context = context;
            this.message = inAppMessage;
        }

        @Override
        public void execute() {

            try {
                if (InAppMessageManager.hasResources(context, message)) {
                    cn.jpush.android.action2.ActionManager2.getInstance()
                            .dispatchToReceiver(context, message, XorStringCodec._se_v1("").intern());
                    return;
                }
                cn.jpush.android.action2.ActionManager2.getInstance().finishCurrent(context, false);
                cn.jpush.android.action2.ActionManager2.getInstance()
                        .dispatchToReceiver(context, message, XorStringCodec._se_v1("").intern());
            } catch (Throwable e) {
                String msg = XorStringCodec._se_v1("").intern() + e.getMessage();
                Logger.ww(XorStringCodec._se_v1("").intern(), msg);
            }
        }
    }

    /**
     * Resets per-screen state: clears shownIds, stores the target, writes -1 instead of a
     * timestamp and dismisses any popup. It then starts the service with the target in the Bundle,
     * or an empty Bundle when target is empty. When all is true it starts a second service with no
     * bundle.
     */
    public void refreshActivity(Context context, boolean all, String target) {
        String msg = XorStringCodec._se_v1("").intern() + all + XorStringCodec._se_v1("").intern() + target;
        String tag = XorStringCodec._se_v1("").intern();
        Logger.d(tag, msg);
        shownIds.clear();
        targetActivity = target;
        PreferenceStore.setLong(context, -1L);

        dismiss(context);

        Bundle data = new Bundle();
        if (!TextUtils.isEmpty(target)) {
            data.putString(XorStringCodec._se_v1("").intern(), target);
        }
        cn.jpush.android.action2.ActionManager2.getInstance()
                .startService(context, data, XorStringCodec._se_v1("").intern());
        if (all) {
            Logger.d(tag, "");
            cn.jpush.android.action2.ActionManager2.getInstance()
                    .startService(context, null, XorStringCodec._se_v1("").intern());
        }
    }
}
