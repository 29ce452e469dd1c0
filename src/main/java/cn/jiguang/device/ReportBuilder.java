/*
 * A fluent builder over one JSONObject. Each setter puts a fixed key and returns the builder, and
 * the finished object is either reported through ReportManager or written to a fixed private file.
 */
package cn.jiguang.device;

import android.content.Context;

import org.json.JSONObject;

import cn.jiguang.cache3.ReportManager;
import cn.jiguang.util.FileUtils;

// A record of how the device id was made (source, random part, time, result), sent as a report or
// kept with the id.
public class ReportBuilder {
    private static final String FILE = "device_id_record";
    private final JSONObject json = new JSONObject();

    /**
     * Put failures are swallowed, so a rejected value just leaves that key as it was.
     */
    private ReportBuilder put(String k, Object v) {
        try {
            json.put(k, v);
        } catch (Throwable ignored) {
        }
        return this;
    }

    public ReportBuilder setLabel(String v) {
        return put("label", v);
    }

    public ReportBuilder setSource(String v) {
        return put("source", v);
    }

    public ReportBuilder setValue(String v) {
        return put("value", v);
    }

    public ReportBuilder setTimestamp(long v) {
        return put("time", v);
    }

    public ReportBuilder setKey(String v) {
        return put("key", v);
    }

    public ReportBuilder setExtra(String v) {
        return put("extra", v);
    }

    /**
     * Neither send nor persist clears the object, so both may be called on the same builder.
     */
    public void send(Context context) {
        ReportManager.reportJson(context, json, null);
    }

    /**
     * The context argument is unused here, and the file name is always the same constant.
     */
    public void persist(Context context) {
        FileUtils.writeToPrivate(FILE, json);
    }
}
