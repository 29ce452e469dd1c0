package cn.jiguang.report3;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache3.ReportManager;
import cn.jiguang.control3.Logger2;
import cn.jiguang.internal.JConstants;
import cn.jiguang.prefs.BaseTaskScheduler;
import cn.jiguang.prefs.PrefCache;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.stats2.ConditionChecker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportTask extends BaseTaskScheduler {

    private Context context;
    private Bundle bundle;
    private String cacheKey = "";
    private int major = 0;
    private int minor = 0;
    private int sdkType = 0;

    @Override
    protected void logBundle(String journalKey, Bundle snapshot) {
        bundle = snapshot;
    }

    @Override
    protected String getTaskKey(Context context) {
        this.context = context;
        return XorStringCodec.xorTransform("").intern();
    }

    @Override
    protected boolean isAllowed() {
        if (bundle != null) {
            cacheKey = bundle.getString(XorStringCodec.xorTransform("").intern());
            major = bundle.getInt(XorStringCodec.xorTransform("").intern(), 0);
            minor = bundle.getInt(XorStringCodec.xorTransform("").intern(), 0);
            sdkType = bundle.getInt(XorStringCodec.xorTransform("").intern(), 0);
            String summary = new StringBuilder(XorStringCodec.xorTransform("").intern())
                    .append(cacheKey)
                    .append(XorStringCodec.xorTransform("").intern())
                    .append(major)
                    .append(XorStringCodec.xorTransform("").intern())
                    .append(minor)
                    .append(XorStringCodec.xorTransform("").intern())
                    .append(sdkType)
                    .toString();
            String tag = XorStringCodec.xorTransform("").intern();
            Logger2.debug(tag, summary);
            boolean ok = shouldReport(context, cacheKey, major, minor, sdkType);
            if (!ok) {
                Logger2.debug(tag, new StringBuilder(XorStringCodec.xorTransform("").intern())
                        .append(cacheKey)
                        .append(XorStringCodec.xorTransform("").intern())
                        .toString());
            } else {
                String mm = major + XorStringCodec.xorTransform("").intern() + minor;
                PrefCache.saveKeyedInt(context, cacheKey, sdkType);
                PrefCache.saveString(context, cacheKey, mm);
            }
            return ok;
        }
        return false;
    }

    @Override
    protected void notifyStart(Context context, String key) {

    }

    @Override
    protected void notifyEnd(Context context, String key) {
        JSONObject data = buildReport(cacheKey, major, minor);
        String tag = XorStringCodec.xorTransform("").intern();
        if(data == null) {
            Logger2.warn(tag, XorStringCodec.xorTransform("").intern());
        } else {
            ReportManager.submitData(context, data);
            PrefCache.recordTimestamp(context, new StringBuilder(tag)
                    .append(cacheKey)
                    .toString());
        }
    }

    private JSONObject buildReport(String name, int subtype, int modes) {
        try {
            JSONObject payload = new JSONObject();
            JSONArray versionData = new JSONArray();
            JSONObject wrapper = new JSONObject();
            versionData.put(subtype);
            versionData.put(modes);
            if(XorStringCodec.xorTransform("").intern().equals(name)) {
                versionData.put(JConstants.SDK_VERSION_INT);
                versionData.put(sdkType);
            } else if(XorStringCodec.xorTransform("").intern().equals(name)) {
                versionData.put(AnalyticsHelper.getConfigIntValue());
                versionData.put(sdkType);
            } else if(XorStringCodec.xorTransform("").intern().equals(name)) {

            }
            wrapper.put(name, versionData);
            payload.put(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            payload.put(XorStringCodec.xorTransform("").intern(), ConditionChecker.getDeviceIdentifier(context));
            payload.put(XorStringCodec.xorTransform("").intern(), wrapper);
            return payload;
        } catch (JSONException e) {
            String message = new StringBuilder(XorStringCodec.xorTransform("").intern())
                    .append(e.getMessage())
                    .toString();
            Logger2.warn(XorStringCodec.xorTransform("").intern(), message);
        }
        return null;
    }

    private static boolean shouldReport(Context context, String key, int major, int minor, int sdkType) {
        if(!TextUtils.isEmpty(key) && major >= 0 && minor >= 0) {
            int previous = PrefCache.getIntFor(context, key);
            String state = new StringBuilder(XorStringCodec.xorTransform("").intern())
                    .append(previous)
                    .append(XorStringCodec.xorTransform("").intern())
                    .append(sdkType)
                    .append(XorStringCodec.xorTransform("").intern())
                    .append(key)
                    .toString();
            String tag = XorStringCodec.xorTransform("").intern();
            Logger2.debug(tag, state);
            if(previous != sdkType) {
                return true;
            }
            long prevTs = PrefCache.getTimestamp(context, new StringBuilder(tag)
                    .append(key)
                    .toString());
            long diff = Math.abs(System.currentTimeMillis() - prevTs);
            // Report again once about 182 days have passed
            if(diff > 15724800000L) {
                return true;
            }
            String expected = major + "" + minor;
            String stored = PrefCache.getStringFor(context, key);
            return !stored.equals(expected);
        }
        return false;
    }

    public static int getSdkNameFlag() {
        return !TextUtils.isEmpty(JConstants.SDK_NAME) ? 2 : 0;
    }

    public static int getPushCoreState() {
        if(PushServiceManager.isClassAvailable()) {
            return 1;
        } else {
            return PushServiceManager.sdkCode != JConstants.SDK_VERSION_INT ? 2 : 0;
        }
    }

    public static class BitPacker {
        // Combines the three values into a single int
        public static int pack(int first, int second, int third) {
            int combined = ((second & 0xff) << 2) | (third & 0xff);
            return (first & 0xf) << 6 | combined;
        }

    }

}
