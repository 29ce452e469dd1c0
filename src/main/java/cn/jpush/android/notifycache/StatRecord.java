/*
 * Mutable holder for one statistics entry: a type, count, status, message, timestamp, start time
 * and end time. It has a setter for every field and a toString that prints all of them.
 */
package cn.jpush.android.notifycache;

import apkmanager.stringen.v1.XorStringCodec;

public class StatRecord {
    // 类型
    private int type;
    // 数量
    private int count;
    // 状态
    private int status;
    private String message;
    // 时间戳
    private long timestamp;
    // 开始时间
    private long startTime;
    // 结束时间
    private long endTime;

    /**
     * 初始化数据
     */
    public StatRecord() {
        super();
        this.timestamp = 0;
        this.type = 0;
        this.count = 0;
        this.status = 0;
        // message starts as an empty string rather than null, but setMessage(null) can still make
        // it null, and toString then prints "null".
        this.message = "";
        this.startTime = 0;
        this.endTime = 0;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public int getType() {
        return type;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public int getCount() {
        return count;
    }

    /**
     * status has no getter here, so toString is the only place its value is read back.
     */
    public void setStatus(int status) {
        this.status = status;
    }

    /**
     * startTime and endTime are stored independently, and nothing checks that endTime is not
     * earlier than startTime.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public String getMessage() {
        return message;
    }

    public long getEndTime() {
        return endTime;
    }

    public long getStartTime() {
        return startTime;
    }

    @Override
    public String toString() {
        // Fields are appended in the order timestamp, type, count, status, message, startTime,
        // endTime, each preceded by a fixed string, with one more fixed string after endTime.
        return new StringBuilder(XorStringCodec._se_v1("").intern()).
                append(timestamp).
                append(XorStringCodec._se_v1("").intern()).
                append(type).
                append(XorStringCodec._se_v1("").intern()).
                append(count).
                append(XorStringCodec._se_v1("").intern()).
                append(status).
                append(XorStringCodec._se_v1("").intern()).
                append(message).
                append(XorStringCodec._se_v1("").intern()).
                append(startTime).
                append(XorStringCodec._se_v1("").intern()).
                append(endTime).
                append(XorStringCodec._se_v1("").intern()).toString();
    }

}
