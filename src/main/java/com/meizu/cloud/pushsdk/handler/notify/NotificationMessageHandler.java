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

    protected MessageV3 parseMessage(Intent paramIntent) {
        String str = paramIntent.getStringExtra(XorStringCodec.xorTransform("").intern().equals(getIntentMethod(paramIntent)) ? XorStringCodec.xorTransform("").intern() : XorStringCodec.xorTransform("").intern());
        return MessageV3.parse(getContext().getPackageName(), str, getPushTimestamp(paramIntent), getDeviceId(paramIntent), getTaskId(paramIntent), getSeqId(paramIntent), getUploadDataPackageName(paramIntent), getFlagField(paramIntent), getExtraField(paramIntent));
    }

    protected BaseNotification buildNotification(MessageV3 paramMessageV3) {
        PushNotificationBuilder localPushNotificationBuilder = new PushNotificationBuilder(getContext());
        localPushNotificationBuilder.setClickPackageName(getSelfDefineField(paramMessageV3));
        getCallback().onUpdateNotificationBuilder(localPushNotificationBuilder);
        NotificationStyle localNotificationStyle = paramMessageV3.getNotificationStyle();
        String str1 = XorStringCodec.xorTransform("").intern();
        StyledNotification localObject = null;
        if (localNotificationStyle != null) {
            int i = paramMessageV3.getNotificationStyle().getBaseStyle();
            int j = BaseStyleModel.FLYME.getCode();
            String str2 = XorStringCodec.xorTransform("").intern();
            if (j == i) {
                int k = paramMessageV3.getNotificationStyle().getInnerStyle();
                if (InnerStyleLayout.EXPANDABLE_STANDARD.getCode() == k) {
                    DebugLogger.i(str1, XorStringCodec.xorTransform("").intern());
                    localObject = new RemoteViewNotification(getContext(), localPushNotificationBuilder);
                } else if (InnerStyleLayout.EXPANDABLE_TEXT.getCode() == k) {
                    DebugLogger.i(str1, XorStringCodec.xorTransform("").intern());
                    localObject = new ExpandableTextNotification(getContext(), localPushNotificationBuilder);
                } else if (InnerStyleLayout.EXPANDABLE_PIC.getCode() == k) {
                    DebugLogger.i(str1, XorStringCodec.xorTransform("").intern());
                    localObject = new ExpandableImageNotification(getContext(), localPushNotificationBuilder);
                } else if (InnerStyleLayout.EXPANDABLE_VIDEO.getCode() == k) {
                    DebugLogger.i(str1, str2);
                    localObject = new VideoNotification(getContext(), localPushNotificationBuilder);
                }
            } else if (BaseStyleModel.PURE_PICTURE.getCode() == i) {
                localObject = new PictureNotification(getContext(), localPushNotificationBuilder);
                DebugLogger.i(str1, XorStringCodec.xorTransform("").intern());
            } else if (BaseStyleModel.ANDROID.getCode() == i) {
                int m = paramMessageV3.getNotificationStyle().getInnerStyle();
                if (InnerStyleLayout.EXPANDABLE_STANDARD.getCode() == m) {
                    DebugLogger.i(str1, XorStringCodec.xorTransform("").intern());
                    localObject = new AndroidTextNotification(getContext(), localPushNotificationBuilder);
                } else if (InnerStyleLayout.EXPANDABLE_TEXT.getCode() == m) {
                    DebugLogger.i(str1, XorStringCodec.xorTransform("").intern());
                    localObject = new AndroidPicNotification(getContext(), localPushNotificationBuilder);
                } else if (InnerStyleLayout.EXPANDABLE_PIC.getCode() == m) {
                    DebugLogger.i(str1, XorStringCodec.xorTransform("").intern());
                    localObject = new LargeIconNotification(getContext(), localPushNotificationBuilder);
                } else if (InnerStyleLayout.EXPANDABLE_VIDEO.getCode() == m) {
                    DebugLogger.i(str1, str2);
                    localObject = new VideoNotification(getContext(), localPushNotificationBuilder);
                }
            }
        }
        if (localObject == null) {
            DebugLogger.e(str1, XorStringCodec.xorTransform("").intern());
            localObject = new DefaultNotification(getContext(), localPushNotificationBuilder);
        }
        return localObject;
    }

    protected void handleNotification(MessageV3 paramMessageV3, BaseNotification paramBaseNotification) {
        if (paramBaseNotification != null) {
            paramBaseNotification.show(paramMessageV3);
            onShown(paramMessageV3);
        }
    }

    @Override
    protected void handleMessage(Object paramObject, BaseNotification paramBaseNotification) {
        handleNotification((MessageV3) paramObject, paramBaseNotification);
    }

    protected boolean checkMessage(MessageV3 paramMessageV3, String paramString) {
        return isValidMessage(paramMessageV3, paramString);
    }

    protected int computeDisplayStatus(MessageV3 paramMessageV3) {
        int i = 0;
        if ((paramMessageV3.getBrightRemindSetting() != null) && (paramMessageV3.getBrightRemindSetting().getIsBrightRemind()) && (!MzSystemUtils.isInteractive(getContext()))) {
            return 4;
        }
        if ((paramMessageV3.getAdvertisementOption() != null) && (!TextUtils.isEmpty(paramMessageV3.getAdvertisementOption().getAdInstallPackage()))) {
            long l = MessageDbUtil.getAdInstallTime(getContext(), paramMessageV3.getAdvertisementOption().getAdPackage());
            String str2 = XorStringCodec.xorTransform("").intern();
            StringBuilder localStringBuilder1 = new StringBuilder(str2).append(l);
            DebugLogger.i(XorStringCodec.xorTransform("").intern(), localStringBuilder1.toString());
            // 1209600000 ms is 14 days
            if ((l != 0L) && (l + 1209600000L > System.currentTimeMillis())) {
                Context localContext2 = getContext();
                String str1 = paramMessageV3.getAdvertisementOption().getAdInstallPackage();
                ReportUtils.reportAdInstalled(localContext2, str1, paramMessageV3.getDeviceId(), paramMessageV3.getTaskId(), paramMessageV3.getSeqId(), paramMessageV3.getPushTimestamp());
                return 5;
            }
        } else if ((paramMessageV3.getTimeDisplaySetting() != null) && (paramMessageV3.getTimeDisplaySetting().isTimeDisplay())) {
            if (System.currentTimeMillis() > Long.valueOf(paramMessageV3.getTimeDisplaySetting().getEndShowTime())) {
                Context localContext4 = getContext();
                String str5 = paramMessageV3.getTaskId();
                String str10 = paramMessageV3.getDeviceId();
                ReportUtils.reportEvent(localContext4, XorStringCodec.xorTransform("").intern(), 2200, str5, str10);
                return 1;
            }
            if (System.currentTimeMillis() > Long.valueOf(paramMessageV3.getTimeDisplaySetting().getStartShowTime())) {
                Context localContext3 = getContext();
                String str7 = paramMessageV3.getTaskId();
                String str11 = paramMessageV3.getDeviceId();
                ReportUtils.reportEvent(localContext3, XorStringCodec.xorTransform("").intern(), 2201, str7, str11);
                return 2;
            }
            Context localContext1 = getContext();
            String str9 = paramMessageV3.getTaskId();
            String str12 = paramMessageV3.getDeviceId();
            ReportUtils.reportEvent(localContext1, XorStringCodec.xorTransform("").intern(), 2202, str9, str12);
                return 3;
        }
        return i;
    }

    protected void dispatchToListener(MessageV3 paramMessageV3) {
        Intent localIntent1 = new Intent(getContext(), NotificationService.class);
        localIntent1.setPackage(paramMessageV3.getPackageName());
        localIntent1.addCategory(paramMessageV3.getPackageName());
        Object localObject1 = XorStringCodec.xorTransform("").intern();
        StringBuilder localStringBuilder = new StringBuilder((String) localObject1).append(System.currentTimeMillis());
        localIntent1.setData(Uri.parse(localStringBuilder.toString()));
        String str1 = XorStringCodec.xorTransform("").intern();
        String str2 = XorStringCodec.xorTransform("").intern();
        localIntent1.putExtra(str1, str2);
        localIntent1.setAction(XorStringCodec.xorTransform("").intern());
        String str3 = XorStringCodec.xorTransform("").intern();
        localIntent1.putExtra(str3, paramMessageV3);
        String str4 = XorStringCodec.xorTransform("").intern();
        localIntent1.putExtra(str4, XorStringCodec.xorTransform("").intern());
        PendingIntentQueue localPendingIntentQueue = PushCore.getInstance(getContext()).getPendingIntentQueue();
        if (localPendingIntentQueue != null) {
            localPendingIntentQueue.enqueue(localIntent1, paramMessageV3.getUploadDataPackageName());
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
        String str2 = XorStringCodec.xorTransform("").intern();
        DebugLogger.i(str2, str1);
        if (!isTypeEnabled(0, getUploadDataPackageName(paramIntent))) {
            return false;
        }
        if ((XorStringCodec.xorTransform("").intern().equals(paramIntent.getAction())) && (XorStringCodec.xorTransform("").intern().equals(getIntentMethod(paramIntent)))) {
            return true;
        }
        if (TextUtils.isEmpty(getIntentMethod(paramIntent))) {
            String str3 = paramIntent.getStringExtra(XorStringCodec.xorTransform("").intern());
            if ((!TextUtils.isEmpty(str3)) && (checkMessage(parseMessage(paramIntent), str3))) {
                DebugLogger.e(str2, XorStringCodec.xorTransform("").intern());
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

    protected boolean isUriPackageAvailable(MessageV3 paramMessageV3) {
        String str1 = paramMessageV3.getUriPackageName();
        boolean b = true;
        if (!TextUtils.isEmpty(str1)) {
            Context localContext = getContext();
            b = MzSystemUtils.isPackageInstalled(localContext, str1);
        }
        return b;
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

    protected void reportClicked(MessageV3 paramMessageV3) {
        ReportUtils.onNotificationClick(getContext(), paramMessageV3.getUploadDataPackageName(), paramMessageV3.getDeviceId(), paramMessageV3.getTaskId(), paramMessageV3.getSeqId(), paramMessageV3.getPushTimestamp(),
                paramMessageV3.getDelayedReportMillis());
    }

    protected void reportShown(MessageV3 paramMessageV3) {
        ReportUtils.onNotificationShow(getContext(), paramMessageV3.getUploadDataPackageName(), paramMessageV3.getDeviceId(), paramMessageV3.getTaskId(), paramMessageV3.getSeqId(), paramMessageV3.getPushTimestamp(),
                paramMessageV3.getDelayedReportMillis());
    }

    protected void scheduleAlarm(MessageV3 paramMessageV3) {
        AlarmManager localAlarmManager = (AlarmManager) getContext().getSystemService(XorStringCodec.xorTransform("").intern());
        Intent localIntent1 = new Intent(getContext(), NotificationService.class);
        localIntent1.setPackage(paramMessageV3.getPackageName());
        localIntent1.addCategory(paramMessageV3.getPackageName());
        Object localObject1 = XorStringCodec.xorTransform("").intern();
        StringBuilder localStringBuilder1 = new StringBuilder((String) localObject1).append(System.currentTimeMillis());
        localIntent1.setData(Uri.parse(localStringBuilder1.toString()));
        String str1 = XorStringCodec.xorTransform("").intern();
        String str2 = XorStringCodec.xorTransform("").intern();
        localIntent1.putExtra(str1, str2);
        localIntent1.setAction(XorStringCodec.xorTransform("").intern());
        String str3 = XorStringCodec.xorTransform("").intern();
        localIntent1.putExtra(str3, paramMessageV3);
        String str4 = XorStringCodec.xorTransform("").intern();
        localIntent1.putExtra(str4, XorStringCodec.xorTransform("").intern());
        // FLAG_IMMUTABLE where supported, otherwise FLAG_ONE_SHOT
        int i = MinSdkChecker.isSupportSetDrawableSmallIcon() ? 67108864 : 1073741824;
        Context localContext = getContext();
        PendingIntent localPendingIntent = PendingIntent.getService(localContext, 0, localIntent1, i);
        String str5 = paramMessageV3.getTimeDisplaySetting().getStartShowTime();
        SimpleDateFormat localObject21 = new SimpleDateFormat(XorStringCodec.xorTransform("").intern());
        Object localObject22 = null;
        if (!TextUtils.isEmpty(str5)) {
            long l = Long.valueOf(str5).longValue();
            Date localDate = new Date(l);
            localObject22 = localObject21.format(localDate);
        }
        long l1 = Long.valueOf(str5).longValue() - System.currentTimeMillis();
        String str9 = XorStringCodec.xorTransform("").intern();
        StringBuilder localStringBuilder2 = new StringBuilder(str9).append(l1 / 1000L);
        String str6 = XorStringCodec.xorTransform("").intern();
        localStringBuilder2 = localStringBuilder2.append(str6).append((String) localObject22);
        String str7 = localStringBuilder2.toString();
        String str8 = XorStringCodec.xorTransform("").intern();
        DebugLogger.i(str8, str7);
        if (localAlarmManager != null) {
            DebugLogger.i(str8, XorStringCodec.xorTransform("").intern());
            int j = 2;
            long l2 = SystemClock.elapsedRealtime() + l1;
            localAlarmManager.setExact(j, l2, localPendingIntent);
        } else if (localAlarmManager != null) {
            DebugLogger.i(str8, XorStringCodec.xorTransform("").intern());
            int k = 2;
            long l3 = SystemClock.elapsedRealtime() + l1;
            localAlarmManager.set(k, l3, localPendingIntent);
        }
    }

    @Override
    protected void scheduleDisplay(Object paramObject) {
        scheduleAlarm((MessageV3) paramObject);
    }

    private String getSelfDefineField(MessageV3 paramMessageV3) {
        String str1 = MzPushMessage.fromMessageV3(paramMessageV3).getSelfDefineContentString();
        if (!TextUtils.isEmpty(str1)) {
            try {
                return new JSONObject(str1).getString(XorStringCodec.xorTransform("").intern());
            } catch (JSONException localJSONException) {
                DebugLogger.e(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            }
        }
        return null;
    }
}
