/*
 * Plain mutable holder for one measurement, with public fields for a label, status, start and end
 * times and a byte total, plus a text form.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

public final class StatSnapshot {
    public String label;
    public int status;
    public long startTime;
    public long endTime;
    public long totalBytes;
    public String tag;

    public StatSnapshot() {
        // Default constructor
        status = -1;
        tag = "";
        label = "";
        startTime = 0L;
        endTime = 0L;
        totalBytes = 0L;
    }

    @Override
    public final String toString() {
        // The tag field is left out of this text.
        return XorStringCodec._se_v1("").intern() + status +
                XorStringCodec._se_v1("").intern() + label +
                XorStringCodec._se_v1("").intern() + startTime +
                XorStringCodec._se_v1("").intern() + endTime +
                XorStringCodec._se_v1("").intern() + totalBytes;
    }
}
