/*
 * Static helpers for a push client: they turn intent URI strings into Intent objects, find a
 * manifest service by its superclass, inspect the process's activity records by reflection, and
 * push an app badge count through ROM-specific broadcasts or content providers. parseIntentUri
 * handles the semicolon-separated fragment form and passes other fragments to
 * parseLegacyIntentUri. The three badge methods follow one pattern: they check the ROM name in
 * PushGlobals, merge the requested count with the one stored in PreferenceStore, store the total,
 * then deliver it. Several results are cached in static fields. Only the activity status expires,
 * after two seconds; the others stay cached once set.
 */
package com.igexin.push.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.util.Pair;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.log.messaging.MessengerClient;
import com.igexin.push.core.PushGlobals;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class PushUtil {
    /**
     * Version string loaded through getVersionFromField. It is reloaded only while empty, so a
     * failed read, which yields "", is tried again on the next call.
     */
    private static String cachedVersion;
    /**
     * Result of checkRomFlag, null until the first evaluation that completes. It is volatile so a
     * value stored by one thread is visible to others.
     */
    private static volatile Boolean cachedCheck;
    private final static String bootTag;
    private final static String aliasTag;
    private final static String combinedTag;
    /**
     * This app's package info, loaded on the first findServiceByClass call and then reused for the
     * life of the process.
     */
    private static PackageInfo packageInfo;

    /**
     * Time in milliseconds of the last full evaluation in getActivityStatus, used for its
     * two-second throttle.
     */
    static long lastCheckTime;
    /**
     * Result map returned by getActivityStatus. Every caller gets the same instance and it is
     * overwritten in place on each refresh, so callers should read its values rather than keep the
     * map.
     */
    static HashMap<String, Object> resultCache;

    static {
        bootTag = "";
        aliasTag = "";
        combinedTag = "";
        resultCache = new HashMap<>();
    }

    /**
     * Without the fragment marker, a plain URI becomes a view-action intent that carries it as
     * data. If the marker is not followed by the intent prefix, the URI goes to
     * parseLegacyIntentUri, unless it uses the app scheme, in which case the whole string is
     * treated as data. Otherwise the fragment is read field by field and the part before the
     * marker becomes the data. Any out-of-range index during parsing is rethrown as
     * URISyntaxException at the current position.
     */
    public static Intent parseIntentUri(String uri) throws URISyntaxException {
        String data = uri;
        String appScheme = XorStringCodec._se_v1("").intern();
        int pos = 0;
        try {
            boolean isAppUri = uri.startsWith(appScheme);
            pos = uri.lastIndexOf(XorStringCodec._se_v1("").intern());
            String viewAction = XorStringCodec._se_v1("").intern();
            if (pos == -1) {
                if (!isAppUri) {
                    return new Intent(viewAction, Uri.parse(uri));
                }
            } else if (!uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                if (!isAppUri) {
                    return parseLegacyIntentUri(uri);
                }
                // Setting pos to -1 makes the field loop exit at once, so the full string stays in
                // data.
                pos = -1;
            }
            Intent intent = new Intent(viewAction);
            if (pos >= 0) {
                data = uri.substring(0, pos);
                // Skips the eight characters of the marker so that pos points at the first field.
                pos += 8;
            }
            // Intent.getExtras returns a copy, so the bundle gathered here only takes effect
            // through the explicit putExtras after the loop.
            if (intent.getExtras() == null) {
                intent.putExtras(new Bundle());
            }
            Bundle extras = intent.getExtras();
            boolean inSelector = false;
            boolean explicitAction = false;
            Intent current = intent;
            String scheme = null;
            String schemeSuffix;
            while (true) {
                schemeSuffix = XorStringCodec._se_v1("").intern();
                // The loop stops at the end marker, or at once when there is no fragment. Each
                // pass consumes one field up to the next ';'.
                if (pos < 0 || uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                    break;
                }
                String value = "";
                int equalsIndex = uri.indexOf(61, pos);
                // Without an '=', equalsIndex falls just before pos, so the check below takes the
                // whole segment from pos to ';' as the value.
                if (equalsIndex < 0) {
                    equalsIndex = pos - 1;
                }
                int semicolonIndex = uri.indexOf(59, pos);
                // An '=' that lies beyond the next ';' belongs to a later field, so this field's
                // value stays empty.
                if (equalsIndex < semicolonIndex) {
                    value = Uri.decode(uri.substring(equalsIndex + 1, semicolonIndex));
                }
                if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                    current.setAction(value);
                    // Only an action set on the main intent counts as explicit. A selector's
                    // action does not stop the app-scheme branch from assigning the main action.
                    if (!inSelector) {
                        explicitAction = true;
                    }
                } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                    current.addCategory(value);
                } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                    current.setType(value);
                } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                    // Integer.decode accepts decimal, 0x-hex and leading-zero octal. For example
                    // "0x10000003" decodes to 0x10000003, and the mask below leaves 0x10000000.
                    current.setFlags(Integer.decode(value));
                    // drop the URI permission grant flags
                    current.setFlags(~(0x43 | 0x80) & current.getFlags());
                } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                    current.setPackage(value);
                } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                    current.setComponent(ComponentName.unflattenFromString(value));
                } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                    // Inside a selector the scheme becomes the selector's data directly. For the
                    // main intent it is saved and joined to the data portion after the loop.
                    if (inSelector) {
                        current.setData(Uri.parse(value + schemeSuffix));
                    } else {
                        scheme = value;
                    }
                } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                    current.setSourceBounds(Rect.unflattenFromString(value));
                } else if (semicolonIndex == pos + 3
                        && uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                    // Reached only when the segment before ';' is exactly three characters long
                    // and matches the selector marker. Every later field then applies to this new
                    // intent instead of the main one.
                    current = new Intent();
                    inSelector = true;
                } else {
                    // The key starts two characters after pos, past the type prefix, and ends at
                    // '='. Both the key and the value are URI-decoded.
                    String key = Uri.decode(uri.substring(pos + 2, equalsIndex));
                    if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                        extras.putString(key, value);
                    } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                        extras.putBoolean(key, Boolean.parseBoolean(value));
                    } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                        extras.putByte(key, Byte.parseByte(value));
                    } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                        extras.putChar(key, value.charAt(0));
                    } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                        extras.putDouble(key, Double.parseDouble(value));
                    } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                        extras.putFloat(key, Float.parseFloat(value));
                    } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                        extras.putInt(key, Integer.parseInt(value));
                    } else if (uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                        extras.putLong(key, Long.parseLong(value));
                    } else if (!uri.startsWith(XorStringCodec._se_v1("").intern(), pos)) {
                        throw new URISyntaxException(uri, XorStringCodec._se_v1("").intern(), pos);
                    } else {
                        extras.putShort(key, Short.parseShort(value));
                    }
                }
                pos = semicolonIndex + 1;
            }
            // The collected extras go onto current. When a selector was opened, that is the
            // selector, not the main intent.
            current.putExtras(extras);
            if (inSelector) {
                // The selector is attached only when the main intent has no package.
                if (intent.getPackage() == null) {
                    intent.setSelector(current);
                }
            } else {
                // Without a selector, current already is intent, so this assignment changes
                // nothing.
                intent = current;
            }
            if (data == null) {
                return intent;
            }
            // Strips a seven-character prefix. A scheme field from the fragment, if there was one,
            // is put back in front, joined with ':'.
            if (data.startsWith(XorStringCodec._se_v1("").intern())) {
                data = data.substring(7);
                if (scheme != null) {
                    data = scheme + ':' + data;
                }
            } else if (data.startsWith(appScheme)) {
                // In the app-scheme form, characters 12 and 13 must both be '/' and the package
                // name starts at 14. For example, if the next '/' after index 14 is at index 20,
                // the package is characters 14 through 19.
                if (data.charAt(12) == '/' && data.charAt(13) == '/') {
                    int slash = data.indexOf(47, 14);
                    String mainAction = XorStringCodec._se_v1("").intern();
                    // With only a package, the intent targets that package and carries no data. It
                    // gets the main action unless the fragment set an explicit one.
                    if (slash < 0) {
                        intent.setPackage(data.substring(14));
                        if (!explicitAction) {
                            intent.setAction(mainAction);
                        }
                        data = "";
                    } else {
                        intent.setPackage(data.substring(14, slash));
                        int schemeStart = slash + 1;
                        String host = null;
                        // The segment after the package is the scheme. If another '/' follows, the
                        // segment after it is the host, and everything from the next '/' onward is
                        // kept as the path.
                        if (schemeStart < data.length()) {
                            int schemeEnd = data.indexOf(47, schemeStart);
                            if (schemeEnd >= 0) {
                                scheme = data.substring(schemeStart, schemeEnd);
                                if (schemeEnd < data.length()) {
                                    int hostStart = schemeEnd + 1;
                                    slash = data.indexOf(47, hostStart);
                                    if (slash >= 0) {
                                        host = data.substring(hostStart, slash);
                                    } else {
                                        slash = schemeEnd;
                                    }
                                } else {
                                    slash = schemeEnd;
                                }
                            } else {
                                scheme = data.substring(schemeStart);
                            }
                        }
                        if (scheme != null) {
                            if (host == null) {
                                // A scheme with no host gives data made of the scheme and the
                                // fixed suffix only.
                                data = scheme + schemeSuffix;
                            } else {
                                data = scheme + XorStringCodec._se_v1("").intern() + host
                                        + data.substring(slash);
                            }
                        } else {
                            if (!explicitAction) {
                                intent.setAction(mainAction);
                            }
                            data = "";
                        }
                    }
                } else {
                    // When the app-scheme string lacks "//" at 12 and 13, the intent gets no data.
                    data = "";
                }
            }
            // Empty data leaves the intent without data rather than setting an empty URI.
            if (data.length() > 0) {
                try {
                    intent.setData(Uri.parse(data));
                } catch (IllegalArgumentException e) {
                    // Converted so that callers only need to handle URISyntaxException.
                    throw new URISyntaxException(uri, e.getMessage());
                }
            }
            return intent;
        } catch (IndexOutOfBoundsException e) {
            throw new URISyntaxException(uri, XorStringCodec._se_v1("").intern(), pos);
        }
    }

    /**
     * Returns the first manifest service whose class is a proper subtype of cls, paired with the
     * loaded class. It returns a pair of nulls when nothing matches or the lookup fails. Flags 516
     * are PackageManager.GET_SERVICES plus GET_DISABLED_COMPONENTS, so disabled services are
     * searched too.
     */
    public static Pair<ServiceInfo, Class> findServiceByClass(Context context, Class cls) {
        try {
            if (packageInfo == null) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 516);
            }
            ServiceInfo[] serviceInfoArr = packageInfo.services;
            if (serviceInfoArr != null && serviceInfoArr.length > 0) {
                for (ServiceInfo serviceInfo : serviceInfoArr) {
                    try {
                        Class serviceClass = Class.forName(serviceInfo.name);
                        // The check serviceClass != cls skips the base class itself, so only
                        // subclasses or implementations match. When several match, manifest order
                        // decides.
                        if (serviceClass != cls && cls.isAssignableFrom(serviceClass)) {
                            PushLogger.debugTagged(XorStringCodec._se_v1("").intern(),
                                    cls.getSimpleName() + XorStringCodec._se_v1("").intern()
                                    + serviceClass.getSimpleName());
                            return Pair.create(serviceInfo, serviceClass);
                        }
                    } catch (Throwable th) {
                        PushLogger.logException(th);
                    }
                }
            }
        } catch (Throwable th) {
            PushLogger.logException(th);
            // Failures outside the per-service loop are also sent to the messenger log as text.
            MessengerClient.getInstance()
                    .writeLog(new StringBuilder(XorStringCodec._se_v1("").intern()).append(th.toString()).toString());
        }
        return Pair.create(null, null);
    }

    /**
     * Returns the launcher activity's class name. It returns "" when there is no launch intent,
     * the intent has no component, or the lookup throws.
     */
    private static String getLauncherClassName(Context context) {
        try {
            Intent launchIntentForPackage = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launchIntentForPackage != null && launchIntentForPackage.getComponent() != null) {
                return launchIntentForPackage.getComponent().getClassName();
            }
        } catch (Throwable th) {
            PushLogger.logException(th);
        }
        return "";
    }

    /**
     * Loads the class named by a meta-data string, or by the package name when that string is
     * empty, with a fixed suffix appended. It then reads a public static field of that class as a
     * String. Any failure yields "" after a file log, including missing metaData, a missing class
     * or field, or a value that is not a String.
     */
    public static String readAppConfigString(ApplicationInfo applicationInfo) {
        String str;
        try {
            String string = applicationInfo.metaData.getString(XorStringCodec._se_v1("").intern());
            Class configClass = Class.forName((TextUtils.isEmpty(string) ? applicationInfo.packageName : string)
                    + XorStringCodec._se_v1("").intern());
            str = (String) configClass.getField(XorStringCodec._se_v1("").intern()).get(configClass);
        } catch (Exception e) {
            PushLogger.filelogFormatted(new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(e.toString()).toString(), new Object[0]);
            str = "";
        }
        return str;
    }

    /**
     * Fills resultCache with two flags. One says whether every activity record has its boolean
     * flag set. The other says whether the last record without the flag uses a translucent window
     * theme. Calls within two seconds of the last refresh return the cached map unchanged.
     */
    public static HashMap<String, Object> getActivityStatus() {
        String translucentKey = XorStringCodec._se_v1("").intern();
        String stateKey = XorStringCodec._se_v1("").intern();
        try {
            long currentTimeMillis = System.currentTimeMillis();
            if (currentTimeMillis - lastCheckTime < 2000L) {
                return resultCache;
            }
            // Both entries are reset to false before any reflection, so an exception leaves them
            // false. lastCheckTime is also set before the work, so a failed attempt is throttled
            // like a successful one.
            resultCache.put(stateKey, Boolean.FALSE);
            resultCache.put(translucentKey, Boolean.FALSE);
            lastCheckTime = currentTimeMillis;
            Class<?> threadClass = Class.forName(XorStringCodec._se_v1("").intern());
            String methodName = XorStringCodec._se_v1("").intern();
            Activity activity = null;
            // The method is static, so it is invoked with a null receiver and no arguments to
            // obtain the instance whose field is read below.
            Object thread = threadClass.getMethod(methodName, null).invoke(null, null);
            Field declaredField = threadClass.getDeclaredField(XorStringCodec._se_v1("").intern());
            declaredField.setAccessible(true);
            ArrayMap activities = (ArrayMap) declaredField.get(thread);
            // With no records, both entries stay false.
            if (activities.size() <= 0) {
                return resultCache;
            }
            Iterator it = activities.values().iterator();
            // allFlagged starts as null so the first record sets it and each later record is ANDed
            // in. For example, flags true then false give false.
            Boolean allFlagged = null;
            while (it.hasNext()) {
                Object record = it.next();
                Class<?> recordClass = record.getClass();
                Field activityField = recordClass.getDeclaredField(XorStringCodec._se_v1("").intern());
                activityField.setAccessible(true);
                Activity recordActivity = (Activity) activityField.get(record);
                Field flagField = recordClass.getDeclaredField(XorStringCodec._se_v1("").intern());
                flagField.setAccessible(true);
                boolean flag = flagField.getBoolean(record);
                if (allFlagged == null) {
                    allFlagged = flag;
                } else {
                    allFlagged = allFlagged && flag;
                }
                // Keeps the last unflagged record in iteration order; only that activity's theme
                // is checked.
                if (!flag) {
                    activity = recordActivity;
                }
            }
            boolean translucent = false;
            if (activity != null) {
                // Reads windowIsTranslucent from that activity's theme, defaulting to false when
                // the attribute is absent.
                translucent = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent})
                        .getBoolean(0, false);
            }
            // Boolean.TRUE.equals turns a null allFlagged into false.
            resultCache.put(stateKey, Boolean.TRUE.equals(allFlagged));
            resultCache.put(translucentKey, translucent);
            return resultCache;
        } catch (Throwable th) {
            PushLogger.logException(th);
            return resultCache;
        }
    }

    /**
     * Sends a badge count through a content provider on either of two ROMs, matched by name
     * ignoring case. With z10 false the value is added to the stored count, so a stored 3 and i10
     * of 2 give 5; with z10 true it replaces the stored count. The total is stored before the
     * provider call, so it is kept even if that call throws. Synchronized, so two calls to this
     * method cannot interleave their read and write of the stored count.
     */
    public static synchronized boolean updateCountViaProvider(int i10, boolean z10) {
        try {
            if (PushGlobals.appContext == null) {
                return false;
            }
            String str = PushGlobals.romName;
            if (XorStringCodec._se_v1("").intern().equalsIgnoreCase(str)
                    || XorStringCodec._se_v1("").intern().equalsIgnoreCase(str)) {
                int intValue = (Integer) PreferenceStore.get(PushGlobals.appContext,
                        XorStringCodec._se_v1("").intern(), 0);
                if (!z10) {
                    i10 += intValue;
                }
                PreferenceStore.put(PushGlobals.appContext, XorStringCodec._se_v1("").intern(),
                        Integer.valueOf(i10));
                Bundle bundle = new Bundle();
                bundle.putString(XorStringCodec._se_v1("").intern(), PushGlobals.packageName);
                bundle.putString(XorStringCodec._se_v1("").intern(), getLauncherClassName(PushGlobals.appContext));
                bundle.putInt(XorStringCodec._se_v1("").intern(), i10);
                Uri parse = Uri.parse(XorStringCodec._se_v1("").intern());
                Uri parse2 = Uri.parse(XorStringCodec._se_v1("").intern());
                // Uses the first provider URI when the resolver reports a type for it, and
                // otherwise falls back to the second.
                Uri uri = TextUtils.isEmpty(PushGlobals.appContext.getContentResolver().getType(parse)) ? parse2 : parse;
                PushGlobals.appContext.getContentResolver().call(uri,
                        XorStringCodec._se_v1("").intern(), (String) null, bundle);
                return true;
            }
        } catch (Throwable th) {
            PushLogger.logException(th);
        }
        return false;
    }

    /**
     * Returns true if any of the first five values is null or empty. It reads exactly indexes 0 to
     * 4, so callers must pass at least five values, and values after the fifth are never checked.
     */
    public static boolean anyEmpty(String... values) {
        for (int i = 0; i < 5; i++) {
            if (TextUtils.isEmpty(values[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Uses the same merge-and-store step as updateCountViaProvider, for one ROM. The count is
     * placed under two extra names. Returns false when the context is missing, the ROM does not
     * match or an exception occurs.
     */
    public static boolean sendBadgeViaProvider(int i10, boolean z10) {
        String intern = XorStringCodec._se_v1("").intern();
        try {
            if (PushGlobals.appContext == null) {
                return false;
            }
            String str = PushGlobals.romName;
            if (!XorStringCodec._se_v1("").intern().equalsIgnoreCase(str)) {
                return false;
            }
            int intValue = (Integer) PreferenceStore.get(PushGlobals.appContext, intern, 0);
            if (!z10) {
                i10 += intValue;
            }
            PreferenceStore.put(PushGlobals.appContext, intern, Integer.valueOf(i10));
            Intent intent = new Intent(XorStringCodec._se_v1("").intern());
            intent.putExtra(XorStringCodec._se_v1("").intern(), PushGlobals.appContext.getPackageName());
            intent.putExtra(XorStringCodec._se_v1("").intern(), i10);
            intent.putExtra(XorStringCodec._se_v1("").intern(), i10);
            // Sends a broadcast when at least one receiver resolves the intent; otherwise it falls
            // back to a provider call with the count in a bundle.
            List<ResolveInfo> queryBroadcastReceivers = PushGlobals.appContext.getPackageManager().queryBroadcastReceivers(intent, 0);
            if (queryBroadcastReceivers != null && queryBroadcastReceivers.size() > 0) {
                PushGlobals.appContext.sendBroadcast(intent);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt(XorStringCodec._se_v1("").intern(), i10);
                PushGlobals.appContext.getContentResolver().call(Uri.parse(XorStringCodec._se_v1("").intern()),
                        XorStringCodec._se_v1("").intern(), (String) null, bundle);
            }
            return true;
        } catch (Exception e10) {
            PushLogger.logException(e10);
            return false;
        }
    }

    /**
     * Broadcasts the badge count with the package name and launcher class name, for one ROM.
     * Unlike the other two badge methods, it returns false before touching the stored count when
     * there is no launch intent or component, so the stored total changes only when a broadcast is
     * about to go out.
     */
    public static boolean sendBadgeBroadcast(int i10, boolean z10) {
        String intern = XorStringCodec._se_v1("").intern();
        try {
            if (PushGlobals.appContext == null) {
                return false;
            }
            String str = PushGlobals.romName;
            if (!XorStringCodec._se_v1("").intern().equalsIgnoreCase(str)) {
                return false;
            }
            Intent intent = new Intent();
            intent.setAction(XorStringCodec._se_v1("").intern());
            intent.putExtra(XorStringCodec._se_v1("").intern(), PushGlobals.appContext.getPackageName());
            Intent launchIntentForPackage = PushGlobals.appContext.getPackageManager().getLaunchIntentForPackage(PushGlobals.appContext.getPackageName());
            if (launchIntentForPackage == null) {
                return false;
            }
            if (launchIntentForPackage.getComponent() == null) {
                return false;
            }
            int intValue = (Integer) PreferenceStore.get(PushGlobals.appContext, intern, 0);
            if (!z10) {
                i10 += intValue;
            }
            PreferenceStore.put(PushGlobals.appContext, intern, Integer.valueOf(i10));
            String className = launchIntentForPackage.getComponent().getClassName();
            intent.putExtra(XorStringCodec._se_v1("").intern(), className);
            intent.putExtra(XorStringCodec._se_v1("").intern(), i10);
            intent.addFlags(16777216);
            PushGlobals.appContext.sendBroadcast(intent);
            return true;
        } catch (Throwable th) {
            PushLogger.logException(th);
            return false;
        }
    }

    /**
     * Returns true when the SDK version read from a field is lower than str. Both strings must
     * split into at least four parts, and only the first three are compared as integers, left to
     * right. Example: cached parts 3,2,1,0 against 3,3,0,0 first differ at the second part, and 2
     * < 3 gives true. Equal first three parts, too few parts, or a non-numeric part (with the
     * exception logged) give false.
     */
    public static boolean isVersionLower(String str) {
        String separator = XorStringCodec._se_v1("").intern();
        try {
            if (TextUtils.isEmpty(cachedVersion)) {
                cachedVersion = getVersionFromField();
                PushLogger.debugTagged(XorStringCodec._se_v1("").intern(),
                        new StringBuilder(XorStringCodec._se_v1("").intern()).append(cachedVersion).toString());
            }
            String[] split = cachedVersion.split(separator);
            String[] split2 = str.split(separator);
            if (split.length >= 4 && split2.length >= 4) {
                for (int i10 = 0; i10 < 3; i10++) {
                    int parseInt = Integer.parseInt(split2[i10]);
                    int parseInt2 = Integer.parseInt(split[i10]);
                    if (parseInt2 != parseInt) {
                        return parseInt2 < parseInt;
                    }
                }
            }
        } catch (Throwable th) {
            PushLogger.logException(th);
        }
        return false;
    }

    /**
     * Reads a static String field by reflection and drops its first four characters. It returns ""
     * when the class or field is missing, the value is null, or the value is shorter than four
     * characters.
     */
    private static String getVersionFromField() {
        try {
            Field declaredField = Class.forName(XorStringCodec._se_v1("").intern())
                    .getDeclaredField(XorStringCodec._se_v1("").intern());
            declaredField.setAccessible(true);
            return ((String) declaredField.get(null)).substring(4);
        } catch (Throwable th) {
            PushLogger.logException(th);
            return "";
        }
    }

    /**
     * Returns true when the ROM name matches a constant or either of two commands prints a
     * non-empty first line. The result is cached after the first evaluation that completes. An
     * exception returns false without caching, so the check runs again next time.
     */
    private static boolean checkRomFlag() {
        try {
            if (cachedCheck != null) {
                return cachedCheck;
            }
            String execCommandLine = execCommandLine(XorStringCodec._se_v1("").intern());
            String execCommandLine2 = execCommandLine(XorStringCodec._se_v1("").intern());
            String str = PushGlobals.romName;
            boolean z10;
            if (!XorStringCodec._se_v1("").intern().equalsIgnoreCase(str)
                    && TextUtils.isEmpty(execCommandLine) && TextUtils.isEmpty(execCommandLine2)) {
                z10 = false;
            } else {
                z10 = true;
            }
            cachedCheck = z10;
            return z10;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * Runs a fixed command prefix with str appended and returns the first line of the process's
     * standard output. It returns null if starting the process or reading fails. String.valueOf
     * turns a null str into the text "null". The reader is closed in finally whether or not
     * reading succeeded.
     */
    private static String execCommandLine(String str) {
        BufferedReader bufferedReader = null;
        try {
            Process exec = Runtime.getRuntime().exec(XorStringCodec._se_v1("").intern().concat(String.valueOf(str)));
            bufferedReader = new BufferedReader(new InputStreamReader(exec.getInputStream()), 1024);
            return bufferedReader.readLine();
        } catch (Exception e) {
            return null;
        } finally {
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e10) {
                    PushLogger.logException(e10);
                }
            }
        }
    }

    /**
     * Parses the older form found after the last '#'. It has optional sections for action,
     * categories, type, launch flags, component and extras, each closed by ')' and recognised only
     * in that order. Without '#', the whole string is the data of a view-action intent. The view
     * action is also the default when no action section is present.
     */
    private static Intent parseLegacyIntentUri(String uri) throws URISyntaxException {
        int hashIndex = uri.lastIndexOf(35);
        String viewAction = XorStringCodec._se_v1("").intern();
        Intent intent;
        if (hashIndex >= 0) {
            int pos = hashIndex + 1;
            // The action prefix is seven characters, so the action text runs from hashIndex + 8 up
            // to the next ')', and pos moves past that ')'.
            boolean hasAction = uri.regionMatches(pos, XorStringCodec._se_v1("").intern(), 0, 7);
            boolean stripFragment = true;
            boolean explicitFields;
            String action;
            if (hasAction) {
                int actionStart = hashIndex + 8;
                int closeIndex = uri.indexOf(41, actionStart);
                action = uri.substring(actionStart, closeIndex);
                pos = closeIndex + 1;
                explicitFields = true;
            } else {
                explicitFields = false;
                action = null;
            }
            intent = new Intent(action);
            // Categories follow an eleven-character prefix, as names separated by '!' up to ')'.
            // Empty names between two consecutive '!' are skipped; for example "a!!b)" adds a and
            // b.
            if (uri.regionMatches(pos, XorStringCodec._se_v1("").intern(), 0, 11)) {
                pos += 11;
                int closeIndex = uri.indexOf(41, pos);
                int bangIndex;
                for (; pos < closeIndex; pos = bangIndex + 1) {
                    bangIndex = uri.indexOf(33, pos);
                    if (bangIndex < 0 || bangIndex > closeIndex) {
                        bangIndex = closeIndex;
                    }
                    if (pos < bangIndex) {
                        intent.addCategory(uri.substring(pos, bangIndex));
                    }
                }
                pos = closeIndex + 1;
                explicitFields = true;
            }
            if (uri.regionMatches(pos, XorStringCodec._se_v1("").intern(), 0, 5)) {
                pos += 5;
                int closeIndex = uri.indexOf(41, pos);
                intent.setType(uri.substring(pos, closeIndex));
                pos = closeIndex + 1;
                explicitFields = true;
            }
            if (uri.regionMatches(pos, XorStringCodec._se_v1("").intern(), 0, 12)) {
                pos += 12;
                int closeIndex = uri.indexOf(41, pos);
                // Uses the same decoding and the same mask as the flags field in parseIntentUri.
                intent.setFlags(Integer.decode(uri.substring(pos, closeIndex)));
                // drop the URI permission grant flags
                intent.setFlags(~(0x43 | 0x80) & intent.getFlags());
                pos = closeIndex + 1;
                explicitFields = true;
            }
            if (uri.regionMatches(pos, XorStringCodec._se_v1("").intern(), 0, 10)) {
                pos += 10;
                int closeIndex = uri.indexOf(41, pos);
                int bangIndex = uri.indexOf(33, pos);
                // The component is written as package!class. Without a '!' before ')', the section
                // is consumed but no component is set.
                if (bangIndex >= 0 && bangIndex < closeIndex) {
                    String packageName = uri.substring(pos, bangIndex);
                    String className = uri.substring(bangIndex + 1, closeIndex);
                    intent.setComponent(new ComponentName(packageName, className));
                }
                pos = closeIndex + 1;
                explicitFields = true;
            }
            if (uri.regionMatches(pos, XorStringCodec._se_v1("").intern(), 0, 7)) {
                int entryStart = pos + 7;
                int closeIndex = uri.indexOf(41, entryStart);
                // The extras section needs a closing ')'; otherwise parsing fails at the first
                // entry.
                if (closeIndex == -1) {
                    throw new URISyntaxException(uri, XorStringCodec._se_v1("").intern(), entryStart);
                }
                if (intent.getExtras() == null) {
                    intent.putExtras(new Bundle());
                }
                Bundle extras = intent.getExtras();
                int bangIndex;
                // Each entry is a type character, a key, '=', then a value, with entries separated
                // by '!'. For example "ix=5!Sname=a%20b)" stores int x = 5 and string name = "a
                // b". Only S and c values are URI-decoded.
                for (; entryStart < closeIndex; entryStart = bangIndex + 1) {
                    int valueStart = uri.indexOf(61, entryStart);
                    int keyStart = entryStart + 1;
                    // The key must be non-empty, so the '=' has to come after keyStart.
                    if (valueStart <= keyStart || entryStart >= closeIndex) {
                        throw new URISyntaxException(uri, XorStringCodec._se_v1("").intern(), entryStart);
                    }
                    char type = uri.charAt(entryStart);
                    String key = uri.substring(keyStart, valueStart);
                    valueStart++;
                    bangIndex = uri.indexOf(33, valueStart);
                    if (bangIndex == -1 || bangIndex >= closeIndex) {
                        bangIndex = closeIndex;
                    }
                    String message = XorStringCodec._se_v1("").intern();
                    // An empty value, such as "ix=!", is a syntax error at the value position.
                    if (valueStart >= bangIndex) {
                        throw new URISyntaxException(uri, message, valueStart);
                    }
                    String value = uri.substring(valueStart, bangIndex);
                    try {
                        switch (type) {
                            case 'B':
                                extras.putBoolean(key, Boolean.parseBoolean(value));
                                break;
                            case 'S':
                                extras.putString(key, Uri.decode(value));
                                break;
                            case 'f':
                                extras.putFloat(key, Float.parseFloat(value));
                                break;
                            case 'i':
                                extras.putInt(key, Integer.parseInt(value));
                                break;
                            case 'l':
                                extras.putLong(key, Long.parseLong(value));
                                break;
                            case 's':
                                extras.putShort(key, Short.parseShort(value));
                                break;
                            case 'b':
                                extras.putByte(key, Byte.parseByte(value));
                                break;
                            case 'c':
                                extras.putChar(key, Uri.decode(value).charAt(0));
                                break;
                            case 'd':
                                extras.putDouble(key, Double.parseDouble(value));
                                break;
                            default:
                                // An unknown type character is reported at the end of its entry.
                                throw new URISyntaxException(uri, XorStringCodec._se_v1("").intern(), bangIndex);
                        }
                    } catch (NumberFormatException e) {
                        // Values that fail to parse as numbers are also reported at the end of
                        // their entry.
                        throw new URISyntaxException(uri, XorStringCodec._se_v1("").intern(), bangIndex);
                    }
                    // bangIndex was clamped to closeIndex, so the last entry ends on ')', which
                    // stops the loop, while '!' continues to the next entry.
                    char separator = uri.charAt(bangIndex);
                    if (separator == ')') {
                        break;
                    }
                    if (separator != '!') {
                        throw new URISyntaxException(uri, message, bangIndex);
                    }
                }
                intent.putExtras(extras);
            } else {
                // Without an extras section, the '#' part is stripped from the data only if at
                // least one earlier section was recognised. When an extras section is present, it
                // is always stripped.
                stripFragment = explicitFields;
            }
            intent.setData(stripFragment ? Uri.parse(uri.substring(0, hashIndex)) : Uri.parse(uri));
            if (intent.getAction() == null) {
                intent.setAction(viewAction);
            }
        } else {
            intent = new Intent(viewAction, Uri.parse(uri));
        }
        return intent;
    }
}
