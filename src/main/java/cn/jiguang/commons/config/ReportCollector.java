/*
 * Gathers StatInfo records and hands them to the inherited sendRecords. onFinished first reads the
 * map under key 1113 from ValueStore; only when that is missing or empty does it fall back to
 * collectRecords, which reduces the map under key 1114 to one trimmed record per message. Each
 * branch and each outcome reports its own numeric code to ErrorReporter, and every failure is
 * caught and logged rather than thrown.
 */
package cn.jiguang.commons.config;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据收集上报任务
 * <p>
 * 优先使用缓存数据（1113），为空时改用记录数据（1114），然后交给父类上报。
 */
public final class ReportCollector extends ReportSender {

    public static ReportCollector getInstance() {
        return InstanceHolder6.INSTANCE;
    }

    @Override
    public final String getKey() {
        return XorStringCodec._se_v1("").intern();
    }

    /**
     * 从缓存获取收集信息
     *
     * @return 缓存的收集Map，失败返回null
     */
    private static Map<String, StatInfo> loadCachedMap() {
        try {
            Object collectInfoObj = ValueStore.getInstance().getObject(1113, false);
            // Any non-Map value, null included, falls through to return null; the cast is
            // unchecked, so element types are not verified here.
            if (collectInfoObj instanceof Map) {
                return (Map<String, StatInfo>) collectInfoObj;
            }
        } catch (Throwable ignored) {
        }
        // Store exceptions are swallowed, so onFinished treats a failed read the same as an absent
        // cache and falls back to record data.
        return null;
    }

    @Override
    public final void onFinished(boolean onlyProcessPerformance) {// 获取收集信息并上报
        String recordCollector = XorStringCodec._se_v1("").intern();
        try {
            List<StatInfo> dataList = null;
            // 优先检查缓存是否有数据，有则直接使用
            Map<String, StatInfo> collectInfoMap = loadCachedMap();
            // Example: a cached map of 3 entries becomes a 3-element list and records 3042, while
            // a null or empty map takes the else branch.
            if (collectInfoMap != null && !collectInfoMap.isEmpty()) {
                dataList = new ArrayList<>(collectInfoMap.values());// 转换Map为List
                Logger3.logDebug(recordCollector,
                        XorStringCodec._se_v1("").intern() + dataList.size());
                ErrorReporter.getInstance().recordH(3042);
            } else { // 缓存无数据，改为读取记录数据
                Logger3.logDebug(recordCollector,
                        XorStringCodec._se_v1("").intern());
                ErrorReporter.getInstance().recordH(3043);
                // collectRecords always returns a list and never null, so size() here cannot fail
                // on a null result.
                dataList = collectRecords();
                int dataSize = dataList.size();
                Logger3.logDebug(recordCollector,
                        XorStringCodec._se_v1("").intern() + dataSize);
                if (dataSize > 0) {
                    ErrorReporter.getInstance().recordH(3044);
                } else {
                    ErrorReporter.getInstance().recordH(3045);
                }
            }
            // 信息为空则直接返回
            if (dataList.isEmpty()) {
                Logger3.logDebug(recordCollector,
                        XorStringCodec._se_v1("").intern());
                ErrorReporter.getInstance().recordH(3001);
                return;
            }
            Logger3.logDebug(recordCollector,
                    XorStringCodec._se_v1("").intern()
                            + dataList.size());
            // 调用父类方法上报
            sendRecords(dataList);
            // sendRecords returns normally when it stops early, so 3000 is recorded even when
            // nothing was actually submitted.
            ErrorReporter.getInstance().recordH(3000);
        } catch (Throwable e) {
            Logger3.logWarnQuiet(recordCollector,
                    XorStringCodec._se_v1("").intern() + e.getMessage());
            ErrorReporter.getInstance().recordH(3002);
        }
    }

    /**
     * 收集并转换 StatInfo 数据
     * <p>
     * 每条记录只保留 message、sizeList，以及 timeList 和 idList 的第一项，按 message 去重
     *
     * @return 转换后的 StatInfo 列表，失败返回空列表
     */
    private List<StatInfo> collectRecords() {
        String recordCollector = XorStringCodec._se_v1("").intern();
        // The map is keyed by message, so a later record with the same message replaces an earlier
        // one, and HashMap leaves the output order unspecified.
        Map<String, StatInfo> uniqueMap = new HashMap<>();// 用于确保不重复
        try {
            Object recordsObj = ValueStore.getInstance().getObject(1114, false);
            if (!(recordsObj instanceof Map<?, ?>)) {
                Logger3.logDebug(recordCollector,
                        XorStringCodec._se_v1("").intern());
                return new ArrayList<>();
            }
            Map<?, ?> map = (Map<?, ?>) recordsObj;
            if (map == null || map.isEmpty()) {
                Logger3.logDebug(recordCollector,
                        XorStringCodec._se_v1("").intern());
                return new ArrayList<>();
            }
            int originalSize = map.size();
            // collectedCount counts every kept item, including ones later overwritten by a
            // duplicate message. Example: 3 records, two sharing one message, give collectedCount
            // 3 but a returned list of 2.
            int collectedCount = 0;
            for (Object value : map.values()) {
                // A value that is not a StatInfo throws ClassCastException here. The catch below
                // then returns whatever was gathered up to that point.
                StatInfo item = (StatInfo) value;
                if (TextUtils.isEmpty(item.message)) {
                    continue;
                }
                StatInfo newInfo = null;
                // 新建对象只保留需要的字段
                if (item != null && !TextUtils.isEmpty(item.message)) {
                    newInfo = new StatInfo();
                    newInfo.message = item.message;
                    if (item.codes != null && !item.codes.isEmpty()) {
                        // The codes are copied into a new list so the trimmed record does not
                        // share the source record's list.
                        newInfo.codes = new ArrayList<>(item.codes);
                    }
                    // 只取 times 的第一项
                    if (item.times != null && !item.times.isEmpty()) {
                        Long minTimestamp = item.times.get(0);
                        // Only a positive first timestamp is kept, and the first id is added only
                        // together with it, so times and ids stay paired. Example: times [0, 5]
                        // keeps no time and no id.
                        if (minTimestamp > 0 && (newInfo.times.isEmpty() || newInfo.times.get(newInfo.times.size() - 1) < minTimestamp)) {// 仅当大于最后一条记录的时间戳时添加
                            newInfo.times.add(minTimestamp);
                            // 对应取 ids 的第一项
                            if (item.ids != null && !item.ids.isEmpty()) {
                                newInfo.ids.add(item.ids.get(0));
                            }
                        }
                    }
                }
                if (newInfo != null) {
                    uniqueMap.put(item.message, newInfo); // 确保不重复
                    collectedCount++;
                }
            }
            Logger3.logDebug(recordCollector,
                    XorStringCodec._se_v1("").intern() + originalSize
                            + XorStringCodec._se_v1("").intern()
                            + collectedCount);
        } catch (Throwable e) {
            Logger3.logWarnQuiet(recordCollector,
                    XorStringCodec._se_v1("").intern() + e.getMessage());
        }

        // The result is a new list of the deduplicated values. It is empty when the source is
        // missing, empty or fails before anything is stored.
        return new ArrayList<StatInfo>(uniqueMap.values());
    }

}
