/*
 * Video push style: a large-icon notification whose expanded form is a BigTextStyle with the
 * message title and expandable text, and which tries to cache a short video. After the parent
 * build, the message is parsed as MessageV4. If it has a video setting and the Wi-Fi rule allows,
 * the video at its URL is downloaded into a per-package directory on external storage, named by
 * the current time, then renamed. Its final path is put into nested Bundles in the notification
 * extras where video notifications are supported. A background task then deletes cached files
 * selected by a one-day cutoff.
 */
package com.meizu.cloud.pushsdk.notification.style;

import android.app.Notification;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.common.task.executor.BackgroundExecutor;
import com.meizu.cloud.pushsdk.download.DownloadRequest;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MessageV4;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.notification.model.ActVideoSetting;
import com.meizu.cloud.pushsdk.notification.resource.FileRenamer;
import com.meizu.cloud.pushsdk.notification.resource.FileUtils;
import com.meizu.cloud.pushsdk.util.MinSdkChecker;
import com.meizu.cloud.pushsdk.util.NetworkStateChecker;

import java.io.File;

/**
 * 视频推送的样式,本样式会尝试缓存一个小视频
 */
public class VideoNotification extends LargeIconNotification {
    public VideoNotification(Context context, PushNotificationBuilder builder) {
        super(context, builder);
    }

    @Override
    protected void setStyle(Notification.Builder builder, MessageV3 messageV3) {
        if (MinSdkChecker.isSupportNotificationBuild()) {
            Notification.BigTextStyle style = new Notification.BigTextStyle();
            style.setBigContentTitle(messageV3.getTitle());
            // Requires the message to carry a non-null notification style.
            style.bigText(messageV3.getNotificationStyle().getExpandableText());
            builder.setStyle(style);
        }
    }

    @Override
    protected void buildNotification(Notification notification, MessageV3 message) {
        // The inherited build runs first, so the video data only adds to what the parent produced.
        super.buildNotification(notification, message);
        final MessageV4 messageV4 = MessageV4.parse(message);
        ActVideoSetting actVideoSetting = messageV4.getActVideoSetting();
        String skipMessage = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        // Without a video setting, or when Wi-Fi is required and the device is not on Wi-Fi, it
        // logs and returns before the cleanup task is scheduled, so old files wait for a later
        // build that gets that far.
        if (actVideoSetting == null) {
            DebugLogger.e(tag, skipMessage);
            return;
        }
        if (messageV4.getActVideoSetting().isWifiDisplay() &&
                !NetworkStateChecker.isWifiNetwork(mContext)) {
            DebugLogger.e(tag, skipMessage);
            return;
        }
        // One directory per upload package, joined from the external storage root, a fixed string
        // and the package name; the cleanup task works on the same directory.
        final String directory = Environment.getExternalStorageDirectory().getAbsolutePath()
                + XorStringCodec._se_v1("").intern() + message.getUploadDataPackageName();
        // The millisecond timestamp names the download: a time of 1000 gives the temporary file
        // directory/1000, and the final name puts a fixed prefix before 1000.
        final String time = String.valueOf(System.currentTimeMillis());
        String url = messageV4.getActVideoSetting().getActUrl();
        // An empty URL skips the download but still reaches the cleanup below.
        if (!TextUtils.isEmpty(url)) {
            // The download's result is checked in this call; a failed download adds nothing to the
            // extras.
            if (DownloadRequest.create(url,
                    directory,time)
                    .build().execute().isSuccess()) {
                DebugLogger.i(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(url).append(XorStringCodec._se_v1("").intern()).toString());
                String fileName = directory + File.separator + XorStringCodec._se_v1("").intern() + time;
                String tempFileName = directory + File.separator + time;
                // The file named only by the timestamp is renamed to the prefixed name, and only a
                // successful rename attaches the path.
                FileRenamer fileRenamer = new FileRenamer(tempFileName,fileName);
                boolean renameResult = fileRenamer.rename();
                DebugLogger.i(tag,new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(renameResult).toString());
                if (renameResult) {
                    // The final path goes into an inner Bundle, which is wrapped in a second
                    // Bundle under its own key before it reaches the extras.
                    Bundle data = new Bundle();
                    data.putString(XorStringCodec._se_v1("").intern(),fileName);
                    Bundle extra = new Bundle();
                    extra.putBundle(XorStringCodec._se_v1("").intern(),data);
                    // Without video notification support the file stays on disk but no path is
                    // attached.
                    if (MinSdkChecker.isSupportVideoNotification()) {
                        notification.extras.putBundle(XorStringCodec._se_v1("").intern(),extra);
                    }
                }
            }
        }
        // Clean up files cached more than a day ago
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The cutoff is now minus 86,400,000 ms (1000*60*60*24), passed as a decimal
                // string. FileUtils.listFilesAfter decides which entries match it, and each
                // returned entry is removed with deleteDirectory and logged by name.
                File[] files = FileUtils.listFilesAfter(directory,
                        String.valueOf(System.currentTimeMillis()  - 1000*60*60*24));
                for (File file : files) {
                    FileUtils.deleteDirectory(file.getPath());
                    StringBuilder builder = new StringBuilder(XorStringCodec._se_v1("").intern()).append(file.getName()).append(XorStringCodec._se_v1("").intern());
                    DebugLogger.i(XorStringCodec._se_v1("").intern(),builder.toString());
                }
            }
        });
    }
}
