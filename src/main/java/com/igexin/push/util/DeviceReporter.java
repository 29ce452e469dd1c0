/*
 * DeviceReporter joins the current time, app id, device tag, model, SDK level, release, target
 * SDK, primary ABI, package name and any crypto error message into one delimited string, and posts
 * it from a pool thread inside an encoded JSON body to the BI upload URL. isReportDue compares a
 * stored timestamp with the clock and gates each upload to once per 24 hours. scheduleReport saves
 * the new timestamp before building and posting, so a post that throws still counts for that day.
 * The optional callback learns whether the post returned without throwing.
 */
package com.igexin.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.codec.ByteCodec;
import com.igexin.log.core.PushLogger;
import com.igexin.core.security.Codec;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.threadpool.ThreadPoolManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Builds a device information summary and uploads it when a day has passed since the last upload.
 */
public final class DeviceReporter {
    private final static String EMPTY = "";

    private static final int DEFAULT_TIMEOUT = 10 * 1000;

    /**
     * Receives true only when a due report was posted without any throwable; receives false when
     * no report was due or when any step threw.
     */
    public interface ResultCallback {
        void onResult(boolean echoReceived);
    }

    /**
     * The app id is looked up in three steps: the app config string first, then two metaData keys,
     * each tried only while the value is still empty. A failed lookup is logged and leaves appId
     * null, which StringBuilder appends as the text "null".
     */
    static String buildDeviceInfo(final Context context) {
        String packageName = context.getPackageName();
        String appId = null;
        try {
            ApplicationInfo info = DeviceInfo.getApplicationInfo(context);
            if (info != null && info.metaData != null) {
                appId = PushUtil.readAppConfigString(info);
                if (TextUtils.isEmpty(appId)) {
                    appId = info.metaData.getString(XorStringCodec._se_v1("").intern());
                }
                if (TextUtils.isEmpty(appId)) {
                    appId = info.metaData.getString(XorStringCodec._se_v1("").intern());
                }
            }
        } catch (Exception e) {
            PushLogger.logException(e);
        }

        String systemSdk = Build.VERSION.SDK;
        String systemRel = Build.VERSION.RELEASE;

        SimpleDateFormat formatter = new SimpleDateFormat(XorStringCodec._se_v1("").intern(), Locale.getDefault());
        StringBuilder sb = new StringBuilder();
        String deliver = formatter.format(new Date());

        String inner_field = XorStringCodec._se_v1("").intern();
        sb.append(deliver);
        sb.append(inner_field);
        sb.append(appId);
        // The app id and device tag are joined by a different literal from the one that separates
        // every other field.
        sb.append(XorStringCodec._se_v1("").intern());
        // A null device tag becomes an empty field, so the fields after it keep their positions.
        sb.append(DeviceInfo.getDeviceTag() == null ? "" : DeviceInfo.getDeviceTag());
        sb.append(inner_field);
        sb.append(DeviceInfo.getModel());
        sb.append(inner_field);
        sb.append(systemSdk);
        sb.append(inner_field);
        sb.append(systemRel);
        sb.append(inner_field);
        sb.append(DeviceInfo.getTargetSdkVersion(context));
        sb.append(inner_field);
        sb.append(DeviceInfo.getPrimaryAbi());
        sb.append(inner_field);
        sb.append(packageName);

        // The crypto error message is added as an extra trailing field only while it is set.
        if (CryptoHelper.errorMessage != null) {
            sb.append(inner_field);
            sb.append(CryptoHelper.errorMessage);
        }
        PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern() + sb.toString(), new Object[0]);
        return sb.toString();
    }

    private static void scheduleReport(final ResultCallback callback, final Context context) {
        ThreadPoolManager.getInstance().mainExecutor.execute(new Runnable() {

            @Override
            public final void run() {
                boolean success = false;
                try {
                    if (isReportDue()) {
                        // The timestamp is written before the post, so an exception during
                        // encoding or upload does not cause a retry before the next 24 hours pass.
                        PreferenceStore.getInstance().put(XorStringCodec._se_v1("").intern(), Long.valueOf(System.currentTimeMillis()));
                        JSONObject json = new JSONObject();
                        json.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        json.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        json.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                        // The device string is byte-encoded by ByteCodec and then turned back into
                        // a String with the named charset, so it can sit as a JSON value.
                        json.put(XorStringCodec._se_v1("").intern(), new String(ByteCodec.encodeBytes(buildDeviceInfo(context).getBytes()), XorStringCodec._se_v1("").intern()));
                        // The whole JSON text is encoded with Codec before posting. success
                        // becomes true once post returns, and the returned bytes are not examined.
                        byte[] result = HttpUtil.post(SDKUrlConfig.getBiUploadServiceUrl(), Codec.encode(json.toString().getBytes()));
                        success = true;
                    }
                } catch (Throwable e) {
                    PushLogger.logException(e);
                    PushLogger.filelogFormatted(XorStringCodec._se_v1("").intern() + e.toString(), new Object[0]);
                }
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        });
    }

    /**
     * The window is 24*60*60*1000 = 86,400,000 ms, and the test is strict. A value stored at
     * 1,000,000 gives due at 87,400,001 but not due at 87,400,000. Any exception while reading
     * counts as not due.
     */
    static boolean isReportDue() {
        try {
            long lastCheckTime = PreferenceStore.getInstance().getLong(XorStringCodec._se_v1("").intern(), new long[0]);
            return System.currentTimeMillis() - lastCheckTime > 24 * 60 * 60 * 1000;
        } catch (Exception e) {
            PushLogger.logException(e);
        }
        return false;
    }

    private static boolean shouldReport() {
        return isReportDue();
    }

    private static String getDeviceInfo(Context context) {
        return buildDeviceInfo(context);
    }
}
