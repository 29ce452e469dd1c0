/*
 * Static helpers for the ad and push code: distance on the globe, dp-to-pixel layout sizing,
 * string, JSON and list conversion, stream and GZip handling, and finding the application Context.
 * Layout helpers either convert dp with dipToPx or scale a design value against a 375x667 dp
 * frame, using the real screen size from getDisplayMetrics. getDateFormat gives each thread its
 * own SimpleDateFormat per pattern through a shared cache of ThreadLocals. resolveAppContext keeps
 * the first non-null application Context in an atomic reference. If no Context is passed, it falls
 * back to JPushConstants and then to a chain of reflective lookups. The stream helpers close
 * through closeQuietly, which swallows only IOException.
 */
package cn.jpush.android.receiver;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.local.JPushConstants;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.json.JSONArray;

/**
 * 广告工具类
 */
public class AdUtil {
    /**
     * Guards only the creation of new cache entries in getDateFormat; lookups of existing entries
     * go through the concurrent map without taking it.
     */
    private final static Object dateFormatLock = new Object();

    /**
     * Maps a date pattern to the holder that gives each thread its own formatter. Entries are
     * never removed, so there is one entry for each distinct pattern ever asked for.
     */
    private static ConcurrentHashMap<String, ThreadLocal<SimpleDateFormat>> dateFormatCache = new ConcurrentHashMap<>();

    public static final String tagConst = BaseProtocol.decodeString(new byte[]{});


    /**
     * Haversine great-circle distance; the arguments come as longitude then latitude, in degrees.
     * The multiplier is pi/360, so a and b are half the latitudes in radians, and cos(a * 2) is
     * the cosine of the full latitude. Because the radius is in metres, the result is in metres.
     * Example: lon1 = 1, lon2 = 0, both latitudes 0 gives c = 2 * asin(sin(pi/360)) = pi/180,
     * about 0.017453, so the distance is about 111319 m.
     */
    public static double calculateDistance(double lon1,   double lat1,
                                           double lon2, double lat2) {
        double EARTH_RADIUS = 6378137.0;
        // 纬度按半角弧度换算
        double a = lat1 * 0.008726646259971648;
        double b = lat2 * 0.008726646259971648;
        double c = 2 * Math.asin(
                Math.sqrt(
                        Math.pow(Math.sin(a - b), 2) + Math.cos(a * 2) * Math.cos(b * 2) * Math.pow(Math.sin((lon1 - lon2) * 0.008726646259971648), 2)
                )
        );
        // Math.round returns a long, and the division is by a long, so the value returned is a
        // whole number of metres.
        long protectDecp = 10000;
        return Math.round(c * EARTH_RADIUS * protectDecp) / protectDecp;
    }

    /**
     * dp转像素
     *
     * @param context 上下文
     * @param dipSize dp值
     * @return 像素值
     */
    public static int dipToPx(Context context, int dipSize) {
        // With no Context there are no display metrics, so the value comes back unconverted, as if
        // the density were 1.
        if (context == null) {
            return dipSize;
        }
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        // applyDimension multiplies by the display density, and the cast truncates; for example 10
        // dp at density 3.0 gives 30 px, and 5 dp at 1.5 gives 7 px.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipSize, displayMetrics);
    }

    public static Context getAppContext() {
        // Passing null means a Context already cached is returned; otherwise the fallback lookups
        // in resolveAppContext are tried.
        return resolveAppContext(null);
    }

    public static ViewGroup.LayoutParams setViewMargins( Context context,
                                                         View view,
                                                        boolean useDip,
                                                        int leftMargin,
                                                        int topMargin,
                                                        int rightMargin,
                                                        int bottomMargin) {
        // Both are needed, the Context for dp conversion and the view for its layout params;
        // callers get null when nothing was applied.
        if (context == null || view == null) {
            return null;
        }
        try {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            ViewGroup.MarginLayoutParams marginLayoutParams = null;
            if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            } else {
                // Non-margin params are copied into new margin params, which keep the width and
                // height. A view with no layout params makes this copy throw, and the catch below
                // turns that into a log line and a null result.
                marginLayoutParams = new ViewGroup.MarginLayoutParams(layoutParams);
            }
            // Converting only when useDip is set lets callers pass raw pixels with useDip false.
            if (useDip) {
                leftMargin = dipToPx(context, leftMargin);
                rightMargin = dipToPx(context, rightMargin);
                topMargin = dipToPx(context, topMargin);
                bottomMargin = dipToPx(context, bottomMargin);
            }
            marginLayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            // Setting the params back on the view is what requests a new layout; changing the
            // margins alone would not re-measure the view.
            view.setLayoutParams(marginLayoutParams);
            return marginLayoutParams;
        } catch (Throwable th) {
            // Any failure is logged with its message, and null is returned, the same result as for
            // missing arguments.
            Logger.w((XorStringCodec._se_v1(""))
                            .intern(), 
                    (XorStringCodec._se_v1(""))
                            .intern() + th.getMessage());
        }
        return null;
    }

    /**
     * String[]转换为String,中间以自定义的字符串隔离
     *
     * @param stringList           string数组
     * @param segmentationString 拼接符
     * @return 拼接好的字符串
     */
    public static String joinStrings(Collection<String> stringList,   String segmentationString) {
        // A separator is appended after every element and the last one is cut off afterwards; for
        // example ["a","b"] with "," builds "a,b," and then gives "a,b". An empty collection gives
        // "".
        StringBuilder stringBuffer = new StringBuilder();
        for (String str : stringList) {
            stringBuffer.append(str);
            stringBuffer.append(segmentationString);
        }
        // The length check keeps setLength from going negative when the collection is empty.
        if (stringBuffer.length() > 0) {
            stringBuffer.setLength(stringBuffer.length() - segmentationString.length());
        }
        return stringBuffer.toString();
    }


    public static SimpleDateFormat getDateFormat(final String dateFormat) {
        // Double-checked creation: the fast path reads without locking, and the second get inside
        // the lock stops two threads from making two holders for the same pattern.
        ThreadLocal<SimpleDateFormat> dateFormatList = dateFormatCache.get(dateFormat);
        if (dateFormatList == null) {
            synchronized (dateFormatLock) {
                dateFormatList = dateFormatCache.get(dateFormat);
                if (dateFormatList == null) {
                    dateFormatList = new DateFormatThreadLocal(dateFormat);
                    dateFormatCache.put(dateFormat, dateFormatList);
                }
            }
        }
        // The first call on each thread runs initialValue, so the formatter is built lazily and
        // never shared between threads. This matters because SimpleDateFormat keeps parse and
        // format state inside each instance.
        return dateFormatList.get();
    }


    /**
     * Raw ThreadLocal whose initialValue builds a formatter for the stored pattern. The Locale is
     * fixed to ENGLISH, so month and day names do not follow the device language.
     */
    private static class DateFormatThreadLocal extends ThreadLocal {
        private String format;

        DateFormatThreadLocal(String format) {
            this.format = format;
        }

        protected SimpleDateFormat createFormat() {
            return new SimpleDateFormat(format, Locale.ENGLISH);
        }

        @Override
        protected Object initialValue() {
            return createFormat();
        }
    }

    /**
     * 广告的dp转成px适配
     */
    private final static int DEFAULT_FRAME_WIDTH_DP = 375;
    /**
     * Design frame in dp that scaleWidth and scaleHeight divide by: a design value equal to the
     * full frame maps to the full screen size.
     */
    private final static int DEFAULT_FRAME_HEIGHT_DP = 667;

    /**
     * 将json解析成arraylist对象
     *
     * @param jsonArray
     * @return
     */
    public static ArrayList<String> jsonArrayToList(JSONArray jsonArray) {
        ArrayList<String> list = new ArrayList<>();
        // A null or empty array gives an empty mutable list rather than null, so callers can add
        // to it or loop over it directly.
        if (jsonArray == null || jsonArray.length() == 0) {
            return list;
        }
        for (int i = 0; i < jsonArray.length(); i++) {
            // optString gives an empty string for a missing value, and the check below drops empty
            // entries, so the list can be shorter than the array.
            String str = jsonArray.optString(i);
            if (!TextUtils.isEmpty(str))
                list.add(str);
        }
        return list;
    }

    /**
     * IPv6 优先时，若首个地址不含指定标记，则与第二个地址交换
     *
     * @param ipAddressList IP地址列表
     */
    public static void sortIpv6First(Context context, List<String> ipAddressList) {
        // Only the first two positions are ever looked at or exchanged; later entries keep their
        // order. The swap happens only when the IPv6 preference is on and the first entry lacks
        // the marker. The list must be mutable and hold at least two entries.
        if (JCoreHelper.isIpv6Priority(context)
                && ipAddressList != null && ipAddressList.size() >= 2
                && !ipAddressList.get(0).contains((XorStringCodec._se_v1(""))
                .intern())) {
            Collections.swap(ipAddressList, 0, 1);
        }
    }

    /**
     * 关闭IO流，不抛出异常
     *
     * @param closeable
     */
    public static void closeQuietly(Closeable closeable) {
        // A null argument is ignored. Only IOException is swallowed; runtime exceptions from close
        // still reach the caller.
        try {
            if (closeable != null) {
                closeable.close();
            }
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * 按 available() 的长度读取输入流
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    public static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new IOException((XorStringCodec._se_v1(""))
                    .intern());
        }
        // The buffer size is whatever available() reports at this moment, and one read call fills
        // it, so the result never holds more than that count. The stream is left open for the
        // caller.
        byte[] b = new byte[inputStream.available()];
        inputStream.read(b);
        return b;
    }

    /**
     * GZip解压
     *
     * @param data
     * @return
     */
    public static byte[] gunzip(byte[] data) throws IOException {
        // Null and empty input are returned as they are instead of being treated as bad GZip data.
        if (data == null || data.length == 0) {
            return data;
        }
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
        GZIPInputStream gzipStream = null;
        byte[] result = null;

        try {
            gzipStream = new GZIPInputStream(inputStream);
            byte[] buffer = new byte[256];

            int len;
            // read returns -1 at the end of the compressed data; the loop copies each chunk of up
            // to 256 bytes into the output buffer.
            while ((len = gzipStream.read(buffer)) >= 0) {
                outputStream.write(buffer, 0, len);
            }

            result = outputStream.toByteArray();
        } finally {
            // The streams are closed in finally, so a bad header or corrupt data still releases
            // them before the IOException reaches the caller.
            closeQuietly(outputStream);
            closeQuietly(inputStream);
            closeQuietly(gzipStream);
        }

        return result;
    }


    /**
     * 获取显示屏的高度和宽度
     *
     * @param context
     * @return
     */
    public static DisplayMetrics getDisplayMetrics(Context context) {
        // The metrics start with all fields at zero; with no Context or no service they stay that
        // way, so the scale helpers then return 0.
        DisplayMetrics displayMetrics = new DisplayMetrics();
        if (context != null) {
            WindowManager sWindowManager = (WindowManager) context.getSystemService(
                    (XorStringCodec._se_v1(""))
                            .intern());
            if (sWindowManager != null) {
                // getRealMetrics reports the full physical display size, including the areas
                // covered by system bars.
                sWindowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
            }
        }
        return displayMetrics;
    }


    /**
     * 缩放宽度
     *
     * @param context
     * @param designValue dp
     * @return px
     */
    public static int scaleWidth(Context context,  int designValue) {
        DisplayMetrics realMetrics = getDisplayMetrics(context);
        // Scales by the share of the 375 dp design width. Example: on a 1080 px wide screen, a
        // design value of 100 gives 1080 * 100 / 375 = 288 px; the cast truncates any fraction.
        return (int) (realMetrics.widthPixels * (designValue * 1.0f / DEFAULT_FRAME_WIDTH_DP));
    }


    /**
     * 去除正则匹配的部分后转换为数值，失败返回 -1
     *
     * @param str
     * @return
     */
    public static int stripAndParseInt(   String str) {
        // Every match of the pattern is removed before parsing. Any failure, such as null input,
        // leftover non-digits or overflow, returns -1, so a real -1 in the input cannot be told
        // apart from a failure.
        try {
            return Integer.valueOf(Pattern.compile((XorStringCodec._se_v1(""))
                            .intern())
                    .matcher(str).replaceAll("").trim());
        } catch (Throwable th) {
        }
        return -1;
    }


    /**
     * 将string字符串转换为list集合
     * 以XorStringCodec._se_v1("")分隔
     *
     * @param str
     * @return
     */
    public static LinkedList<String> splitToList(String str) {
        try {
            LinkedList<String> list = new LinkedList<String>();
            if (str != null && str.length() > 0) {
                // String.split treats the separator as a regular expression and already drops
                // trailing empty pieces. The empty-text check below also drops empty pieces in the
                // middle.
                String[] split = str.split((XorStringCodec._se_v1(""))
                .intern());
                int length = split.length;
                int i = 0;
                while (i < length) {
                    String[] strArr = split;
                    String text=strArr[i];
                    if (!TextUtils.isEmpty(text)) {
                        list.add(text);
                    }
                    i++;
                    split = strArr;
                }
            }
            // Null or empty input gives an empty list. Null is returned only when an exception is
            // thrown.
            return list;
        } catch (Throwable th) {
            return null;
        }
    }


    /**
     * Once a Context is cached, the argument is ignored and the cached value is returned. With a
     * Context given, its application Context is used. With none, JPushConstants is asked first and
     * reflection second.
     */
    public static Context resolveAppContext(Context ctx) {
        Context appContext = appContextRef.get();
        if (appContext == null) {
            if (ctx != null) {
                appContext = ctx.getApplicationContext();
            } else { //No Context
                try {
                    appContext = JPushConstants.getAppContext(ctx);
                } catch (Throwable ignored) {
                }
                if (appContext == null) {
                    appContext = resolveAppContextByReflection();
                }
            }
            // compareAndSet from null lets only the first non-null value stick; a thread that
            // loses the race takes the winner's value, so all callers share one instance. A null
            // result is also written, which leaves the slot empty, so later calls try again.
            if (!appContextRef.compareAndSet((Context) null, appContext)) {
                appContext = appContextRef.get();
            }
        }
        return appContext;
    }

    /**
     * Holds the application Context found by resolveAppContext; it starts as null and is filled by
     * the first successful lookup.
     */
    private final static AtomicReference<Context> appContextRef = new AtomicReference<>();



    /**
     * 通过反射获取 Application
     *
     * @return
     */
    private static Application resolveAppContextByReflection() {
        // Loads a class by name, gets an instance from findAppInstance, and calls a named
        // no-argument method on that instance. The cast to Application is inside the try, so a
        // wrong type, like any other failure, gives null.
        try {
            Class<?> cls = Class.forName((XorStringCodec._se_v1(""))
                    .intern());
            Object instance = findAppInstance();
            Method method = cls.getMethod(
                    (XorStringCodec._se_v1(""))
                            .intern()
            );
            Object invoke = method.invoke(instance);
            if (invoke == null) {
                return null;
            }
            return (Application) invoke;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Tries the static field first and the static getter second; either can yield null, and
     * resolveAppContextByReflection then fails into its catch.
     */
    private static Object findAppInstance() {
        Object obj = readInstanceFromField();
        if (obj != null) {
            return obj;
        }
        return invokeStaticGetter();
    }

    /**
     * 通过反射读取静态字段
     *
     * @return
     */
    private static Object readInstanceFromField() {
        Object obj = null;
        try {
            Field declaredField = Class.forName(
                    (XorStringCodec._se_v1(""))
                            .intern())
                    .getDeclaredField(
                            (XorStringCodec._se_v1(""))
                                    .intern());
            // setAccessible allows reading a non-public field; get(null) works only because the
            // field is read as a static one.
            declaredField.setAccessible(true);
            obj = declaredField.get(null);
        } catch (Throwable th) {
        }
        return obj;
    }

    /**
     * 通过反射调用静态方法
     *
     * @return
     */
    private static Object invokeStaticGetter() {
        Object obj = null;
        try {
            // getMethod finds only public methods; invoke(null) calls the method as a static one
            // with no arguments. Any failure leaves null.
            obj = Class.forName(
                    (XorStringCodec._se_v1(""))
                            .intern())
                    .getMethod(
                            (XorStringCodec._se_v1(""))
                                    .intern())
                    .invoke(null);
        } catch (Throwable th) {
        }
        return obj;
    }

    /**
     * 缩放高度
     *
     * @param context
     * @param designValue dp
     * @return px
     */
    public static int scaleHeight(Context context, int designValue) {
        DisplayMetrics displayMetrics=getDisplayMetrics(context);
        // Same scaling as scaleWidth against the 667 dp design height. Example: a 1920 px tall
        // screen and a value of 100 give 1920 * 100 / 667, about 287.86, truncated to 287.
        return (int) (displayMetrics.heightPixels * (designValue * 1.0f / DEFAULT_FRAME_HEIGHT_DP));
    }



    /**
     * 将inputStream对象转换为byte数组
     *
     * @param inputStream
     * @return
     * @throws IOException
     */
    public static byte[] readAllBytes(InputStream inputStream) throws IOException {
        if (inputStream == null) {
            throw new IOException((XorStringCodec._se_v1(""))
                    .intern());
        }
        ByteArrayOutputStream arrayOutputStream = null;
        try {
            arrayOutputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            // Reads 1024-byte chunks until read returns -1, so unlike readStreamBytes it gathers
            // the whole stream no matter what available() reports.
            for (int len = inputStream
                    .read(buffer); len != -1; len = inputStream
                    .read(buffer)) {
                arrayOutputStream.write(buffer, 0, len);
            }
            return arrayOutputStream.toByteArray();
        } finally {
            // Only the in-memory output buffer is closed here; the input stream stays open and
            // belongs to the caller.
            closeQuietly(arrayOutputStream);
        }
    }

}
