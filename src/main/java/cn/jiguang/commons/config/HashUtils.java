/*
 * Computes message digests of byte arrays and strings with three algorithms named in Constants,
 * and renders the digest bytes as hex text. Each digest method asks getDigestInstance for a
 * MessageDigest. That instance is cached per thread through a ThreadLocal holding a WeakReference,
 * so threads never share one, and a collected instance is rebuilt on the next call. The hex
 * variants pass the digest to formatHex and turn a null digest into an empty string. Failures
 * while getting an instance or encoding text are logged and become null rather than exceptions.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;

public final class HashUtils
{
    /**
     * Returns lowercase hex with no separator, or an empty string when the text is null or could
     * not be digested.
     */
    public static String digestStringToHex(String source)
    {
        byte[] digestBytes = digestStringBytes(source);
        return digestBytes != null ? formatHex(digestBytes, false, '\0') : "";
    }

    /**
     * Gives uppercase byte pairs joined by colons; for example, bytes 0x0A and 0xFF give "0A:FF".
     */
    public static String toColonHex(byte[] bytes, char power)
    {
        return formatHex(bytes, true, ':');
    }

    /**
     * A separator of '\0' means none is written, and null or empty input gives an empty string.
     */
    private static String formatHex(byte[] bytes, boolean toUpperCase, char separator)
    {
        if ((bytes == null) || (bytes.length == 0))
        {
            return "";
        }
        boolean needSeparator = separator != 0;
        // Sizes the builder exactly: two chars per byte plus one separator between neighbours, so
        // two bytes need 4 chars without a separator and 5 with one.
        int length = needSeparator ? bytes.length * 3 - 1 : bytes.length * 2;
        StringBuilder builder = new StringBuilder(length);
        for (int i = 0; i < bytes.length; i++)
        {
            // Masking turns a negative byte such as -1 into 255, so toHexString yields "ff"
            // instead of the sign-extended "ffffffff".
            int value = bytes[i] & 0xFF;
            // toHexString drops leading zeros, so values 0 to 15 get a '0' prefix to keep two
            // digits per byte; for example, 10 becomes "0a".
            if (value < 16)
            {
                builder.append('0');
            }
            String hex = Integer.toHexString(value);
            if (toUpperCase)
            {
                hex = hex.toUpperCase();
            }
            builder.append(hex);
            // No separator follows the last byte.
            if ((needSeparator) && (i < bytes.length - 1))
            {
                builder.append(separator);
            }
        }
        return builder.toString();
    }

    /**
     * Null input gives null, and a null result can also mean no digest instance was available.
     */
    public static byte[] digestPrimary(byte[] payload)
    {
        if (payload == null) {
            return null;
        }
        MessageDigest digest = getDigestInstance(Constants.PRIMARY_DIGEST_ALGORITHM);
        return digest != null ? digest.digest(payload) : null;
    }

    public static String digestPrimaryToHex(byte[] payload)
    {
        byte[] digestBytes = digestPrimary(payload);
        return digestBytes != null ? formatHex(digestBytes, false, '\0') : "";
    }

    /**
     * Returns this thread's cached instance for one of the three known algorithms. It creates and
     * caches a new one when the reference is empty or has been cleared. Any other algorithm name
     * yields null.
     */
    private static MessageDigest getDigestInstance(String algorithm)
    {
        try {
            MessageDigest instance = null;
            WeakReference<MessageDigest> ref;
            if (Constants.PRIMARY_DIGEST_ALGORITHM.equals(algorithm))
            {
                ref = primaryDigestCache.get();
                instance = ref != null ? ref.get() : null;
                if (instance == null)
                {
                    instance = MessageDigest.getInstance(Constants.PRIMARY_DIGEST_ALGORITHM);
                    primaryDigestCache.set(new WeakReference<>(instance));
                }
            }
            else if (Constants.SECONDARY_DIGEST_ALGORITHM.equals(algorithm))
            {
                ref = secondaryDigestCache.get();
                instance = ref != null ? ref.get() : null;
                if (instance == null)
                {
                    instance = MessageDigest.getInstance(Constants.SECONDARY_DIGEST_ALGORITHM);
                    secondaryDigestCache.set(new WeakReference<>(instance));
                }
            }
            else if (Constants.TERTIARY_DIGEST_ALGORITHM.equals(algorithm))
            {
                ref = tertiaryDigestCache.get();
                instance = ref != null ? ref.get() : null;
                if (instance == null)
                {
                    instance = MessageDigest.getInstance(Constants.TERTIARY_DIGEST_ALGORITHM);
                    tertiaryDigestCache.set(new WeakReference<>(instance));
                }
            }
            // Clears any input left on this thread's instance by an earlier update before it is
            // handed out.
            if (instance != null) {
                instance.reset();
            }
            return instance;
        }
        catch (Throwable error)
        {
            // Lookup failures, such as an unavailable algorithm, are logged with the exception
            // message and reported as a null instance.
            Logger3.logWarnQuiet(
                    XorStringCodec.xorTransform("").intern(),
                    new StringBuilder(XorStringCodec.xorTransform("").intern()).append(error.getMessage()).toString()
            );
        }
        return null;
    }

    private static byte[] digestStringBytes(String text)
    {
        if (text == null) {
            return null;
        }
        try
        {
            // getBytes with a charset name throws if that charset is unsupported; the catch logs
            // the failure and returns null.
            return digestPrimary(text.getBytes(XorStringCodec.xorTransform("").intern()));
        }
        catch (Throwable error)
        {
            Logger3.logWarnQuiet(
                    XorStringCodec.xorTransform("").intern(),
                    new StringBuilder(XorStringCodec.xorTransform("").intern()).append(error.getMessage()).toString()
            );
        }
        return null;
    }

    /**
     * Same contract as digestPrimary, using the secondary algorithm: null input or no instance
     * gives null.
     */
    public static byte[] digestSecondary(byte[] data)
    {
        if (data == null) {
            return null;
        }
        MessageDigest digest = getDigestInstance(Constants.SECONDARY_DIGEST_ALGORITHM);
        return digest != null ? digest.digest(data) : null;
    }

    public static String digestSecondaryToHex(byte[] data)
    {
        byte[] digestBytes = digestSecondary(data);
        return digestBytes != null ? formatHex(digestBytes, false, '\0') : "";
    }

    /**
     * Same contract as digestPrimary, using the tertiary algorithm.
     */
    public static byte[] digestTertiary(byte[] data)
    {
        if (data == null) {
            return null;
        }
        MessageDigest digest = getDigestInstance(Constants.TERTIARY_DIGEST_ALGORITHM);
        return digest != null ? digest.digest(data) : null;
    }

    /**
     * Lowercase hex without separators, or an empty string when the input is null or no digest was
     * produced.
     */
    public static String digestTertiaryToHex(byte[] data)
    {
        byte[] digestBytes = digestTertiary(data);
        return digestBytes != null ? formatHex(digestBytes, false, '\0') : "";
    }

    // Per-thread digest instances, held weakly so they can be reclaimed.
    private static final ThreadLocal<WeakReference<MessageDigest>> primaryDigestCache = new PrimaryDigestHolder();
    private static final ThreadLocal<WeakReference<MessageDigest>> secondaryDigestCache = new SecondaryDigestHolder();
    private static final ThreadLocal<WeakReference<MessageDigest>> tertiaryDigestCache = new TertiaryDigestHolder();
}
