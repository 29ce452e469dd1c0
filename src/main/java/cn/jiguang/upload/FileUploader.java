/*
 * Streams a file as the body of an HTTP PUT and reports whether the server answered with a 2xx
 * status.
 */
package cn.jiguang.upload;

import android.content.Context;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Puts a file to the upload URL the server handed out; true when the server took it.
public class FileUploader {
    public static boolean upload(Context context, String url, File file) {
        if (TextUtils.isEmpty(url) || file == null || !file.exists()) {
            return false;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("PUT");
            conn.setDoOutput(true);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Fixed-length mode sends the length up front and streams without buffering the whole
            // body, so the file must keep its size during the upload.
            conn.setFixedLengthStreamingMode(file.length());
            OutputStream out = conn.getOutputStream();
            InputStream in = new FileInputStream(file);
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            in.close();
            out.close();
            // Example: 200 or 204 gives true; 304, 404 or 500 gives false.
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } catch (Throwable e) {
            return false;
        } finally {
            // Runs on every path, including the false returns from the catch.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
