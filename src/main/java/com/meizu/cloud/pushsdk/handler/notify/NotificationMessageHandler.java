/*
 * Turns push intents into Android notifications, decides how a message may be displayed, and
 * reports show and click events. Each Object-typed override of BaseHandler casts to MessageV3 and
 * delegates to a typed method. matches filters intents, extractMessage parses them, checkPackage
 * checks the target app, getStatus classifies timing and ad conditions, createNotification picks a
 * renderer from the message's style codes, and handleMessage shows the result. dispatch and
 * scheduleDisplay build the same intent to NotificationService: the first hands it to PushCore's
 * pending queue, the second fires it later through AlarmManager. The class keeps no fields;
 * context and callback come from the base class.
 */
package com.meizu.cloud.pushsdk.handler.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.NotificationService;
import com.meizu.cloud.pushsdk.PushCore;
import com.meizu.cloud.pushsdk.handler.HandlerCallback;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.handler.pending.PendingIntentQueue;
import com.meizu.cloud.pushsdk.notification.BaseNotification;
import com.meizu.cloud.pushsdk.notification.DefaultNotification;
import com.meizu.cloud.pushsdk.notification.PictureNotification;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.StyledNotification;
import com.meizu.cloud.pushsdk.notification.model.NotificationStyle;
import com.meizu.cloud.pushsdk.notification.model.styleenum.BaseStyleModel;
import com.meizu.cloud.pushsdk.notification.model.styleenum.InnerStyleLayout;
import com.meizu.cloud.pushsdk.notification.remoteview.ExpandableImageNotification;
import com.meizu.cloud.pushsdk.notification.remoteview.ExpandableTextNotification;
import com.meizu.cloud.pushsdk.notification.remoteview.RemoteViewNotification;
import com.meizu.cloud.pushsdk.notification.style.AndroidPicNotification;
import com.meizu.cloud.pushsdk.notification.style.AndroidTextNotification;
import com.meizu.cloud.pushsdk.notification.style.LargeIconNotification;
import com.meizu.cloud.pushsdk.notification.style.VideoNotification;
import com.meizu.cloud.pushsdk.util.MessageDbUtil;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.meizu.cloud.pushsdk.util.ReportUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NotificationMessageHandler extends BaseHandler {

    public NotificationMessageHandler(Context paramContext, HandlerCallback paramHandlerCallback) {
        super(paramContext, paramHandlerCallback);
    }

    /**
     * The payload is read from one of two extras, chosen by the intent's method value. It is then
     * combined with the tracking fields read by the base-class getters into a MessageV3 for the
     * host app's own package.
     */
    protected MessageV3 parseMessage(Intent paramIntent) {
        String str = paramIntent.getStringExtra(XorStringCodec.xorTransform("").intern().equals(getIntentMethod(paramIntent)) ? XorStringCodec.xorTransform("").intern() : XorStringCodec.xorTransform("").intern());
        return MessageV3.parse(getContext().getPackageName(), str, getPushTimestamp(paramIntent), getDeviceId(paramIntent), getTaskId(paramIntent), getSeqId(paramIntent), getUploadDataPackageName(paramIntent), getFlagField(paramIntent), getExtraField(paramIntent));
    }

    protected BaseNotification buildNotification(MessageV3 paramMessageV3) {
        PushNotificationBuilder builder = new PushNotificationBuilder(getContext());
        builder.setClickPackageName(getSelfDefineField(paramMessageV3));
        // The callback may change the builder before a renderer is chosen, and whichever
        // notification class is picked below shares this configured builder.
        getCallback().onUpdateNotificationBuilder(builder);
        NotificationStyle style = paramMessageV3.getNotificationStyle();
        String tag = XorStringCodec.xorTransform("").intern();
        StyledNotification notification = null;
        // A null style, an unknown base style, or an inner style that matches no branch leaves
        // notification null, so the fallback below creates a DefaultNotification.
        if (style != null) {
            int baseStyle = paramMessageV3.getNotificationStyle().getBaseStyle();
            String videoLog = XorStringCodec.xorTransform("").intern();
            // The FLYME and ANDROID base styles both branch on the same four inner-layout codes
            // but map them to different renderer classes; only the video code maps to the same
            // class, VideoNotification, in both.
            if (BaseStyleModel.FLYME.getCode() == baseStyle) {
                int innerStyle = paramMessageV3.getNotificationStyle().getInnerStyle();
                if (InnerStyleLayout.EXPANDABLE_STANDARD.getCode() == innerStyle) {
                    DebugLogger.i(tag, XorStringCodec.xorTransform("").intern());
                    notification = new RemoteViewNotification(getContext(), builder);
                } else if (InnerStyleLayout.EXPANDABLE_TEXT.getCode() == innerStyle) {
                    DebugLogger.i(tag, XorStringCodec.xorTransform("").intern());
                    notification = new ExpandableTextNotification(getContext(), builder);
                } else if (InnerStyleLayout.EXPANDABLE_PIC.getCode() == innerStyle) {
                    DebugLogger.i(tag, XorStringCodec.xorTransform("").intern());
                    notification = new ExpandableImageNotification(getContext(), builder);
                } else if (InnerStyleLayout.EXPANDABLE_VIDEO.getCode() == innerStyle) {
                    DebugLogger.i(tag, videoLog);
                    notification = new VideoNotification(getContext(), builder);
                }
            } else if (BaseStyleModel.PURE_PICTURE.getCode() == baseStyle) {
                notification = new PictureNotification(getContext(), builder);
                DebugLogger.i(tag, XorStringCodec.xorTransform("").intern());
            } else if (BaseStyleModel.ANDROID.getCode() == baseStyle) {
                int innerStyle = paramMessageV3.getNotificationStyle().getInnerStyle();
                if (InnerStyleLayout.EXPANDABLE_STANDARD.getCode() == innerStyle) {
                    DebugLogger.i(tag, XorStringCodec.xorTransform("").intern());
                    notification = new AndroidTextNotification(getContext(), builder);
                } else if (InnerStyleLayout.EXPANDABLE_TEXT.getCode() == innerStyle) {
                    DebugLogger.i(tag, XorStringCodec.xorTransform("").intern());
                    notification = new AndroidPicNotification(getContext(), builder);
                } else if (InnerStyleLayout.EXPANDABLE_PIC.getCode() == innerStyle) {
                    DebugLogger.i(tag, XorStringCodec.xorTransform("").intern());
                    notification = new LargeIconNotification(getContext(), builder);
                } else if (InnerStyleLayout.EXPANDABLE_VIDEO.getCode() == innerStyle) {
                    DebugLogger.i(tag, videoLog);
                    notification = new VideoNotification(getContext(), builder);
                }
            }
        }
        if (notification == null) {
            DebugLogger.e(tag, XorStringCodec.xorTransform("").intern());
            notification = new DefaultNotification(getContext(), builder);
        }
        return notification;
    }

    /**
     * A null notification shows nothing and sends no show report, because onShown is reached only
     * after show.
     */
    protected void handleNotification(MessageV3 paramMessageV3, BaseNotification paramBaseNotification) {
        if (paramBaseNotification != null) {
            paramBaseNotification.show(paramMessageV3);
            onShown(paramMessageV3);
        }
    }

    /**
     * The Object-typed overrides below cast without checking, so passing anything other than a
     * MessageV3 throws ClassCastException.
     */
    @Override
    protected void handleMessage(Object paramObject, BaseNotification paramBaseNotification) {
        handleNotification((MessageV3) paramObject, paramBaseNotification);
    }

    protected boolean checkMessage(MessageV3 paramMessageV3, String paramString) {
        return isValidMessage(paramMessageV3, paramString);
    }

    /**
     * Returns a status code chosen by the first matching rule: 4 for a bright-remind message while
     * the device is not interactive, 5 for a recently installed ad package, 1, 2 or 3 for a
     * time-window message, and 0 otherwise.
     */
    protected int computeDisplayStatus(MessageV3 paramMessageV3) {
        if ((paramMessageV3.getBrightRemindSetting() != null) && (paramMessageV3.getBrightRemindSetting().getIsBrightRemind()) && (!MzSystemUtils.isInteractive(getContext()))) {
            return 4;
        }
        // The ad check and the time-window check are exclusive: a message with a non-empty ad
        // install package never reaches the time-window branch, even when its ad install time is
        // zero or old, and then gets 0.
        if ((paramMessageV3.getAdvertisementOption() != null) && (!TextUtils.isEmpty(paramMessageV3.getAdvertisementOption().getAdInstallPackage()))) {
            long adInstallTime = MessageDbUtil.getAdInstallTime(getContext(), paramMessageV3.getAdvertisementOption().getAdPackage());
            String str2 = XorStringCodec.xorTransform("").intern();
            StringBuilder localStringBuilder1 = new StringBuilder(str2).append(adInstallTime);
            DebugLogger.i(XorStringCodec.xorTransform("").intern(), localStringBuilder1.toString());
            // 1209600000 ms is 14 days
            if ((adInstallTime != 0L) && (adInstallTime + 1209600000L > System.currentTimeMillis())) {
                ReportUtils.reportAdInstalled(getContext(), paramMessageV3.getAdvertisementOption().getAdInstallPackage(), paramMessageV3.getDeviceId(), paramMessageV3.getTaskId(), paramMessageV3.getSeqId(), paramMessageV3.getPushTimestamp());
                return 5;
            }
        } else if ((paramMessageV3.getTimeDisplaySetting() != null) && (paramMessageV3.getTimeDisplaySetting().isTimeDisplay())) {
            // The end time is tested first, so a message past both its start and its end gets 1,
            // not 2. With start 1000 and end 2000, a current time of 2500 gives 1, 1500 gives 2
            // and 500 gives 3. Each outcome sends its own event code (2200, 2201, 2202) before
            // returning.
            if (System.currentTimeMillis() > Long.valueOf(paramMessageV3.getTimeDisplaySetting().getEndShowTime())) {
                ReportUtils.reportEvent(getContext(), XorStringCodec.xorTransform("").intern(), 2200, paramMessageV3.getTaskId(), paramMessageV3.getDeviceId());
                return 1;
            }
            if (System.currentTimeMillis() > Long.valueOf(paramMessageV3.getTimeDisplaySetting().getStartShowTime())) {
                ReportUtils.reportEvent(getContext(), XorStringCodec.xorTransform("").intern(), 2201, paramMessageV3.getTaskId(), paramMessageV3.getDeviceId());
                return 2;
            }
            ReportUtils.reportEvent(getContext(), XorStringCodec.xorTransform("").intern(), 2202, paramMessageV3.getTaskId(), paramMessageV3.getDeviceId());
                return 3;
        }
        return 0;
    }

    /**
     * The whole message travels as an extra on an explicit intent to NotificationService,
     * restricted to and categorised by the message's package.
     */
    protected void dispatchToListener(MessageV3 paramMessageV3) {
        Intent intent = new Intent(getContext(), NotificationService.class);
        intent.setPackage(paramMessageV3.getPackageName());
        intent.addCategory(paramMessageV3.getPackageName());
        // Appending the current time to the data URI makes each intent's data differ, so intents
        // built at different times are not treated as equal by Intent.filterEquals.
        String uriPrefix = XorStringCodec.xorTransform("").intern();
        StringBuilder uri = new StringBuilder(uriPrefix).append(System.currentTimeMillis());
        intent.setData(Uri.parse(uri.toString()));
        String str1 = XorStringCodec.xorTransform("").intern();
        String str2 = XorStringCodec.xorTransform("").intern();
        intent.putExtra(str1, str2);
        intent.setAction(XorStringCodec.xorTransform("").intern());
        String str3 = XorStringCodec.xorTransform("").intern();
        intent.putExtra(str3, paramMessageV3);
        String str4 = XorStringCodec.xorTransform("").intern();
        intent.putExtra(str4, XorStringCodec.xorTransform("").intern());
        PendingIntentQueue pendingIntentQueue = PushCore.getInstance(getContext()).getPendingIntentQueue();
        // With no pending queue the intent is dropped silently and nothing is delivered to the
        // listener.
        if (pendingIntentQueue != null) {
            pendingIntentQueue.enqueue(intent, paramMessageV3.getUploadDataPackageName());
        }
    }

    @Override
    protected void dispatch(Object paramObject) {
        dispatchToListener((MessageV3) paramObject);
    }

    @Override
    public int getMessageType() {
        return 4;
    }

    @Override
    protected int getStatus(Object paramObject) {
        return computeDisplayStatus((MessageV3) paramObject);
    }

    @Override
    public boolean matches(Intent paramIntent) {
        String str1 = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        DebugLogger.i(tag, str1);
        // Type 0 must be enabled for the intent's upload package, otherwise no other test runs.
        if (!isTypeEnabled(0, getUploadDataPackageName(paramIntent))) {
            return false;
        }
        // The first accepted form is an intent whose action and method both equal fixed values.
        if ((XorStringCodec.xorTransform("").intern().equals(paramIntent.getAction())) && (XorStringCodec.xorTransform("").intern().equals(getIntentMethod(paramIntent)))) {
            return true;
        }
        // The second form applies only when the intent carries no method: it needs a non-empty
        // extra, and the intent must parse into a message that checkMessage accepts with that
        // extra.
        if (TextUtils.isEmpty(getIntentMethod(paramIntent))) {
            String str3 = paramIntent.getStringExtra(XorStringCodec.xorTransform("").intern());
            if ((!TextUtils.isEmpty(str3)) && (checkMessage(parseMessage(paramIntent), str3))) {
                DebugLogger.e(tag, XorStringCodec.xorTransform("").intern());
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean checkMessage(Object paramObject, String paramString) {
        return checkMessage((MessageV3) paramObject, paramString);
    }

    @Override
    protected BaseNotification createNotification(Object paramObject) {
        return buildNotification((MessageV3) paramObject);
    }

    @Override
    protected Object extractMessage(Intent paramIntent) {
        return parseMessage(paramIntent);
    }

    /**
     * An empty or missing URI package name counts as available; otherwise the result depends on
     * whether that package is installed.
     */
    protected boolean isUriPackageAvailable(MessageV3 paramMessageV3) {
        String uriPackageName = paramMessageV3.getUriPackageName();
        boolean available = true;
        if (!TextUtils.isEmpty(uriPackageName)) {
            available = MzSystemUtils.isPackageInstalled(getContext(), uriPackageName);
        }
        return available;
    }

    @Override
    protected boolean checkPackage(Object paramObject) {
        return isUriPackageAvailable((MessageV3) paramObject);
    }

    @Override
    protected void reportObject(Object paramObject) {
        reportClicked((MessageV3) paramObject);
    }

    @Override
    protected void onShown(Object paramObject) {
        reportShown((MessageV3) paramObject);
    }

    /**
     * Click and show reports send the same tracking fields, including the message's delayed-report
     * interval.
     */
    protected void reportClicked(MessageV3 paramMessageV3) {
        ReportUtils.onNotificationClick(getContext(), paramMessageV3.getUploadDataPackageName(), paramMessageV3.getDeviceId(), paramMessageV3.getTaskId(), paramMessageV3.getSeqId(), paramMessageV3.getPushTimestamp(),
                paramMessageV3.getDelayedReportMillis());
    }

    protected void reportShown(MessageV3 paramMessageV3) {
        ReportUtils.onNotificationShow(getContext(), paramMessageV3.getUploadDataPackageName(), paramMessageV3.getDeviceId(), paramMessageV3.getTaskId(), paramMessageV3.getSeqId(), paramMessageV3.getPushTimestamp(),
                paramMessageV3.getDelayedReportMillis());
    }

    /**
     * The message must carry a time display setting, since its start time is read here without a
     * null check.
     */
    protected void scheduleAlarm(MessageV3 paramMessageV3) {
        AlarmManager alarmManager = (AlarmManager) getContext().getSystemService(XorStringCodec.xorTransform("").intern());
        // The intent is built exactly as in dispatchToListener, including the timestamped data
        // URI, so each scheduled alarm gets its own PendingIntent even though the request code is
        // always 0.
        Intent intent = new Intent(getContext(), NotificationService.class);
        intent.setPackage(paramMessageV3.getPackageName());
        intent.addCategory(paramMessageV3.getPackageName());
        String uriPrefix = XorStringCodec.xorTransform("").intern();
        StringBuilder uri = new StringBuilder(uriPrefix).append(System.currentTimeMillis());
        intent.setData(Uri.parse(uri.toString()));
        String str1 = XorStringCodec.xorTransform("").intern();
        String str2 = XorStringCodec.xorTransform("").intern();
        intent.putExtra(str1, str2);
        intent.setAction(XorStringCodec.xorTransform("").intern());
        String str3 = XorStringCodec.xorTransform("").intern();
        intent.putExtra(str3, paramMessageV3);
        String str4 = XorStringCodec.xorTransform("").intern();
        intent.putExtra(str4, XorStringCodec.xorTransform("").intern());
        // The PendingIntent flag depends on MinSdkChecker.isSupportSetDrawableSmallIcon:
        // FLAG_IMMUTABLE when it returns true, FLAG_ONE_SHOT otherwise.
        int i = MinSdkChecker.isSupportSetDrawableSmallIcon() ? PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_ONE_SHOT;
        PendingIntent pendingIntent = PendingIntent.getService(getContext(), 0, intent, i);
        String startShowTime = paramMessageV3.getTimeDisplaySetting().getStartShowTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(XorStringCodec.xorTransform("").intern());
        String startTimeText = null;
        // The start time is formatted only for the log, and only when present; otherwise
        // startTimeText stays null and is logged as "null".
        if (!TextUtils.isEmpty(startShowTime)) {
            startTimeText = dateFormat.format(new Date(Long.valueOf(startShowTime).longValue()));
        }
        // The wall-clock gap to the start time is added to elapsedRealtime, so the alarm keeps the
        // same relative delay. Example: a start 60,000 ms from now schedules at elapsedRealtime()
        // + 60,000 and logs a delay of 60 seconds. A start already in the past gives a negative
        // delay.
        long delay = Long.valueOf(startShowTime).longValue() - System.currentTimeMillis();
        String str9 = XorStringCodec.xorTransform("").intern();
        StringBuilder logBuilder = new StringBuilder(str9).append(delay / 1000L);
        String str6 = XorStringCodec.xorTransform("").intern();
        logBuilder = logBuilder.append(str6).append(startTimeText);
        String logMessage = logBuilder.toString();
        String tag = XorStringCodec.xorTransform("").intern();
        DebugLogger.i(tag, logMessage);
        // When the system returns an AlarmManager, setExact with ELAPSED_REALTIME_WAKEUP is used,
        // so the device wakes at the computed time.
        if (alarmManager != null) {
            DebugLogger.i(tag, XorStringCodec.xorTransform("").intern());
            alarmManager.setExact(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
        } else if (alarmManager != null) {
            DebugLogger.i(tag, XorStringCodec.xorTransform("").intern());
            alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + delay, pendingIntent);
        }
    }

    @Override
    protected void scheduleDisplay(Object paramObject) {
        scheduleAlarm((MessageV3) paramObject);
    }

    /**
     * Returns null when the self-defined content is empty, and also when it is not JSON or lacks
     * the expected key, because JSONObject.getString throws JSONException in both cases and the
     * exception is logged and swallowed.
     */
    private String getSelfDefineField(MessageV3 paramMessageV3) {
        String selfDefineContent = MzPushMessage.fromMessageV3(paramMessageV3).getSelfDefineContentString();
        if (!TextUtils.isEmpty(selfDefineContent)) {
            try {
                // The value read here becomes the click package name that buildNotification passes
                // to the builder.
                return new JSONObject(selfDefineContent).getString(XorStringCodec.xorTransform("").intern());
            } catch (JSONException localJSONException) {
                DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            }
        }
        return null;
    }
}
