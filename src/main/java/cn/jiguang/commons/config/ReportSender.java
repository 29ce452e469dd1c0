/*
 * Turns a StatInfo list into JSON and submits it in numbered packets. sendRecords converts each
 * non-null item with toJson(128), splits the array with SsidUtils.splitJsonArray, wraps each part
 * with buildPacket and passes the packet to SessionConfig.addTimestampToJson. Once every packet
 * has been passed on, it records a timestamp under getKey(). Errors end the send without being
 * rethrown.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通用数据上报器
 * <p>
 * 将 StatInfo 列表转换为 JSONArray，分包后逐包封装并提交。
 */
public abstract class ReportSender extends DelayedTask {

    /**
     * seq is 1-based and total is the part count; for example, 3 parts give (1,3), (2,3) and
     * (3,3). A JSON error yields an empty object, which is still submitted.
     */
    private static JSONObject buildPacket(int seq, int total, JSONArray body) {
        try {
            JSONObject packData = new JSONObject();
            packData.put(XorStringCodec._se_v1("").intern(), seq); // 添加序号
            packData.put(XorStringCodec._se_v1("").intern(), total); // 添加总包数
            packData.put(XorStringCodec._se_v1("").intern(), body); // 添加条目集合

            return packData;
        } catch (Throwable ignored) {
        }
        return new JSONObject();
    }

    /**
     * 发送数据
     *
     * @param dataList 待上报的记录列表
     */
    protected final void sendRecords(List<StatInfo> dataList) {
        if (dataList == null || dataList.isEmpty()) {
            Logger3.logDebug(getKey(),
                    XorStringCodec._se_v1("").intern());
            return;
        }

        List<JSONArray> splitResult; // 分包后的结果
        try {
            JSONArray jSonArray;
            if (dataList == null || dataList.isEmpty()) {
                jSonArray = new JSONArray();
            } else {
                jSonArray = new JSONArray();
                for (StatInfo item : dataList) {
                    if (item == null) {
                        continue;
                    }
                    // Items whose toJson returns null are dropped rather than sent as empty
                    // entries.
                    JSONObject jSonObject = item.toJson(128);// 转换为 JSONObject
                    if (jSonObject != null) {
                        jSonArray.put(jSonObject);
                    }
                }
            }
            // 如果转换最终结果为空，提前结束
            if (jSonArray.length() == 0) {
                Logger3.logDebug(getKey(),
                        XorStringCodec._se_v1("").intern());
                return;
            }
            splitResult = SsidUtils.splitJsonArray(jSonArray);
            if (splitResult == null || splitResult.isEmpty()) {
                Logger3.logDebug(getKey(),
                        XorStringCodec._se_v1("").intern());
                return;
            }
        } catch (Throwable e) {
            // Conversion or splitting errors return silently, without a log entry and without
            // recording a timestamp.
            return;
        }

        try {
            // 逐包封装并提交
            int resultSize = splitResult.size();
            for (int i = 0; i < resultSize; i++) {
                JSONArray body = splitResult.get(i);
                JSONObject packData = buildPacket(i + 1, resultSize, body);
                SessionConfig.getInstance().addTimestampToJson(packData, 
                        XorStringCodec._se_v1("").intern());
            }
            // This is reached only if the loop completes, so an exception on any packet skips the
            // timestamp for the whole batch.
            DelayedTask.recordTimestamp(getKey());
            Logger3.logDebug(getKey(),
                    XorStringCodec._se_v1("").intern());
        } catch (Throwable ignored) {
        }
    }
}
