package com.xiaomi.push;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import com.xiaomi.channel.commonutils.logger.PushLog;
import com.xiaomi.stats.upload.ReportController;

import org.json.JSONArray;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.List;

/** The report files (where they lie, how big they may grow, their key) and the upload of reports. */
public final class ReportFileUtils {
    private ReportFileUtils() {
    }

    /** The key the record files are encrypted with (Base64), made once and kept in the app's preferences. */
    public static synchronized String getEncryptKey(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("stats_report", Context.MODE_PRIVATE);
        String key = prefs.getString("record_key", null);
        if (TextUtils.isEmpty(key)) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            key = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("record_key", key).commit();
        }
        return key;
    }

    public static byte[] parseKey(String str) {
        try {
            return Base64.decode(str, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            PushLog.log(e);
            return null;
        }
    }

    /** A file may take more records while it is under the configured size. */
    public static boolean isFileWritable(Context context, String path) {
        File file = new File(path);
        return !file.exists() || file.length() < ReportController.getInstance(context).getConfig().maxFileSize;
    }

    /** Moves the files written so far from the folder dir to the folder cacheName, where they are sent from. */
    public static void prepareFiles(Context context, String dir, String cacheName) {
        File from = context.getExternalFilesDir(dir);
        File to = context.getExternalFilesDir(cacheName);
        if (from == null || to == null || from.equals(to)) {
            return;
        }
        File[] files = from.listFiles();
        if (files != null) {
            for (File file : files) {
                if (file.isFile() && !file.renameTo(new File(to, file.getName()))) {
                    PushLog.d("could not move " + file);
                }
            }
        }
    }

    public static File[] listFiles(Context context, String cacheName) {
        File dir = context.getExternalFilesDir(cacheName);
        return dir == null ? null : dir.listFiles(File::isFile);
    }

    /** Posts the reports (a JSON array of the report texts) to the stats server the app names in its meta-data. */
    public static boolean sendReports(Context context, List<String> list) {
        if (list == null || list.isEmpty()) {
            return false;
        }
        String address = null;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            address = metaData == null ? null : metaData.getString(XorStringCodec._se_v1("").intern());
        } catch (Exception e) {
            PushLog.log(e);
        }
        if (TextUtils.isEmpty(address)) {
            PushLog.d("no stats server");
            return false;
        }
        HttpURLConnection connection = null;
        try {
            byte[] body = new JSONArray(list).toString().getBytes(StandardCharsets.UTF_8);
            connection = (HttpURLConnection) new URL(address).openConnection();
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int code = connection.getResponseCode();
            if (code != 200) {
                PushLog.d("stats upload answered " + code);
            }
            return code == 200;
        } catch (Exception e) {
            PushLog.log("stats upload failed", e);
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
