/*
 * Sends HTTP POST requests and downloads files over HttpURLConnection, after first asking
 * NetworkHelper whether a network is available. Both post and download open through
 * openConnection2 and use one timeout for connect and read. Both read the whole body with
 * readAllBytes, report sizes to NetworkHelper.recordTraffic, and treat any status other than HTTP
 * 200 as failure. Errors are logged with the throwable and turned into a null result.
 */
package cn.jiguang.util2;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.log.Logger2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class HttpHelper
{
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(XorStringCodec.xorTransform("").intern(), Locale.ENGLISH);

    /**
     * Replaces any file at filePath with the given bytes and returns it; I/O errors propagate to
     * the caller.
     */
    private static File saveBytesToFile(String filePath, byte[] bytes) throws IOException
    {
        File file = new File(filePath);
        if (!file.getParentFile().exists()) file.mkdirs();
        // Deleting and then recreating means the write always starts from an empty file.
        if (file.exists()) file.delete();
        file.createNewFile();
        try (OutputStream os = new FileOutputStream(file))
        {
            os.write(bytes);
            os.flush();
        }
        return file;
    }

    public static String post(Context ctx, String reqUrl, int timeout, String body)
    {
        String tag = XorStringCodec.xorTransform("").intern();
        String logPrefix = XorStringCodec.xorTransform("").intern();
        try
        {
            // When no network is reported, returns null without opening a connection.
            boolean networkAvailable = NetworkHelper.isNetworkAvailable(ctx);
            Logger2.warn(tag, XorStringCodec.xorTransform("").intern() + networkAvailable);
            if (!networkAvailable)
            {
                Logger2.warn(tag, "");
                return null;
            }
            HttpURLConnection conn = openConnection2(reqUrl);
            conn.setRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());

            // Headers must be set here, before the output stream is opened; after that,
            // HttpURLConnection rejects new request properties.
            addTimeHeader(conn, ctx);

            // The same value, in milliseconds, bounds both connecting and each read.
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            conn.setRequestMethod("");
            conn.setDoOutput(true);
            conn.setDoInput(true);
            // getBytes uses the platform default charset. This byte count is what recordTraffic
            // receives as the upload size.
            byte[] bytes = body.getBytes();
            conn.getOutputStream().write(bytes);
            int response = conn.getResponseCode();
            // getInputStream throws for error statuses such as 404 or 500, so those land in the
            // catch block. Only non-error statuses such as 204 reach the HTTP_OK check below.
            InputStream is = conn.getInputStream();
            byte[] bytesBak = readAllBytes(is);
            // Traffic is recorded before the status check, with 0 received bytes when readAllBytes
            // returned null.
            NetworkHelper.recordTraffic(ctx, reqUrl, bytes.length, bytesBak == null ? 0 : bytesBak.length);
            Logger2.warn(tag, logPrefix + reqUrl + "" + response);

            if (HttpURLConnection.HTTP_OK != response) return null;
            String content = null;
            if (bytesBak != null) content = new String(bytesBak, "");
            return content;
        }
        catch (Throwable throwable)
        {
            Logger2.warnWithThrowable(tag, logPrefix + reqUrl + "", throwable);
            return null;
        }
    }

    public static HttpURLConnection openConnection2(String reqUrl) throws IOException
    {
        URL url = new URL(reqUrl);
        // Only casts the result, so a non-HTTP URL such as file: fails with ClassCastException.
        return (HttpURLConnection) url.openConnection();
    }

    // sends the time from NetworkHelper, Base64-encoded, as a request header
    private static void addTimeHeader(HttpURLConnection connection, Context context)
    {
        if (connection == null) return;
        try
        {
            long currentTimeMillis = NetworkHelper.getCurrentTime(context);
            // A null connection or a non-positive time means no header is added, and the request
            // still proceeds.
            if (currentTimeMillis <= 0) return;
            String currentTime = String.valueOf(currentTimeMillis);

            // The decimal millisecond string is Base64-encoded without line breaks; for example,
            // "1000" becomes "MTAwMA==".
            String currentTimeBase64 = Base64.encodeToString(currentTime.getBytes(XorStringCodec.xorTransform("").intern()), Base64.NO_WRAP);
            if (TextUtils.isEmpty(currentTimeBase64)) return;
            connection.setRequestProperty(XorStringCodec.xorTransform("").intern(), currentTimeBase64);
        }
        catch (Throwable throwable)
        {
            // Any failure is logged and swallowed, so the request continues without this header.
            Logger2.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + throwable.getMessage());
        }
    }

    /**
     * Reads the stream to its end in 1 KB chunks and closes it when it is non-null. A read error
     * is logged and yields null, but an IOException from close still propagates to the caller.
     */
    public static byte[] readAllBytes(InputStream is) throws IOException
    {
        ByteArrayOutputStream bos = null;
        byte[] bytes = null;
        try
        {
            bos = new ByteArrayOutputStream();
            int len = 0;
            byte[] buffer = new byte[1024];
            while ((len = is.read(buffer)) != -1)
            {
                bos.write(buffer, 0, len);
            }
            bos.flush();
            bytes = bos.toByteArray();
        }
        catch (Throwable throwable)
        {
            Logger2.verbose(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + throwable.getMessage());
        }
        finally
        {
            if (is != null)
            {
                is.close();
            }
            if (bos != null)
            {
                bos.close();
            }
        }
        return bytes;
    }

    /**
     * Issues a request with the connection's default method and, on status 200, writes the whole
     * body to path and returns that file. A missing network, an exception or any other status
     * returns null.
     */
    public static File download(Context ctx, String reqUrl, int timeout, String path)
    {
        File file = null;
        String tag = XorStringCodec.xorTransform("").intern();
        String logPrefix = XorStringCodec.xorTransform("").intern();
        try
        {
            boolean networkAvailable = NetworkHelper.isNetworkAvailable(ctx);
            Logger2.warn(tag, XorStringCodec.xorTransform("").intern() + networkAvailable);
            if (!networkAvailable)
            {
                Logger2.warn(tag, "");
                return null;
            }
            HttpURLConnection conn = openConnection2(reqUrl);
            conn.setConnectTimeout(timeout);
            conn.setReadTimeout(timeout);
            int response = conn.getResponseCode();
            InputStream is = conn.getInputStream();
            byte[] bytes = readAllBytes(is);
            // Upload size is recorded as 0 because no request body is sent.
            NetworkHelper.recordTraffic(ctx, reqUrl, 0L, bytes == null ? 0 : bytes.length);
            Logger2.warn(tag, logPrefix + reqUrl + XorStringCodec.xorTransform("").intern() + response);

            if (HttpURLConnection.HTTP_OK != response) return null;
            file = saveBytesToFile(path, bytes);
        }
        catch (Throwable throwable)
        {
            Logger2.warnWithThrowable(tag, logPrefix + reqUrl + "" + throwable.getMessage(), throwable);
            return null;
        }
        return file;
    }
}
