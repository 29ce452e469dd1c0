package cn.jiguang.commons.config;

import android.text.TextUtils;
import android.util.Base64;

import org.json.JSONArray;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/** Small helpers: empty checks, system properties, batches of a JSON array, SSID text, gzip+base64. */
public final class SsidUtils {
    /** Size limit of one batch of report items (bytes of their JSON text). */
    static final int BATCH_BYTES = 40 * 1024;

    public static boolean isNotEmpty(Object value) {
        if (value == null) {
            return false;
        }
        if (value instanceof CharSequence) {
            return !TextUtils.isEmpty((CharSequence) value);
        }
        if (value instanceof Collection) {
            return !((Collection<?>) value).isEmpty();
        }
        if (value instanceof Map) {
            return !((Map<?, ?>) value).isEmpty();
        }
        if (value instanceof JSONArray) {
            return ((JSONArray) value).length() > 0;
        }
        return true;
    }

    /** A system property read through android.os.SystemProperties (def when it can't be read). */
    public static String reflectInvoke(String key, String def) {
        try {
            Object v = Class.forName("android.os.SystemProperties").getMethod("get", String.class, String.class).invoke(null, key, def);
            return v == null ? def : v.toString();
        } catch (Throwable e) {
            return def;
        }
    }

    /** The array's items in batches of at most BATCH_BYTES of JSON text each. */
    public static ArrayList<JSONArray> splitJsonArray(JSONArray array) {
        ArrayList<JSONArray> batches = new ArrayList<>();
        if (array == null) {
            return batches;
        }
        JSONArray current = new JSONArray();
        int size = 0;
        for (int i = 0; i < array.length(); i++) {
            Object item = array.opt(i);
            if (item == null) {
                continue;
            }
            int len = item.toString().getBytes(StandardCharsets.UTF_8).length;
            if (current.length() > 0 && size + len > BATCH_BYTES) {
                batches.add(current);
                current = new JSONArray();
                size = 0;
            }
            current.put(item);
            size += len;
        }
        if (current.length() > 0) {
            batches.add(current);
        }
        return batches;
    }

    /** The SSID without the quotes that WifiInfo puts around it. */
    public static String stripPattern(String ssid) {
        if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static String compressEncode(String text, boolean base64) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(text.getBytes(StandardCharsets.UTF_8));
            gz.close();
            byte[] out = bos.toByteArray();
            return base64 ? Base64.encodeToString(out, Base64.NO_WRAP) : new String(out, StandardCharsets.ISO_8859_1);
        } catch (Throwable e) {
            return null;
        }
    }

    public static String decodeCompressed(String text, boolean base64) {
        try {
            byte[] raw = base64 ? Base64.decode(text, Base64.NO_WRAP) : text.getBytes(StandardCharsets.ISO_8859_1);
            GZIPInputStream gz = new GZIPInputStream(new ByteArrayInputStream(raw));
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = gz.read(buf)) != -1) {
                bos.write(buf, 0, n);
            }
            gz.close();
            return new String(bos.toByteArray(), StandardCharsets.UTF_8);
        } catch (Throwable e) {
            return null;
        }
    }
}
