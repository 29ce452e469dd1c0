/*
 * Builds a one-line report about the host app and sends it at most once per interval. run() first
 * pulls remote settings that may turn reporting off or change the interval, and skips reporting in
 * debuggable builds. It then joins sanitized fields with delimiters: a timestamp, client and app
 * ids, package name and version, values read by reflection from other classes, and selected
 * manifest meta-data, plus an optional extra segment. The enabled flag and the interval are
 * instance state, so a setting received in one run carries into later runs on the same object.
 * Sending is throttled by a last-send time kept in the shared stub store.
 */
package com.getui.gtc.report;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.util.CommonUtil;
import com.getui.gtc.cache.ClientIdManager;
import com.getui.gtc.config.HttpApi;
import com.getui.gtc.dyc.NetHelper;
import com.getui.gtc.store.ConfigStore;
import com.getui.gtc.store.StubStore;
import com.getui.gtc.logupload.Logger2;
import com.getui.gtc.dim.pkginfo.PackageInfoFetcher;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

public final class InfoReporter implements ReportTask {

    /**
     * Stays true until a remote setting says otherwise; when it is false, run() returns before
     * building anything.
     */
    private boolean enabled = true;
    /**
     * Minimum gap between sends in milliseconds; 43,200,000 ms is 12 hours until the remote value
     * replaces it.
     */
    private long intervalMillis = 43_200_000L;
    /**
     * Rebuilt on every enabled, non-debug run, even one the interval check then skips.
     */
    private String payload;

    /**
     * Every try block below stands alone: any missing class, method or failed call is swallowed,
     * so that segment is just left out and the rest still run.
     */
    private static String collectReflectedValues() {
        String valueMethod = XorStringCodec.xorTransform("").intern();
        String instanceMethod = XorStringCodec.xorTransform("").intern();

        String separator = XorStringCodec.xorTransform("").intern();

        // The builder starts from a fixed prefix, so the result is never shorter than that prefix.
        StringBuilder sb = new StringBuilder(XorStringCodec.xorTransform("").intern());

        try {
            // Singleton pattern: a no-argument method is called with a null receiver to get the
            // instance, and a getter is then called on that instance.
            Class<?> targetClass = Class.forName(XorStringCodec.xorTransform("").intern());
            Method getInstance = targetClass.getDeclaredMethod(instanceMethod);
            getInstance.setAccessible(true);
            Object invoke = getInstance.invoke(null);

            // Only this first lookup takes a Context argument, and its value gets an extra prefix
            // when appended.
            Method getValue = targetClass.getDeclaredMethod(valueMethod, Context.class);
            getValue.setAccessible(true);
            // A null return would be appended as the text "null", since string concatenation and
            // StringBuilder.append both turn null into that word.
            String value = (String) getValue.invoke(invoke, GtcProvider.context());
            sb.append(XorStringCodec.xorTransform("").intern() + value);
            sb.append(separator);
        } catch (Throwable e) {
        }

        try {
            Class<?> targetClass = Class.forName(XorStringCodec.xorTransform("").intern());
            Method getInstance = targetClass.getDeclaredMethod(instanceMethod);
            getInstance.setAccessible(true);
            Object invoke = getInstance.invoke(null);

            // Here the getter name is given inline instead of the shared valueMethod name.
            Method getValue = targetClass.getDeclaredMethod(XorStringCodec.xorTransform("").intern());
            getValue.setAccessible(true);
            String value = (String) getValue.invoke(invoke);
            sb.append(value);
            sb.append(separator);
        } catch (Throwable e) {
        }

        try {
            Class<?> targetClass = Class.forName(XorStringCodec.xorTransform("").intern());
            Method getInstance = targetClass.getDeclaredMethod(instanceMethod);
            getInstance.setAccessible(true);
            Object invoke = getInstance.invoke(null);

            Method getValue = targetClass.getDeclaredMethod(valueMethod);
            getValue.setAccessible(true);
            String value = (String) getValue.invoke(invoke);
            sb.append(value);
            sb.append(separator);
        } catch (Throwable e) {
        }

        try {
            Class<?> targetClass = Class.forName(XorStringCodec.xorTransform("").intern());
            Method getInstance = targetClass.getDeclaredMethod(instanceMethod);
            getInstance.setAccessible(true);
            Object invoke = getInstance.invoke(null);

            Method getValue = targetClass.getDeclaredMethod(valueMethod);
            getValue.setAccessible(true);
            String value = (String) getValue.invoke(invoke);
            sb.append(value);
            sb.append(separator);
        } catch (Throwable e) {
        }

        try {
            Class<?> targetClass = Class.forName(XorStringCodec.xorTransform("").intern());
            Method getInstance = targetClass.getDeclaredMethod(instanceMethod);
            getInstance.setAccessible(true);
            Object invoke = getInstance.invoke(null);

            Method getValue = targetClass.getDeclaredMethod(valueMethod);
            getValue.setAccessible(true);
            String value = (String) getValue.invoke(invoke);
            sb.append(value);
            sb.append(separator);
        } catch (Throwable e) {
        }

        // Static getter, no instance needed
        try {
            // This getter is invoked with a null receiver and needs no instance step.
            Class<?> targetClass = Class.forName(XorStringCodec.xorTransform("").intern());
            Method getValue = targetClass.getDeclaredMethod(valueMethod);
            getValue.setAccessible(true);
            String value = (String) getValue.invoke(null);
            sb.append(value);
            sb.append(separator);
        } catch (Throwable e) {
        }

        try {
            Class<?> targetClass = Class.forName(XorStringCodec.xorTransform("").intern());
            Method getInstance = targetClass.getDeclaredMethod(instanceMethod);
            getInstance.setAccessible(true);
            Object invoke = getInstance.invoke(null);

            Method getValue = targetClass.getDeclaredMethod(valueMethod);
            getValue.setAccessible(true);
            String value = (String) getValue.invoke(invoke);
            sb.append(value);
            sb.append(separator);
        } catch (Throwable e) {
        }

        try {
            Class<?> targetClass = Class.forName(XorStringCodec.xorTransform("").intern());
            Method getInstance = targetClass.getDeclaredMethod(instanceMethod);
            getInstance.setAccessible(true);
            Object invoke = getInstance.invoke(null);

            Method getValue = targetClass.getDeclaredMethod(valueMethod);
            getValue.setAccessible(true);
            String value = (String) getValue.invoke(invoke);
            sb.append(value);
            sb.append(separator);
        } catch (Throwable e) {
        }

        // Each appended value is followed by the separator, so a successful run always ends with
        // one; this check removes one trailing character when it does.
        String s = sb.toString();
        if (s.endsWith(separator)) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    /**
     * Null and empty meta-data values are both skipped, so absent keys add nothing, not even their
     * delimiters.
     */
    private static void appendMetaEntry(Bundle md, StringBuilder sb, String key) {
        String value = md.getString(key);
        if (!TextUtils.isEmpty(value)) {
            sb.append(key);
            sb.append(XorStringCodec.xorTransform("").intern());
            sb.append(value);
            sb.append(XorStringCodec.xorTransform("").intern());
        }
    }

    /**
     * Reads the meta-data of the app's own manifest and joins up to ten chosen keys in fixed
     * order, each as key, delimiter, value, delimiter.
     */
    private static String getMetaData() {
        try {
            StringBuilder sb = new StringBuilder();
            Context context = GtcProvider.context();
            ApplicationInfo appInfo = CommonUtil.getAppInfoForSelf(context);
            Bundle md = appInfo.metaData;
            // With no meta-data bundle the method falls through to the empty string, as it does
            // after any logged throwable.
            if (null != md) {
                appendMetaEntry(md, sb, XorStringCodec.xorTransform("").intern());
                appendMetaEntry(md, sb, XorStringCodec.xorTransform("").intern());
                appendMetaEntry(md, sb, XorStringCodec.xorTransform("").intern());
                appendMetaEntry(md, sb, XorStringCodec.xorTransform("").intern());
                appendMetaEntry(md, sb, XorStringCodec.xorTransform("").intern());
                appendMetaEntry(md, sb, XorStringCodec.xorTransform("").intern());
                appendMetaEntry(md, sb, XorStringCodec.xorTransform("").intern());
                appendMetaEntry(md, sb, XorStringCodec.xorTransform("").intern());
                appendMetaEntry(md, sb, XorStringCodec.xorTransform("").intern());
                appendMetaEntry(md, sb, XorStringCodec.xorTransform("").intern());
                String s = sb.toString();

                // Each present entry ends with the closing delimiter, so one trailing character is
                // removed when the text ends with it.
                if (s.endsWith(XorStringCodec.xorTransform("").intern())) {
                    s = s.substring(0, s.length() - 1);
                }
                return s;
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }
        return "";
    }

    /**
     * Returns a default string unless the reflected check passes, in which case it returns a fixed
     * prefix followed by the reflected lookup result.
     */
    private static String getExtraInfo() {
        String result = XorStringCodec.xorTransform("").intern();
        try {
            if (matchesReflectedValue()) {
                StringBuilder builder = new StringBuilder(XorStringCodec.xorTransform("").intern());
                builder.append(readReflectedValue());
                result = builder.toString();
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }
        return result;
    }

    /**
     * Calls a public no-argument method by reflection and compares its result with a constant.
     * Calling equals on the constant means a null result simply gives false.
     */
    private static boolean matchesReflectedValue() {
        boolean result = false;
        try {
            Class<?> clazz = Class.forName(XorStringCodec.xorTransform("").intern());
            Method method = clazz.getMethod(XorStringCodec.xorTransform("").intern());
            // The class object is passed as the receiver; for a static method, Method.invoke
            // ignores the receiver.
            Object value = method.invoke(clazz);
            result = XorStringCodec.xorTransform("").intern().equals(value);
        } catch (ClassNotFoundException e) {
            Logger2.error(XorStringCodec.xorTransform("").intern());
        } catch (NoSuchMethodException e) {
            Logger2.error(XorStringCodec.xorTransform("").intern());
        } catch (Exception e) {
            Logger2.error(XorStringCodec.xorTransform("").intern());
        }
        return result;
    }

    /**
     * Looks up a public method by name and calls it statically with a key and a fallback. The
     * fallback stays in place if the method is absent or the call throws.
     */
    private static String readReflectedValue() {
        String result = XorStringCodec.xorTransform("").intern();
        try {
            Class<?> cls = Class.forName(XorStringCodec.xorTransform("").intern());
            Method[] mods = cls.getMethods();
            Method target = null;
            // The loop has no break, so when several overloads share the name, the last one
            // returned by getMethods is used.
            for (Method method : mods) {
                if (method.getName().equals(XorStringCodec.xorTransform("").intern())) {
                    target = method;
                }
            }
            if (target != null) {
                // The current result serves as the fallback value
                result = (String) target.invoke(null, XorStringCodec.xorTransform("").intern(), result);
            }
        } catch (Throwable e) {
            Logger2.error(e);
        }
        return result;
    }

    @Override
    public void run() {

        String keySwitch = XorStringCodec.xorTransform("").intern();
        String keyReg = XorStringCodec.xorTransform("").intern();

        // Remote parameters are fetched with a 12-hour timeout value; a null or empty map leaves
        // both settings unchanged.
        Map<String, String> params = NetHelper.requestByTimeout(43_200_000L, null);
        if (null != params && params.size() > 0) {
            try {
                // Boolean.parseBoolean never throws; any text other than a case-insensitive "true"
                // turns reporting off.
                if (params.containsKey(keySwitch)) {
                    enabled = Boolean.parseBoolean(params.get(keySwitch));
                }
            } catch (Exception e) {
                Logger2.debug(e);
            }

            // The remote interval is in seconds, so "3600" becomes 3,600,000 ms. Text that is not
            // a number throws, is logged, and keeps the previous interval.
            try {
                if (params.containsKey(keyReg)) {
                    String get = params.get(keyReg);
                    intervalMillis = Long.parseLong(get) * 1000L;
                }
            } catch (Exception e) {
                Logger2.debug(e);
            }
        }

        if (!enabled) {
            Logger2.debug(XorStringCodec.xorTransform("").intern());
            return;
        }

        // Debuggable builds never report, whatever the remote switch says.
        if (CommonUtil.isAppDebugEnable()) {
            Logger2.debug(XorStringCodec.xorTransform("").intern());
            return;
        }

        // The pattern is formatted with Locale.CHINA, so locale-dependent parts of the timestamp
        // come out the same on every device.
        SimpleDateFormat timestamp = new SimpleDateFormat(XorStringCodec.xorTransform("").intern(), Locale.CHINA);
        String pkgName = GtcProvider.context().getPackageName();

        String versionName = "";
        String versionCode = "";

        // If the package lookup fails, both version fields stay empty strings instead of aborting
        // the report.
        try {
            PackageInfo info = PackageInfoFetcher.getPackageInfo(pkgName, 0);
            versionName = info.versionName;
            versionCode = String.valueOf(info.versionCode);
        } catch (Throwable e) {
            Logger2.debug(e);
        }

        // Every field except the extra info is passed through TaskBootstrap.sanitize before it is
        // joined with the delimiters; the extra info segment is appended as it is.
        payload = TaskBootstrap.sanitize(timestamp.format(new Date())) + XorStringCodec.xorTransform("").intern() +
                TaskBootstrap.sanitize(ClientIdManager.clientId) + XorStringCodec.xorTransform("").intern() +
                TaskBootstrap.sanitize(ClientIdManager.appId) + XorStringCodec.xorTransform("").intern() +
                TaskBootstrap.sanitize(pkgName) + XorStringCodec.xorTransform("").intern() +
                TaskBootstrap.sanitize(versionName) + XorStringCodec.xorTransform("").intern() +
                TaskBootstrap.sanitize(versionCode) + XorStringCodec.xorTransform("").intern() +
                TaskBootstrap.sanitize(collectReflectedValues()) + XorStringCodec.xorTransform("").intern() +
                TaskBootstrap.sanitize(getMetaData()) + XorStringCodec.xorTransform("").intern() +
                getExtraInfo();

        try {

            long timeNow = System.currentTimeMillis();
            // A lastTime of 0 makes the gap as large as the current epoch time, so the first
            // report passes the check.
            long timeLast = ConfigStore.LocalStore.instance().stubStore.lastTime;
            // Skip while the last report is still within the interval
            if (timeNow - timeLast < intervalMillis) return;

            // If this request throws, control jumps to the catch and lastTime is not updated, so
            // the next run tries again regardless of the interval.
            HttpApi.requestWithRetry(payload, 302);

            StubStore store = ConfigStore.LocalStore.instance().stubStore;
            // lastTime moves forward only when tryAcquire returns true for this timestamp;
            // otherwise the next run may send again before the interval has passed.
            if (store.tryAcquire(15, timeNow)) {
                store.lastTime = timeNow;
            }
        } catch (Exception e) {
            // Only the exception's toString is logged here, appended to a fixed message.
            Logger2.error(XorStringCodec.xorTransform("").intern() + e.toString());
        }
    }
}
