/*
 * Handles a pushed popup action in three steps. parseAction turns a JSON action into a
 * PopupMessage with a decoded view tree. prepareExecuteAction decides whether the popup may show
 * now and whether its images must be fetched first. executeAction opens PopupActivity with the
 * message. When prepare returns wait, image downloads run in the background; the success that
 * finishes the last one calls handleTaskReady, which checks the display conditions again, marks
 * the task ready and triggers a follow-up action. Both checks read window state through
 * getSharedState, and lastPrepareTime rate-limits prepare across calls.
 */
package com.igexin.push.core.action.handler;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.util.CommonUtil;
import com.igexin.log.core.PushLogger;
import com.igexin.common.codec.Codec;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.core.PushUtils;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.bean.PopupMessage;
import com.igexin.push.core.storage.PushMessageStore;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.popup.ImageLoader;
import com.igexin.push.popup.PopupActivityHandler;
import com.igexin.push.util.PushUtil;
import com.igexin.sdk.PopupActivity;
import com.igexin.sdk.message.GTPopupMessage;
import com.igexin.sdk.router.TransferGtcProcess;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 弹窗push处理
 */

public final class PopupMessageAction implements PushMessageInterface {

    /**
     * Time in milliseconds of the last prepare that passed every check. Starting at 0 lets the
     * first call pass the one-second gap.
     */
    private long lastPrepareTime = 0L;

    /**
     * Returns false only for null inputs; otherwise returns true once the activity start has been
     * requested.
     */
    @Override
    public final boolean executeAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {

        if (pushTaskBean == null || baseActionBean == null) {
            return false;
        }

        // Copies the task identity onto the message so the popup screen can refer back to its task
        // and message.
        PopupMessage popupMessage = (PopupMessage) baseActionBean;
        popupMessage.appId = pushTaskBean.getAppid();
        popupMessage.messageId = pushTaskBean.getMessageId();
        popupMessage.taskId = pushTaskBean.getTaskId();
        popupMessage.appKey = pushTaskBean.getAppKey();

        Intent intent = new Intent(PushGlobals.appContext, PopupActivity.class); // 跳转
        Bundle bundle = new Bundle();
        bundle.putSerializable(XorStringCodec._se_v1("").intern(), popupMessage);
        intent.putExtras(bundle);
        // appContext is not an Activity, so NEW_TASK is needed to start from it. CLEAR_TOP closes
        // anything stacked above an existing PopupActivity, and EXCLUDE_FROM_RECENTS keeps the
        // popup out of the recents list.
        intent.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        PushGlobals.appContext.startActivity(intent);
        PushLogger.debugTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

        // Chains the action named by doActionId against the same task and message ids.
        if (popupMessage.getDoActionId() != null) {
            ActionFeedbackHelper.runAction(pushTaskBean.getTaskId(), pushTaskBean.getMessageId(), popupMessage.getDoActionId());
        }

        return true;
    }

    /**
     * Any failure, such as undecodable parameters, bad JSON or a malformed size value, is logged
     * and yields null instead of propagating.
     */
    @Override
    public final BaseActionBean parseAction(JSONObject jSONObject) {

        try {
            PopupMessage popupMessage = new PopupMessage();
            popupMessage.setType(XorStringCodec._se_v1("").intern());
            popupMessage.setActionId(jSONObject.optString(XorStringCodec._se_v1("").intern()));
            popupMessage.setDoActionId(jSONObject.optString(XorStringCodec._se_v1("").intern()));

            String parmasStringBase = jSONObject.optString(XorStringCodec._se_v1("").intern());
            // The parameters arrive encoded; the decoded text must be a JSON object or the
            // constructor throws and null is returned.
            String paramaString = Codec.decode(parmasStringBase, "");
            JSONObject parmasJson = new JSONObject(paramaString);

            JSONObject styleParmas = parmasJson.optJSONObject(XorStringCodec._se_v1("").intern());
            if (styleParmas != null) {
                popupMessage.styleId = styleParmas.optString(XorStringCodec._se_v1("").intern(), "");
                popupMessage.styleName = styleParmas.optString(XorStringCodec._se_v1("").intern(), "");
            }

            JSONObject dpi = parmasJson.optJSONObject(XorStringCodec._se_v1("").intern());
            // Both scale factors default to 1 when the parameters have no size object.
            float width = 1, height = 1;
            if (dpi != null) {
                // 去掉末尾两位单位后缀
                String wprop = dpi.optString(XorStringCodec._se_v1("").intern());
                String hprop = dpi.optString(XorStringCodec._se_v1("").intern());
                // Drops the last two characters, the unit suffix, before parsing, so "375dp"
                // becomes 375.0. A missing key gives an empty string, and substring(0, -2) then
                // throws, which makes parseAction return null.
                width = Float.parseFloat(wprop.substring(0, wprop.length() - 2));
                height = Float.parseFloat(hprop.substring(0, hprop.length() - 2));
            }

            popupMessage.extraParam = parmasJson.optString(XorStringCodec._se_v1("").intern(), "");

            // root and body are built from two sub-objects with the same style and scale. Only
            // body is later scanned for images to preload.
            popupMessage.root = new PopupMessage.PopupView(parmasJson.optJSONObject(XorStringCodec._se_v1("").intern()), popupMessage.styleId, popupMessage.styleName, width, height);
            popupMessage.body = new PopupMessage.PopupView(parmasJson.optJSONObject(XorStringCodec._se_v1("").intern()), popupMessage.styleId, popupMessage.styleName, width, height);

            GTPopupMessage.EventProperties ep = new GTPopupMessage.EventProperties(popupMessage.styleId, popupMessage.styleName, "", "");
            GTPopupMessage gtm = new GTPopupMessage();
            gtm.setEventProperties(ep);
            popupMessage.popupMessage = gtm;

            return popupMessage;
        } catch (Throwable e) {
            PushLogger.logException(e);
            return null;
        }
    }

    /**
     * All conditions must hold before resources are considered: a PopupMessage, no popup currently
     * showing, app in foreground, at least one second since the last accepted prepare, no fragment
     * flag, and the float-window block not active.
     */
    @Override
    public final ActionPrepareState prepareExecuteAction(PushTaskBean pushTaskBean, BaseActionBean baseActionBean) {

        boolean isAppForeground = CommonUtil.isAppForeground();
        boolean isPopup = baseActionBean instanceof PopupMessage;
        boolean isNotShow = !PopupActivityHandler.popupShowing;
        boolean isShow = isPopup && isNotShow && isAppForeground;

        long prepareTime = System.currentTimeMillis();
        // Example: an accepted prepare at 10,000 ms followed by a call at 10,800 ms gives a gap of
        // 800, so the call stops; a call at 11,001 ms passes.
        boolean check1s = prepareTime - lastPrepareTime > 1000L;

        HashMap<String, Object> activityStatus = getSharedState(PushGlobals.appContext);
        boolean isShowFragment = Boolean.TRUE.equals(activityStatus.get(XorStringCodec._se_v1("").intern()));
        boolean isShowFloat = Boolean.TRUE.equals(activityStatus.get(XorStringCodec._se_v1("").intern()));

        // Despite its name, a true value blocks the popup: it means the float window is showing
        // while initType.first equals 0.
        boolean canShow = isShowFloat && (ServiceManager.getInstance().initType.first.equals(0));

        if (isShow && check1s && !isShowFragment && !canShow) {
            // Updated only when every check passes, so stopped calls do not push the one-second
            // window forward.
            lastPrepareTime = prepareTime;
            PopupMessage prepareMessage = (PopupMessage) baseActionBean;

            ConcurrentHashMap<String, Object> resourceMap = new ConcurrentHashMap<>();
            collectResourceKeys(prepareMessage.body, resourceMap);
            // With every image cached, the result is success at once. Otherwise wait is returned
            // and handleTaskReady runs later from the download callbacks.
            if (resourceMap.size() > 0) {
                downloadResources(resourceMap, pushTaskBean);
                return ActionPrepareState.wait;
            }

            return ActionPrepareState.success;
        }

        // Logs each condition so a stopped popup can be traced to the check that failed.
        PushLogger.debugTagged(XorStringCodec._se_v1("").intern(),
                new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(PopupActivityHandler.popupShowing)
                        .append(XorStringCodec._se_v1("").intern()).append(isAppForeground)
                        .append(XorStringCodec._se_v1("").intern()).append(canShow)
                        .append(XorStringCodec._se_v1("").intern()).append(check1s)
                        .append(XorStringCodec._se_v1("").intern()).append(isShowFragment).toString());

        return ActionPrepareState.stop;
    }

    /**
     * In the main process, reads window status directly; elsewhere it asks the main process
     * through a cross-process transfer. Any exception is logged and the empty map is kept, so
     * every flag lookup then reads as not true.
     */
    public static HashMap<String, Object> getSharedState(Context context) {
        HashMap<String, Object> status = new HashMap<>();

        try {
            // 主进程获取窗口显示状态
            if (CommonUtil.isMainProcess()) {
                status = PushUtil.getActivityStatus();
            } else {
                Bundle bundle = TransferGtcProcess.getInstance().transferGtcProcess(context, new Intent(), XorStringCodec._se_v1("").intern());
                status = (HashMap<String, Object>) bundle.getSerializable(XorStringCodec._se_v1("").intern());
            }

        } catch (Throwable e) {
            PushLogger.logException(e);
        }

        return status;
    }

    private static final String emptyString = "";

    // 前端弹窗加载的naive视图 递归 取出资源key，判断缓存是否存在，不存在则加入到队列
    private void collectResourceKeys(PopupMessage.PopupView view, ConcurrentHashMap<String, Object> resourceMap) {

        String icon = view.imageUrl;
        // The map values are placeholders; the map works as a set, so a URL used by several views
        // is downloaded only once.
        if (!TextUtils.isEmpty(icon) && !ImageLoader.isCached(icon)) {
            resourceMap.put(icon, new Object());
        }

        String bgImage = view.backgroundImageUrl;
        if (!TextUtils.isEmpty(bgImage) && !ImageLoader.isCached(bgImage)) {
            resourceMap.put(bgImage, new Object());
        }

        if (view.children != null) {
            for (PopupMessage.PopupView child : view.children) {
                collectResourceKeys(child, resourceMap);
            }
        }
    }

    /**
     * Starts one load per key. Removing keys in the callbacks does not disturb this loop, because
     * iteration over a ConcurrentHashMap tolerates concurrent removal.
     */
    private void downloadResources(ConcurrentHashMap<String, Object> resourceMap, PushTaskBean taskBean) {

        Iterator<String> iter = resourceMap.keySet().iterator();
        while (iter.hasNext()) {
            String key = iter.next();

            ImageLoader.loadBytes(key, new ImageLoader.Listener<byte[]>() {

                @Override
                public final void onSuccess(byte[] data) {
                    removeKeyAndProceed();
                }

                @Override
                public final void onError(Throwable e) {
                    PushLogger.logException(e);
                }

                private void removeKeyAndProceed() {
                    resourceMap.remove(key);
                    // Only the callback that removes the last key sees an empty map, so
                    // handleTaskReady runs once per prepared batch.
                    if (resourceMap.isEmpty()) {
                        handleTaskReady(taskBean);
                    }
                }
            });
        }
    }

    /**
     * Checks foreground, popup and window state again because they may have changed during the
     * downloads. Neither the one-second limit nor the PopupMessage type is checked here.
     */
    private static void handleTaskReady(PushTaskBean bean) {

        boolean isAppForeground = CommonUtil.isAppForeground();
        boolean isPopup = !PopupActivityHandler.popupShowing;
        boolean isShow = isPopup && isAppForeground;

        HashMap<String, Object> activityStatus = PopupMessageAction.getSharedState(PushGlobals.appContext);
        boolean isShowFragment = Boolean.TRUE.equals(activityStatus.get(XorStringCodec._se_v1("").intern()));
        boolean isShowFloat = Boolean.TRUE.equals(activityStatus.get(XorStringCodec._se_v1("").intern()));

        boolean canShow = isShowFloat && (ServiceManager.getInstance().initType.first.equals(0));

        if (isShow && !isShowFragment && !canShow) {

            // Records the ready status in the store for this task id, then on the in-memory bean
            // keyed by task and message id, before triggering the follow-up action.
            PushMessageStore.getInstance().updateIntField(PushUtils.popupReadyStatus, bean.getTaskId());
            Map<String, PushTaskBean> idList = PushGlobals.pushTaskMap;

            String key = ActionFeedbackHelper.buildTaskKey(bean.getTaskId(), bean.getMessageId());
            PushTaskBean cBeanReference = idList.get(key);
            if (cBeanReference != null) {
                cBeanReference.setStatus(PushUtils.popupReadyStatus);
            }

            ActionFeedbackHelper.runAction(bean.getTaskId(), bean.getMessageId(), XorStringCodec._se_v1("").intern());
        } else {
            PushLogger.debugTagged(XorStringCodec._se_v1("").intern(), new StringBuilder().append(XorStringCodec._se_v1("").intern()).append(PopupActivityHandler.popupShowing)
                    .append(XorStringCodec._se_v1("").intern()).append(isAppForeground)
                    .append(XorStringCodec._se_v1("").intern()).append(canShow)
                    .append(XorStringCodec._se_v1("").intern()).append(isShowFragment).toString());
        }
    }

}
