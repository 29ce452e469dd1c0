/*
 * Bridges callers to a core component reached only through reflection. Most operations funnel into
 * invokeReflective, which resolves a class and its static dispatch method, caches both, and calls
 * it with an integer code that selects the operation (6, 20, 98, 121, 122 or 123 here). The field
 * readers instead read static fields of a second class loaded through getInnerClass. Several
 * results are kept in static fields after the first usable answer. Reflective failures are logged
 * and turned into a default (null, 0, false or an empty string) instead of being thrown.
 */
package cn.jiguang.util2;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;
import cn.jiguang.log.Logger2;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.LinkedList;
import java.util.Map;

public class NetworkHelper {

    private static final Object classLock = new Object();
    private static final Object innerClassLock = new Object();
    /**
     * Volatile so the double-checked locking in invokeReflective and getInnerClass publishes a
     * fully resolved class to other threads.
     */
    private static volatile Class<?> reflectClass;
    private static volatile Method reflectMethod;
    private static volatile Class<?> innerClass;
    /**
     * These caches are plain statics with no locking, so concurrent first calls may each do the
     * reflective lookup before one result sticks.
     */
    private static LinkedList<String> cachedList;
    private static Long cachedLongValue;
    private static Boolean cachedFlag;
    private static Boolean cachedBoolB;
    private static Boolean cachedBoolC;
    private static String cachedString;

    public static long getLongFromReflection(Context context) {
        // Only a positive value is cached, so a result of 0 or a negative one is re-queried on
        // every call.
        if (cachedLongValue != null) {
            return cachedLongValue;
        }
        Object o = invokeReflective(context, null, 20, null, null);
        if (o instanceof Long) {
            Long value = (Long) o;
            if (value > 0) {
                cachedLongValue = value;
                return value;
            }
        }
        return 0L;
    }

    public static PackageInfo getPackageInfo(Context context, Object... obj) {
        // obj is already an Object[], so it becomes the varargs array itself rather than being
        // wrapped as a single element.
        Object o = invokeReflective(context, null, 98, null, null, obj);
        if (o instanceof PackageInfo) {
            return (PackageInfo) o;
        }
        return null;
    }

    // Calls a static dispatch method of a class looked up by name; class and method are cached after the first lookup.
    public static Object invokeReflective(Context context, String str, int i, String str2, Bundle bundle, Object... obj) {
        try {
            if (reflectClass == null) {
                synchronized (classLock) {
                    if (reflectClass == null) {
                        reflectClass = Class.forName(XorStringCodec._se_v1("").intern());
                    }
                }
            }
            if (reflectMethod == null) {
                reflectMethod = reflectClass.getDeclaredMethod(XorStringCodec._se_v1("").intern(), Context.class, String.class, int.class, String.class, Bundle.class, Object[].class);
            }
            if (reflectMethod != null) {
                return reflectMethod.invoke(null, context, str, i, str2, bundle, obj);
            }
        } catch (Throwable th) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + th.getMessage());
            return null;
        }
        return null;
    }

    public static Map<Integer, Bundle> getBundleMap() {
        try {
            Class<?> cls = Class.forName(XorStringCodec._se_v1("").intern());
            // Null parameter types count as an empty array, so this looks up a no-argument static
            // method that returns the instance used below.
            Method declaredMethod = cls.getDeclaredMethod(XorStringCodec._se_v1("").intern(), null);
            // The second method is called on the instance the first returned, and the map is
            // returned unchecked, so its key and value types are not verified.
            Object invoke = cls.getDeclaredMethod(XorStringCodec._se_v1("").intern(), null).invoke(declaredMethod.invoke(null, null), null);
            if (invoke instanceof Map) {
                return (Map) invoke;
            }
        } catch (Throwable th) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + th.getMessage());
        }
        return null;
    }

    public static void sendBundle(Context context, String str, long j, int i) {
        Bundle bundle = new Bundle();
        bundle.putString(XorStringCodec._se_v1("").intern(), str);
        bundle.putString(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        bundle.putLong(XorStringCodec._se_v1("").intern(), j);
        // The int is widened and stored as a long.
        bundle.putLong(XorStringCodec._se_v1("").intern(), i);
        invokeReflective(context, null, 122, null, bundle);
    }

    public static int getIntField() {
        try {
            // If getInnerClass returned null, this throws and the catch returns 0, the same as for
            // a non-Integer value.
            Field declaredField = getInnerClass().getDeclaredField(XorStringCodec._se_v1("").intern());
            declaredField.setAccessible(true);
            Object obj = declaredField.get(null);
            if (obj instanceof Integer) {
                return (Integer) obj;
            }
            return 0;
        } catch (Throwable th) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + th.getMessage());
            return 0;
        }
    }

    public static boolean isFlagA(Context context) {
        if (cachedBoolB != null) {
            return cachedBoolB.booleanValue();
        }
        // Any Boolean is cached, false included, so after the first answer the dispatch is not
        // called again.
        Object o = invokeReflective(context, null, 123, null, null);
        if (o instanceof Boolean) {
            cachedBoolB = (Boolean) o;
            return cachedBoolB.booleanValue();
        }
        return false;
    }

    public static String getStringField() {
        try {
            Field declaredField = getInnerClass().getDeclaredField(XorStringCodec._se_v1("").intern());
            declaredField.setAccessible(true);
            Object obj = declaredField.get(null);
            if (obj instanceof String) {
                return (String) obj;
            }
        } catch (Throwable th) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + th.getMessage());
        }
        // Reached both when the lookup fails and when the field holds something other than a
        // String.
        return "";
    }

    public static boolean isFlagB(Context context) {
        if (cachedBoolC != null) {
            return cachedBoolC;
        }
        Object o = invokeReflective(context, null, 121, null, null);
        if (o instanceof Boolean) {
            cachedBoolC = (Boolean) o;
            return cachedBoolC.booleanValue();
        }
        return false;
    }

    public static String getStringValue(Context context) {
        if (cachedString != null) {
            return cachedString;
        }
        // A non-String or failed result returns null and leaves the cache empty, so the next call
        // queries again.
        Object o = invokeReflective(context, null, 6, null, null);
        if (o instanceof String) {
            cachedString = (String) o;
            return cachedString;
        }
        return null;
    }

    public static boolean getBooleanField() {
        try {
            if (cachedFlag != null) {
                return cachedFlag.booleanValue();
            }
            // Unlike the other readers, getField finds only public fields but also searches
            // inherited ones.
            Field field = getInnerClass().getField(XorStringCodec._se_v1("").intern());
            field.setAccessible(true);
            Object obj = field.get(null);
            if (obj instanceof Boolean) {
                cachedFlag = (Boolean) obj;
            }
            // When the field holds no Boolean and nothing was cached yet, this dereference throws
            // and the catch returns false.
            return cachedFlag.booleanValue();
        } catch (Throwable th) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + th.getMessage());
            return false;
        }
    }

    public static LinkedList<String> getListField() {
        try {
            // An empty list is not trusted as cached, so it is read again on the next call.
            if (cachedList != null && cachedList.size() > 0) {
                return cachedList;
            }
            Field declaredField = getInnerClass().getDeclaredField(XorStringCodec._se_v1("").intern());
            declaredField.setAccessible(true);
            // A value that is not a LinkedList throws ClassCastException here, which the catch
            // turns into null.
            cachedList = (LinkedList) declaredField.get(null);
            return cachedList;
        } catch (Throwable th) {
            Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + th.getMessage());
            return null;
        }
    }

    private static Class<?> getInnerClass() {
        try {
            if (innerClass == null) {
                synchronized (innerClassLock) {
                    if (innerClass == null) {
                        innerClass = Class.forName(XorStringCodec._se_v1("").intern());
                    }
                }
            }
        } catch (Throwable th) {
            // On failure innerClass stays null, so each field reader then fails inside its own try
            // and falls back to its default.
            Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + th.getMessage());
        }
        return innerClass;
    }

    public static String getAppKey() {
        return cn.jiguang.internal.JConstants.APP_KEY;
    }

    public static String getChannel(Context context) {
        return cn.jiguang.appinfo2.AppInfo.loadChannel(context);
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // A null manager, no active network, or a thrown exception such as a missing
            // network-state permission all yield false.
            android.net.ConnectivityManager cm = (android.net.ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        } catch (Throwable th) {
            return false;
        }
    }

    // Counts an HTTP exchange of a module in the core's daily traffic.
    public static void recordTraffic(Context context, String url, long sent, int received) {
        // Sent and received bytes go to the traffic manager as two separate calls, both keyed by
        // the same url.
        cn.jiguang.cache.TrafficManager.getInstance().recordUpload(url, "", sent);
        cn.jiguang.cache.TrafficManager.getInstance().recordDownload(url, "", received);
    }

    public static long getCurrentTime(Context context) {
        // Nothing is cached here, so each call asks ConditionChecker afresh.
        return cn.jiguang.stats2.ConditionChecker.getTimeValue(context);
    }
}
