/*
 * Queues device event reports in a local JSON cache and posts each cached event. run loads the
 * cached array, drops it once it reaches 200 entries, and in reporting mode appends a new event
 * and saves the queue before sending. It then posts each readable event with a fresh timestamp and
 * clears the cache. The no-argument constructor builds a flush-only task that sends what is cached
 * without adding an event. Send results are not checked, so events leave the cache whether or not
 * a post succeeded.
 */
package com.getui.gtc.report;

import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.base.util.CommonUtil;
import com.getui.gtc.cache.ClientIdManager;
import com.getui.gtc.config.HttpApi;
import com.getui.gtc.dim.Caller;
import com.getui.gtc.logupload.Logger2;
import com.getui.gtc.store.ConfigStore;

import org.json.JSONArray;
import org.json.JSONObject;

public final class UploadTask implements Runnable {

    private final String callerName;
    private final String clientId;
    private final String extraInfo;
    /**
     * True only for the no-argument constructor; selects flush mode in run.
     */
    private final boolean flushOnly;

    /**
     * flush缓存构造函数
     */
    public UploadTask() {
        this.callerName = null;
        this.clientId = null;
        this.extraInfo = null;
        this.flushOnly = true;
    }

    /**
     * 数据上报构造函数
     */
    public UploadTask(Caller caller, String clientId, String extraInfo) {
        // A null caller is recorded as an empty name.
        this.callerName = caller != null ? caller.name() : "";
        this.clientId = clientId;
        this.extraInfo = extraInfo;
        this.flushOnly = false;
    }

    /**
     * Reads a string from the app's own manifest meta-data, falling back to a fixed default when
     * it is empty or when the lookup fails, including when metaData is absent.
     */
    private static String getMetaDataValue() {
        try {
            ApplicationInfo ai = CommonUtil.getAppInfoForSelf(GtcProvider.context());
            String value = ai.metaData.getString(Hd0037a65._se_v1("").intern());
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Throwable e) {
            Logger2.logThrowable(e);
        }
        return Hd0037a65._se_v1("").intern();
    }

    @Override
    public final void run() {
        try {
            // 读本地缓存
            String localData = ConfigStore.getInstance().localCache.reportEvents;
            Logger2.logMessage(Hd0037a65._se_v1("").intern() + localData);

            JSONArray events = null;
            if (!TextUtils.isEmpty(localData)) {
                try {
                    events = new JSONArray(localData);
                    Logger2.logMessage(Hd0037a65._se_v1("").intern() + events.length());
                } catch (Throwable e) {
                    Logger2.logError(e);
                }
            }

            // 暴力限流
            if (events == null || events.length() >= 200) {
                events = new JSONArray();
            }

            if (!flushOnly) {
                try {
                    // This local shadows the clientId field, which is therefore read as
                    // this.clientId; an empty field falls back to the IMEI.
                    String clientId = ClientIdManager.clientId;
                    long nowms = System.currentTimeMillis();
                    String cha = DeviceReporter.getAppChannel();

                    JSONObject obj = new JSONObject();
                    obj.put(Hd0037a65._se_v1("").intern(), this.callerName);
                    obj.put(Hd0037a65._se_v1("").intern(), TextUtils.isEmpty(this.clientId) ? DeviceReporter.getImei() : this.clientId);
                    obj.put(Hd0037a65._se_v1("").intern(), this.extraInfo);
                    obj.put(Hd0037a65._se_v1("").intern(), DeviceReporter.getOaid());
                    obj.put(Hd0037a65._se_v1("").intern(), clientId);
                    obj.put(Hd0037a65._se_v1("").intern(), cha);
                    obj.put(Hd0037a65._se_v1("").intern(), nowms);
                    obj.put(Hd0037a65._se_v1("").intern(), android.os.Build.BRAND);
                    obj.put(Hd0037a65._se_v1("").intern(), android.os.Build.MODEL);
                    obj.put(Hd0037a65._se_v1("").intern(), android.os.Build.MANUFACTURER);
                    obj.put(Hd0037a65._se_v1("").intern(), android.os.Build.VERSION.RELEASE);
                    obj.put(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern());
                    Logger2.logMessage(Hd0037a65._se_v1("").intern() + obj.toString());

                    // If building the event fails, the cache is still saved below without a new
                    // entry.
                    events.put(obj);
                } catch (Throwable e) {
                    Logger2.logError(e);
                }

                // 插入缓存后存入本地
                ConfigStore.getInstance().localCache.saveReportEvents(events.toString());
            } else {
                Logger2.logMessage(Hd0037a65._se_v1("").intern());
                // Flush mode never saves, so a stored cache dropped for size or a parse error
                // stays stored when this returns early.
                if (events.length() == 0) {
                    // 没有缓存,直接返回
                    return;
                }
            }

            final String meta = getMetaDataValue();

            // 上报
            for (int i = 0; i < events.length(); i++) {
                JSONObject obj;

                try {
                    obj = events.getJSONObject(i);
                } catch (Throwable e) {
                    Logger2.logThrowable(e);
                    continue;
                }

                // 刷新最新时间戳
                obj.put(Hd0037a65._se_v1("").intern(), System.currentTimeMillis());

                // 不关心上报结果
                HttpApi.postJson(obj, meta);
            }

            // 清空本地缓存
            ConfigStore.getInstance().localCache.saveReportEvents("");
        } catch (Throwable e) {
            Logger2.logError(e);
        }
    }
}
