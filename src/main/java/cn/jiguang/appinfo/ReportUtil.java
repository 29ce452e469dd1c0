/*
 * Reports two kinds of state through SessionController. The first is a switch state that is
 * re-sent only when it differs from the last value stored in PrefCache. The second is a throttled
 * check of three of the app's own components. checkComponents resolves a receiver class, a service
 * action and a provider authority inside the app's package, buildEntry turns each component found
 * absent into a JSON entry, and reportPeriodically wraps any entries in a timestamped segment with
 * a random UUID. PrefCache holds both the stored switch text and the throttle timestamp.
 */
package cn.jiguang.appinfo;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.config3.ComponentHelper;
import cn.jiguang.control.SessionController;
import cn.jiguang.control3.Logger2;
import cn.jiguang.prefs.PrefCache;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReportUtil {

    /**
     * Returns an entry only for a component that is not present; a present component, or a JSON
     * error, yields null so the caller skips it.
     */
    private static JSONObject buildEntry(String componentKey, boolean present) {
        JSONObject entry = null;
        if (!present) {
            try {
                entry = new JSONObject();
                entry.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                entry.put(XorStringCodec.xorTransform("").intern(), componentKey);
            } catch (Throwable ignored) {
                entry = null;
            }
        }
        return entry;
    }

    public static void updateState(Context context) {
        String lastState = PrefCache.getStoredText(context);
        boolean currentSwitch = PrefCache.isSwitchOn(context);
        boolean needsUpdate = false;
        String keyFalse = XorStringCodec.xorTransform("").intern();
        String keyTrue = XorStringCodec.xorTransform("").intern();
        String logTag = XorStringCodec.xorTransform("").intern();

        // Empty stored text means nothing was reported yet; an update is needed only when the
        // switch is off, so an on switch with empty text stays silent.
        if (TextUtils.isEmpty(lastState)) {
            if (!currentSwitch) {
                needsUpdate = true;
            }
        } else {
            boolean matchTrue = TextUtils.equals(keyTrue, lastState);
            boolean matchFalse = false;
            if (matchTrue) {
                matchFalse = false;
            } else {
                matchFalse = TextUtils.equals(keyFalse, lastState);
            }
            // Text matching neither key forces an update. Otherwise an update happens when
            // matchFalse equals currentSwitch: stored keyFalse with the switch on gives true ==
            // true, and stored keyTrue with the switch off gives false == false.
            if (!matchTrue && !matchFalse) {
                Logger2.debug(logTag, XorStringCodec.xorTransform("").intern());
                needsUpdate = true;
            } else {
                // stored state differs from the current switch
                if (matchFalse == currentSwitch) {
                    needsUpdate = true;
                }
            }
        }
        Logger2.debug(logTag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(lastState)
                .append(XorStringCodec.xorTransform("").intern()).append(currentSwitch).append(XorStringCodec.xorTransform("").intern()).append(needsUpdate).toString());

        if (needsUpdate) {
            try {
                JSONObject body = new JSONObject();
                // The switch is sent as 2 when off and as 1 when on.
                body.put(XorStringCodec.xorTransform("").intern(), !currentSwitch ? 2 : 1);
                SessionController.reportJsonWithTag(context, body, XorStringCodec.xorTransform("").intern());
                // The stored text is written only after the report call returns, so if reporting
                // throws, the old text stays and the next call compares against it again.
                String stateValue = currentSwitch ? keyTrue : keyFalse;
                PrefCache.setStoredText(context, stateValue);
            } catch (Throwable t) {
                Logger2.warn(logTag, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(t.getMessage()).toString());
            }
        } else {
            Logger2.debug(logTag, XorStringCodec.xorTransform("").intern());
        }
    }

    public static void reportPeriodically(Context ctx, long interval) {
        String keyIntervalCfg = XorStringCodec.xorTransform("").intern();
        String keyService = XorStringCodec.xorTransform("").intern();
        String keyProvider = XorStringCodec.xorTransform("").intern();
        String tag = XorStringCodec.xorTransform("").intern();
        String throttlePrefix = XorStringCodec.xorTransform("").intern();
        try {
            String cacheKey = XorStringCodec.xorTransform("").intern();
            long lastRun = PrefCache.getTimestamp(ctx, cacheKey);
            // Throttle example: with an interval of 3600000 ms and a last run 1200000 ms ago, the
            // difference is below the interval, so the method returns without checking any
            // components.
            if (System.currentTimeMillis() - lastRun < interval) {
                Logger2.debug(tag, new StringBuilder(throttlePrefix).append(interval).toString());
                return;
            }

            HashMap<String, Boolean> state = checkComponents(ctx);
            JSONArray packets = new JSONArray();
            JSONObject entry;
            // Each map value is unboxed into buildEntry's boolean parameter, and only absent
            // components add an entry; a missing key would throw on unboxing and be caught below.
            entry = buildEntry(keyProvider, state.get(keyProvider));
            if (entry != null) {
                packets = packets.put(entry);
            }
            entry = buildEntry(keyService, state.get(keyService));
            if (entry != null) {
                packets = packets.put(entry);
            }
            entry = buildEntry(keyIntervalCfg, state.get(keyIntervalCfg));
            if (entry != null) {
                packets = packets.put(entry);
            }
            // With no absent component nothing is sent and no timestamp is recorded, so the next
            // call checks again instead of waiting a full interval.
            if (packets.length() > 0) {
                JSONArray segments = new JSONArray();
                JSONObject segment = new JSONObject();
                JSONArray timestamps = new JSONArray();
                long now = System.currentTimeMillis();
                // Timestamps are in seconds: for now = 1700000000500 ms the array holds 1700000000
                // and 1700000001.
                timestamps.put(now / 1000);
                timestamps.put(now / 1000 + 1);
                segment.put(XorStringCodec.xorTransform("").intern(), timestamps);
                segment.put(XorStringCodec.xorTransform("").intern(), packets);
                segment.put("", XorStringCodec.xorTransform("").intern());
                segments.put(segment);

                JSONObject report = new JSONObject();
                report.put(XorStringCodec.xorTransform("").intern(), 1);
                report.put(XorStringCodec.xorTransform("").intern(), 1);
                report.put(XorStringCodec.xorTransform("").intern(), segments);
                // A fresh random UUID is attached to every send.
                report.put("", UUID.randomUUID().toString());
                SessionController.reportJsonWithTag(ctx, report, "");
                // The timestamp is recorded only after the report call, so an exception while
                // building or sending leaves the throttle open for the next call.
                PrefCache.recordTimestamp(ctx, cacheKey);
            }
        } catch (Throwable t) {
            // Any failure, including JSON errors, is logged with its message and not rethrown.
            Logger2.warn(tag, "" + t.getMessage());
        }
    }

    private static HashMap<String, Boolean> checkComponents(Context ctx) {
        HashMap<String, Boolean> result = new HashMap<>();
        String pkg = ctx.getPackageName();

        // Two class names are tried for the same component. The non-short-circuit | makes both
        // resolution calls run, and either one resolving counts as true.
        Intent recvDot = new Intent();
        recvDot.setClassName(pkg, XorStringCodec.xorTransform("").intern());
        Intent recvDollar = new Intent();
        recvDollar.setClassName(pkg, XorStringCodec.xorTransform("").intern());
        boolean recvExported = ComponentHelper.canResolveIntent(ctx, pkg, recvDot, false)
                | ComponentHelper.canResolveIntent(ctx, pkg, recvDollar, false);
        result.put(XorStringCodec.xorTransform("").intern(), recvExported);

        PackageManager pm = ctx.getPackageManager();
        Intent svcIntent = new Intent();
        svcIntent.setPackage(pkg);
        svcIntent.setAction(XorStringCodec.xorTransform("").intern());
        // The service is looked up by action within this package; a null result or a service that
        // is not exported counts as false.
        ResolveInfo svcInfo = pm.resolveService(svcIntent, 512);
        boolean svcExported = svcInfo != null && svcInfo.serviceInfo.exported;
        result.put(XorStringCodec.xorTransform("").intern(), svcExported);

        // The provider is looked up by authority, which is the package name plus a fixed suffix;
        // it must exist and be exported to count as true.
        ProviderInfo providerInfo = pm.resolveContentProvider(pkg + XorStringCodec.xorTransform("").intern(), 512);
        boolean providerExported = providerInfo != null && providerInfo.exported;
        result.put(XorStringCodec.xorTransform("").intern(), providerExported);

        String desc = new StringBuilder(XorStringCodec.xorTransform("").intern())
                .append(recvExported).append(XorStringCodec.xorTransform("").intern())
                .append(svcExported).append(XorStringCodec.xorTransform("").intern())
                .append(providerExported)
                .append(XorStringCodec.xorTransform("").intern()).toString();
        // Logs the three results in receiver, service, provider order before returning the map.
        Logger2.debug(XorStringCodec.xorTransform("").intern(), desc);
        return result;
    }
}
