/*
 * String helpers: URL encoding with extra substitutions, digesting a string or byte array and
 * formatting the digest byte by byte, a check for start and end markers, and decoding hex text to
 * bytes. digestHexLowerCase builds on digestHexOf, which encodes the string and passes the bytes
 * to digestHex. Algorithm names, charset names, format strings and markers all come from
 * XorStringCodec.xorTransform at call time, and errors are logged and returned as null.
 */
package com.huawei.updatesdk.strings;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.log.UpdateLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.IllegalFormatException;
import java.util.Locale;

public abstract class StringCodec
{
  public static String urlEncode(String paramString)
  {
    if (paramString == null)
      return null;
    try
    {
      // After URLEncoder.encode, three replace calls run in order and swap substrings of the
      // result; each later replacement works on the output of the earlier ones.
      return URLEncoder.encode(paramString, XorStringCodec.xorTransform("").intern()).replace(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern()).replace(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern()).replace(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
    }
    catch (UnsupportedEncodingException localUnsupportedEncodingException)
    {
      UpdateLog.logError(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern(), localUnsupportedEncodingException);
    }
    return null;
  }

    /**
     * Any exception, including a missing algorithm or a bad format string, is logged and yields
     * null.
     */
    public static String digestHex(byte[] paramArrayOfByte) {
        String TAG = XorStringCodec.xorTransform("").intern();
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(XorStringCodec.xorTransform("").intern());
            messageDigest.update(paramArrayOfByte);
            StringBuilder sb = new StringBuilder(256);
            byte[] result = messageDigest.digest();
            for (byte b : result) {
                Object[] args = new Object[1];
                args[0] = Byte.valueOf(b);
                // Each digest byte is formatted on its own with Locale.ENGLISH and appended, so
                // the output length follows from the format applied to every byte.
                sb.append(String.format(Locale.ENGLISH, XorStringCodec.xorTransform("").intern(), args));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            UpdateLog.logWarn(TAG, XorStringCodec.xorTransform("").intern());
        } catch (IllegalFormatException e2) {
            UpdateLog.logWarn(TAG, XorStringCodec.xorTransform("").intern());
        } catch (Exception e3) {
            UpdateLog.logWarn(TAG, XorStringCodec.xorTransform("").intern());
        }
        return null;
    }

    public static String digestHexOf(String paramString)
    {
        // Null and empty strings both give null without any digest being computed.
        if (TextUtils.isEmpty(paramString)) {
            return null;
        }
        byte[] arrayOfByte;
        try {
            arrayOfByte = paramString.getBytes(XorStringCodec.xorTransform("").intern());
        } catch (UnsupportedEncodingException e) {
            UpdateLog.logWarn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return null;
        }
        return digestHex(arrayOfByte);
    }

    public static String digestHexLowerCase(String paramString)
    {
        String str = digestHexOf(paramString);
        // Lowercases with the device's default locale; a null digest passes through as null.
        return str == null ? null : str.toLowerCase(Locale.getDefault());
    }

    public static boolean isEnclosed(String paramString)
    {
        // Both checks use the trimmed text, so surrounding whitespace is ignored; null gives
        // false.
        return (paramString != null) && (paramString.trim().startsWith(XorStringCodec.xorTransform("").intern())) && (paramString.trim().endsWith(XorStringCodec.xorTransform("").intern()));
    }
  /**
   * Reads two characters per byte with Character.digit in radix 16. A trailing odd character is
   * ignored, and a null argument throws NullPointerException.
   */
  public static byte[] hexToBytes(String paramString)
  {
    char[] arrayOfChar = paramString.toCharArray();
    int i = arrayOfChar.length;
    int k = i / 2;
    byte[] result = new byte[k];
    for(int m = 0; m < k; m++){
      int n = m * 2;
      int h1 = (Character.digit(arrayOfChar[n], 16) << 4) | Character.digit(arrayOfChar[(n+1)], 16);
      // Shifts 128..255 into the signed byte range before Byte.valueOf parses it. For example,
      // "FF" gives 15 << 4 | 15 = 255, which is stored as -1, while "7A" gives 122 unchanged.
      if (h1 >127)
      {
        h1 = h1 - 256;
      }
      result[m] = Byte.valueOf(String.valueOf(h1));
    }
    return result;
  }
}
