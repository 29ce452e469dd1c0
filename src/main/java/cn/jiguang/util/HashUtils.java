/*
 * Hashing, hex formatting, Bundle conversion and string checks built on the JDK MessageDigest and
 * regex APIs. Three ThreadLocal MessageDigest instances, keyed by algorithm names held in
 * CryptoUtil, give each thread its own digest. Each hashing method resets the digest before use
 * and falls back to MessageDigest.getInstance when its ThreadLocal produced null. Hex output comes
 * either from appendHexByte with an alphabet string or from Integer.toHexString with a padding
 * string for values below 16. The static cachedClass and cachedMethod are shared across threads
 * and filled lazily by reflectInvokeStatic. Most methods turn failures into a sentinel (null, an
 * empty string or the original input) instead of throwing.
 */
package cn.jiguang.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;

import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 哈希摘要工具类
 * 提供各种哈希算法的摘要计算功能
 */
public class HashUtils {

    /**
     * 主摘要算法的线程本地实例
     * 每个线程独立维护一个实例
     */
    private static final ThreadLocal<MessageDigest> primaryDigest = new ThreadLocal<MessageDigest>() {
        @Override
        protected MessageDigest initialValue() {
            return createDigest();
        }

        // MessageDigest is not thread-safe, so each thread gets its own instance. If the algorithm
        // is unavailable, the ThreadLocal stores null for that thread, and callers then build a
        // fresh instance on every call.
        private MessageDigest createDigest() {
            try {
                return MessageDigest.getInstance(CryptoUtil.digestAlgorithm);
            } catch (Exception e) {
                return null;
            }
        }
    };

    /**
     * 次摘要算法的线程本地实例
     * 每个线程独立维护一个实例
     */
    private static final ThreadLocal<MessageDigest> secondaryDigest = new ThreadLocal<MessageDigest>() {
        @Override
        protected MessageDigest initialValue() {
            return createDigest();
        }

        // Same scheme as primaryDigest, keyed by CryptoUtil.randomAlgorithm; it is read only by
        // secondaryDigestHex and, through it, hashStringHex.
        private MessageDigest createDigest() {
            try {
                return MessageDigest.getInstance(CryptoUtil.randomAlgorithm);
            } catch (Exception e) {
                return null;
            }
        }
    };

    /**
     * 第三种摘要算法的线程本地实例
     * 每个线程独立维护一个实例
     */
    private static final ThreadLocal<MessageDigest> tertiaryDigest = new ThreadLocal<MessageDigest>() {
        @Override
        protected MessageDigest initialValue() {
            return createDigest();
        }

        // The CryptoUtil.encodingCharset value serves here as a MessageDigest algorithm name; only
        // digestBytes, and digestStringBytes through it, read this ThreadLocal.
        private MessageDigest createDigest() {
            try {
                return MessageDigest.getInstance(CryptoUtil.encodingCharset);
            } catch (Exception e) {
                return null;
            }
        }
    };

    /**
     * 类反射缓存，用于提高反射调用的性能
     */
    private static Class<?> cachedClass;

    /**
     * 方法反射缓存，用于提高反射调用的性能
     */
    private static Method cachedMethod;

    /**
     * 正则表达式模式，供 matchesBasePattern 校验使用
     */
    private static Pattern basePattern = Pattern.compile(XorStringCodec._se_v1("").intern());

    /**
     * 日期格式化对象
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat(XorStringCodec._se_v1("").intern(),
            Locale.ENGLISH);

    /**
     * 通过反射调用指定类的静态方法
     * @param param1 方法参数
     * @param param2 方法参数，调用失败时作为返回值
     * @return 方法返回值
     */
    public static String reflectInvokeStatic(String param1,
                                             String param2) {
        // param2 doubles as the fallback: any Throwable, such as a missing class or method or a
        // failed invocation, returns it. A null result from the invoked method passes through as
        // null.
        String result = param2;
        try {
            // 第一次调用时缓存类对象
            if (cachedClass == null) {
                // The lookups are cached in unsynchronized statics. If the class is found but the
                // method is not, only the class stays cached and the method lookup is retried on
                // the next call.
                cachedClass = Class
                        .forName(XorStringCodec._se_v1("").intern());
            }
            // 第一次调用时缓存方法对象
            if (cachedMethod == null) {
                cachedMethod = cachedClass
                        .getMethod(XorStringCodec._se_v1("")
                                .intern(), String.class, String.class);
            }
            // 执行反射调用
            return (String) cachedMethod.invoke(null, param1,
                    param2);
        } catch (Throwable th) {
            return result;
        }
    }

    /**
     * 将Bundle对象转换为JSONObject
     * @param bundle 要转换的Bundle对象
     * @return 转换后的JSONObject
     */
    public static JSONObject bundleToJson(Bundle bundle) {
        JSONObject jsonObject = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                try {
                    // 处理不同类型的值
                    if ((value instanceof String)
                            || (value instanceof Integer)
                            || (value instanceof Boolean)
                            || (value instanceof Double)
                            || (value instanceof Float)
                            || (value instanceof Long)) {
                        // 基本类型直接放入
                    } else if (value instanceof Bundle) {
                        // Bundle类型递归转换
                        value = bundleToJson((Bundle) value);
                    } else {
                        // 其他类型转为字符串
                        value = String.valueOf(value);
                    }
                    // If put fails, for example on a non-finite Double, only that key is dropped
                    // and the loop carries on with the rest.
                    jsonObject.put(key, value);
                } catch (Exception e) {
                    // 忽略转换错误
                }
            }
        }
        return jsonObject;
    }

    /**
     * 如果应用启用且第一个元素不含指定标记，则交换前两个元素
     * @param context    上下文
     * @param elements   元素列表
     */
    public static void swapPreferredFirst(Context context,
                                          List<String> elements) {

        // Needs the app state enabled and at least two elements; a null or shorter list is left
        // alone.
        if (AppState.isEnabled(context) && elements != null && elements.size() >= 2) {

            String first = elements.get(0);

            // Only the first two positions are involved: if the first element lacks the marker
            // string, it swaps with the second whatever the second contains. [A, B, C] with A
            // lacking it becomes [B, A, C].
            if (!first.contains(XorStringCodec._se_v1("").intern())) {
                Collections.swap(elements, 0, 1);
            }
        }
    }

    /**
     * 将一个字节转换为两个字符并添加到StringBuffer中
     * @param stringBuffer 用于累积结果的StringBuffer
     * @param b 要转换的字节
     */
    private static void appendHexByte(StringBuffer stringBuffer, byte b) {
        // Each nibble indexes into the alphabet string from XorStringCodec._se_v1. The & 15 drops
        // sign extension: for b = (byte) 0xAB, b >> 4 is -6, which masks to 10, and the low nibble
        // is 11.
        String digit = XorStringCodec._se_v1("")
                .intern();
        stringBuffer.append(digit.charAt((b >> 4) & 15)).append(
                digit.charAt(b & 15));
    }

    /**
     * 判断字符串是否为空或仅包含空白字符
     * @param text 要检查的字符串
     * @return 如果字符串为空或仅包含空白字符则返回true
     */
    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }

        if (text.length() == 0) {
            return true;
        }

        // trim strips each char up to U+0020, so strings of only spaces, tabs or newlines count as
        // blank, but U+3000 and other Unicode spaces do not.
        return text.trim().length() == 0;
    }

    /**
     * 使用第三种摘要算法计算字节数组的摘要
     * @param digestBytes 输入字节数组
     * @return 摘要字节数组，失败时返回null
     */
    public static byte[] digestBytes(byte[] digestBytes) {

        try {
            // 获取线程本地的摘要实例
            MessageDigest digest = tertiaryDigest.get();
            // Null means creating the digest failed for this thread; the direct getInstance
            // retries on each call, and a second failure lands in the catch below.
            if (digest == null) {
                // 如果线程本地实例为空，创建新实例
                digest = MessageDigest.getInstance(CryptoUtil.encodingCharset);
            }
            // 重置状态并计算哈希值
            digest.reset();
            // reset first clears anything a previous caller on this thread left in the shared
            // per-thread digest. Any exception returns null.
            digest.update(digestBytes);
            return digest.digest();
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * 移除字符串中的所有匹配内容
     * @param input 输入字符串
     * @return 移除匹配内容后的字符串
     */
    public static String stripMatches(String input) {
        if (isBlank(input)) {
            return "";
        }

        // The pattern is compiled on every call from the string returned by XorStringCodec._se_v1,
        // and each match is deleted. Blank input short-circuits, so whitespace-only text comes
        // back as "" rather than filtered.
        Pattern pattern = Pattern.compile(XorStringCodec._se_v1("").intern());
        Matcher matcher = pattern.matcher(input);

        String result = matcher.replaceAll("");

        return result;
    }

    /**
     * 将字节数组转换为十六进制字符串
     * @param bytes 要转换的字节数组
     * @return 十六进制字符串
     */
    public static String toHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }

        // Capacity is two characters per byte, matching what appendHexByte adds; an empty array
        // yields "" just as null does.
        StringBuffer stringBuffer = new StringBuffer(bytes.length * 2);
        for (byte b : bytes) {
            appendHexByte(stringBuffer, b);
        }

        return stringBuffer.toString();
    }

    /**
     * 将Bundle对象转换为HashMap
     * @param bundle 要转换的Bundle对象
     * @return 转换后的HashMap
     */
    public static HashMap<String, Object> bundleToMap(Bundle bundle) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        if (bundle != null) {
            try {
                // Shallow copy: nested Bundles and other values are stored as the same objects. If
                // iteration throws, the entries added so far are returned.
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);

                    map.put(key, value);
                }
            } catch (Throwable th) {
            }
        }
        return map;
    }

    /**
     * 使用次摘要算法计算字节数组的哈希值并返回十六进制字符串
     * @param bytes 输入字节数组
     * @return 哈希值的十六进制字符串，失败时返回空字符串
     */
    public static String secondaryDigestHex(byte[] bytes) {
        String result = "";
        try {

            MessageDigest digest = secondaryDigest.get();
            if (digest == null) {
                digest = MessageDigest.getInstance(CryptoUtil.randomAlgorithm);
            }

            digest.reset();

            // digest(bytes) both feeds the input and completes the hash, leaving the digest reset
            // for the next caller on this thread.
            byte[] hash = digest.digest(bytes);

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                int val = ((int) hash[i]) & 255;
                // The & 255 maps negative bytes into 0..255, so (byte) 0xF0 becomes 240 and prints
                // "f0". Integer.toHexString gives one digit below 16 (10 gives "a"), so the
                // padding string is prepended in that case.
                if (val < 16) {
                    sb.append(XorStringCodec._se_v1("").intern());
                }
                // 将整数转换为十六进制字符串
                sb.append(Integer.toHexString(val));
            }

            result = sb.toString();
        } catch (Throwable th) {
            // 记录日志
            Logger2.debug(
                    XorStringCodec._se_v1("")
                            .intern(), XorStringCodec._se_v1("")
                            .intern());
        }
        // On failure the message is logged and the empty string set at the start is returned.
        return result;
    }

    /**
     * 将字符串逐字符截为字节后，使用主摘要算法计算哈希值
     * @param digestString 输入字符串
     * @return 哈希字节数组，失败时返回null
     */
    public static byte[] digestCharsToBytes(String digestString) {

        try {
            // 将字符串转换为字节数组
            byte[] bytes;
            char[] chars = digestString.toCharArray();
            bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                // Each char is cut to its low 8 bits, so only chars up to U+00FF hash as their
                // code value. 'A' (0x41) stays 0x41 while U+4E2D becomes 0x2D, so strings that
                // differ only in their high bits hash alike.
                bytes[i] = (byte) chars[i];
            }

            // 获取摘要实例并计算哈希值
            MessageDigest digest = primaryDigest.get();

            if (digest == null) {
                digest = MessageDigest.getInstance(CryptoUtil.digestAlgorithm);
            }
            digest.reset();

            // A null string fails at toCharArray and, like any other exception, returns null.
            return digest.digest(bytes);
        } catch (Exception unused) {
        }
        return null;
    }

    /**
     * 将字符串逐字符截为字节后，使用主摘要算法计算哈希值并返回十六进制字符串
     * @param input 输入字符串
     * @return 哈希值的十六进制字符串，失败时返回空字符串
     */
    public static String digestCharsToHex(String input) {
        String result = "";
        try {
            // 获取摘要实例
            MessageDigest digest = primaryDigest.get();
            if (digest == null) {
                digest = MessageDigest.getInstance(CryptoUtil.digestAlgorithm);
            }
            digest.reset();

            // 将字符串转换为字节数组
            char[] chars = input.toCharArray();
            byte[] bytes = new byte[chars.length];
            for (int i = 0; i < chars.length; i++) {
                // Same low-8-bit truncation as digestCharsToBytes, so both hash identical bytes
                // for a given string; this one renders them as lowercase hex.
                bytes[i] = (byte) chars[i];
            }

            // 计算哈希值
            byte[] hash = digest.digest(bytes);

            // 将哈希值转换为十六进制字符串
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                int val = ((int) hash[i]) & 255;
                if (val < 16) {
                    sb.append(XorStringCodec._se_v1("").intern());
                }
                // 将整数转换为十六进制字符串
                sb.append(Integer.toHexString(val));
            }

            result = sb.toString();
        } catch (Exception unused) {
        }
        // Unlike digestBytesToHex and secondaryDigestHex, failures here are not logged, and the
        // result stays empty.
        return result;
    }

    /**
     * 使用主摘要算法计算字节数组的哈希值并返回十六进制字符串
     * @param input 输入字节数组
     * @return 哈希值的十六进制字符串，失败时返回空字符串
     */
    public static String digestBytesToHex(byte[] input) {
        String result = "";
        try {
            // 获取摘要实例
            MessageDigest digest = primaryDigest.get();
            if (digest == null) {
                digest = MessageDigest.getInstance(CryptoUtil.digestAlgorithm);
            }
            digest.reset();

            // 计算哈希值
            byte[] hash = digest.digest(input);

            // 将哈希值转换为十六进制字符串
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                int val = ((int) hash[i]) & 255;
                if (val < 16) {
                    sb.append(XorStringCodec._se_v1("").intern());
                }
                // 将整数转换为十六进制字符串
                sb.append(Integer.toHexString(val));
            }

            result = sb.toString();
        } catch (Throwable th) {
            // 记录日志
            Logger2.debug(
                    XorStringCodec._se_v1("")
                            .intern(), XorStringCodec._se_v1("")
                            .intern());
        }
        return result;
    }

    /**
     * 计算字符串默认编码字节的摘要
     * @param text 要计算的字符串
     * @return 摘要字节数组，失败时返回null
     */
    public static byte[] digestStringBytes(String text) {
        try {
            // Encodes with the platform default charset and hashes through digestBytes with the
            // tertiary digest; a failure there also surfaces as null.
            return digestBytes(text.getBytes());
        } catch (Exception e) {
            // 异常会在下面返回null
        }
        return null;
    }

    /**
     * 按指定编码取字符串字节，使用主摘要算法计算哈希值并返回十六进制字符串
     * @param input 输入字符串
     * @return 哈希值的十六进制字符串，失败时返回空字符串
     */
    public static String digestEncodedHex(String input) {
        String result = "";
        try {
            // 获取摘要实例
            MessageDigest digest = primaryDigest.get();
            if (digest == null) {
                digest = MessageDigest.getInstance(CryptoUtil.digestAlgorithm);
            }

            // 计算哈希值
            digest.reset();
            // The charset name comes from XorStringCodec._se_v1; an unsupported name throws
            // UnsupportedEncodingException, which is caught and logged, leaving "".
            byte[] hash = digest.digest(input.getBytes(XorStringCodec._se_v1("").intern()));

            // 将哈希值转换为十六进制字符串
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < hash.length; i++) {
                int val = ((int) hash[i]) & 255;
                if (val < 16) {
                    sb.append(XorStringCodec._se_v1("").intern());
                }
                // 将整数转换为十六进制字符串
                sb.append(Integer.toHexString(val));
            }

            result = sb.toString();
        } catch (Throwable th) {
            // 记录日志
            Logger2.debug(
                    XorStringCodec._se_v1("")
                            .intern(), XorStringCodec._se_v1("")
                            .intern());
        }
        return result;
    }

    /**
     * 检查字符串（去掉唯一分隔符及其后内容后）是否匹配基础模式
     * @param value 要检查的字符串
     * @return 如果匹配则返回true；分隔符出现多次时返回false
     */
    public static boolean matchesBasePattern(String value) {
        if (TextUtils.isEmpty(value)) {
            return false;
        }
        int separatorIndex = value.indexOf(XorStringCodec._se_v1("")
                .intern());
        // With exactly one separator, only the part before it is checked: for "abc", then the
        // separator, then "xyz", only "abc" is matched. Two or more separators reject the value
        // outright.
        if (separatorIndex >= 0) {
            // 检查是否有多个分隔符
            if (separatorIndex != value.lastIndexOf(XorStringCodec._se_v1("")
                    .intern())) {
                return false;
            }
            // 忽略分隔符及其后的内容
            value = value.substring(0, separatorIndex);
        }
        // 使用正则表达式检查
        return basePattern.matcher(value).matches();
    }

    /**
     * 检查字符串是否包含多个特定分隔符
     * @param input 输入字符串
     * @return 如果包含多个分隔符则返回true
     */
    public static boolean containsMultipleSeparators(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }

        int firstIndex = input.indexOf(XorStringCodec._se_v1("")
                .intern());
        if (firstIndex == -1) {
            return false;
        }

        int lastIndex = input.lastIndexOf(XorStringCodec._se_v1("")
                .intern());
        // The first and last positions differ only when the separator occurs at least twice; zero
        // occurrences already returned false above.
        return lastIndex != firstIndex;
    }

    /**
     * 检查字符串是否匹配特定的正则表达式模式
     * @param input 输入字符串
     * @return 如果字符串匹配模式或发生异常则返回true
     */
    public static boolean matchesRegex(String input) {
        if (TextUtils.isEmpty(input)) {
            return false;
        }
        try {
            // The pattern is compiled on every call and must match the whole input.
            Pattern pattern = Pattern.compile(XorStringCodec._se_v1("")
                    .intern());
            Matcher matcher = pattern.matcher(input);
            return matcher.matches();
        } catch (Throwable th) {
            // Any failure, such as a pattern that does not compile, answers true, so a failed
            // check counts as a match.
            return true;
        }
    }

    /**
     * 将字符串按指定编码转换为字节数组
     * @param text 输入字符串
     * @return 编码后的字节数组，如果转换失败则返回默认编码的字节数组
     */
    public static byte[] getEncodedBytes(String text) {
        if (TextUtils.isEmpty(text)) {
            return new byte[0];
        }
        byte[] bytes = null;
        try {
            // The charset name comes from XorStringCodec._se_v1; null and empty text already
            // returned a zero-length array above.
            bytes = text.getBytes(XorStringCodec._se_v1("").intern());
        } catch (Throwable ex) {
            String errorMessage = XorStringCodec._se_v1("").intern() + ex.getMessage();
            Logger2.fileError(XorStringCodec._se_v1("").intern(), errorMessage);
            // After logging, the platform default charset is used instead, so non-empty text
            // always gets bytes back rather than null.
            bytes = text.getBytes();
        }
        return bytes;
    }

    /**
     * 使用主摘要算法计算字符串的哈希值
     * @param input 输入字符串
     * @return 哈希值的十六进制字符串，输入为空或失败时返回null
     */
    public static String digestHexOfString(String input) {
        String result;
        // Null and empty input return null rather than the digest of zero bytes.
        if ((input == null) || "".equals(input)) {
            return null;
        }
        try {
            // 获取摘要实例
            MessageDigest digest = primaryDigest.get();
            if (digest == null) {
                digest = MessageDigest.getInstance(CryptoUtil.digestAlgorithm);
            }

            // 计算哈希值
            digest.reset();
            // Hashes the default-charset bytes, and the hex comes from toHexString and its
            // alphabet string rather than from Integer.toHexString.
            digest.update(input.getBytes());

            // 将哈希值转换为十六进制字符串
            result = toHexString(digest.digest());
        } catch (Throwable th) {
            return null;
        }

        return result;

    }

    /**
     * 按指定编码取字符串字节，使用次摘要算法计算哈希值并返回十六进制字符串
     * @param input 要计算哈希的字符串
     * @return 哈希值的十六进制字符串，失败时返回原字符串
     */
    public static String hashStringHex(String input) {
        // Null and empty input are returned as given.
        if (TextUtils.isEmpty(input)) {
            return input;
        }
        String result = input;
        try {
            // 将字符串编码为字节数组并计算哈希值
            result = secondaryDigestHex(input.getBytes(XorStringCodec._se_v1("").intern()));
        } catch (Throwable ex) {
            // 忽略异常，返回原始字符串
        }
        return result;
    }
}
