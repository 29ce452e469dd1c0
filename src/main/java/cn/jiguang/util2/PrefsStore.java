/*
 * Keeps string values in one private SharedPreferences file, encrypted through CipherUtil into
 * Base64, under keys built from a prefix, the caller's key and the numeric type. getValue decrypts
 * on read and falls back to the stored text when decryption fails. When report is set, putValue
 * also sends events to EventReporter before and after the write, tagged with a version from
 * ResourceCache.
 */
package cn.jiguang.util2;

import android.content.Context;
import android.content.SharedPreferences;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.report4.ActionType;
import cn.jiguang.codec.ByteStringDecoder;
import cn.jiguang.dy.EventReporter;
import cn.jiguang.log.Logger2;
import cn.jiguang.cache4.ResourceCache;

public class PrefsStore
{
    public final static String PREFS_NAME = ByteStringDecoder.decode(new byte[]{});
    public final static String KEY_PREFIX = ByteStringDecoder.decode(new byte[]{});
    public final static String CIPHER_KEY = ByteStringDecoder.decode(new byte[]{});
    public final static String CIPHER_IV = ByteStringDecoder.decode(new byte[]{});
    public final static String CIPHER_EXTRA = ByteStringDecoder.decode(new byte[]{});
    /**
     * Opened lazily by whichever method runs first, then shared by both.
     */
    private static SharedPreferences prefs;

    public static String getValue(Context context, int type, String key)
    {
        if (prefs == null) prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String value = prefs.getString(KEY_PREFIX + key + XorStringCodec.xorTransform("").intern() + type, "");
        String msg = XorStringCodec.xorTransform("").intern() + value;
        String tag = XorStringCodec.xorTransform("").intern();
        Logger2.debug(tag, msg);
        // An absent key yields "" and skips decryption, so missing and empty values both come back
        // as an empty string.
        if (!"".equals(value))
        {
            try
            {
                // new String uses the platform default charset, the same as value.getBytes() in
                // putValue.
                value = new String(CipherUtil.decryptBase64ToBytes(value, CIPHER_KEY, CIPHER_IV));
            }
            catch (Exception e)
            {
                // value keeps the stored text here, so a value that was saved unencrypted is still
                // returned.
                Logger2.debug(tag, XorStringCodec.xorTransform("").intern());
            }
        }
        Logger2.debug(tag, XorStringCodec.xorTransform("").intern() + value);
        return value;
    }

    public static void putValue(Context context, int type, String key, String value, boolean report)
    {
        String tag = XorStringCodec.xorTransform("").intern();
        String msg = XorStringCodec.xorTransform("").intern();
        String msg2 = XorStringCodec.xorTransform("").intern();
        int ver = -1;
        if (report)
        {
            // The version is looked up only when reporting; otherwise ver stays -1.
            ver = ResourceCache.getInstance().getVersion(context, type);
            EventReporter.getInstance().report(context, type, ver, ActionType.ERROR, 0, null);
        }

        if (prefs == null) prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // values are stored encrypted; the raw value is kept if encryption fails
        try
        {
            Logger2.debug(tag, msg2 + value);
            // On failure value still holds the plain text, which is then written below unchanged.
            value = CipherUtil.encryptToBase64(value.getBytes(), CIPHER_KEY, CIPHER_IV);
            Logger2.debug(tag, msg + value);
        }
        catch (Throwable e)
        {
            Logger2.error(tag, XorStringCodec.xorTransform("").intern() + e.getMessage());
            if (report)
            {
                // Reports status 2 with the error message, between the 0 sent before encryption
                // and the 1 sent after the write.
                EventReporter.getInstance().report(context, type, ver, ActionType.ERROR, 2, e.getMessage());
            }
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(KEY_PREFIX + key + "" + type, value);
        // commit writes synchronously, so the value is stored before the follow-up events are
        // sent.
        editor.commit();
        if (report)
        {
            EventReporter.getInstance().report(context, type, ver, ActionType.ERROR, 1, null);
            EventReporter.getInstance().report(context, type, ver, ActionType.REPORT, 1, null);
        }
    }
}
