/*
 * Each instance gets a random UUID and the current time when it is created. The constructor fills
 * type, version, channel and start time.
 */
package cn.jiguang.uuid;

import java.util.Date;
import java.util.UUID;

// The envelope of an error report: its id, SDK version, kind, status, timing and channel.
public class ReportInfo {
    public enum ReportType {
        CRASH, ANR, SESSION
    }

    /**
     * The id is fixed per instance, so two reports built from the same arguments still differ.
     */
    private final UUID id = UUID.randomUUID();
    private String version;
    private Date reportedTime = new Date();
    private ReportType type;
    /**
     * status and duration have no setter or constructor argument, so they stay null and 0.
     */
    private String status;
    private int duration;
    private String channel;
    private Date startTime;

    public ReportInfo(ReportType type, String version, String channel, Date startTime) {
        this.type = type;
        this.version = version;
        this.channel = channel;
        this.startTime = startTime;
    }

    public UUID getId() { return id; }
    public String getVersion() { return version; }
    public Date getReportedTime() { return reportedTime; }
    public ReportType getType() { return type; }
    public String getStatus() { return status; }
    public int getDuration() { return duration; }
    public String getChannel() { return channel; }
    public Date getStartTime() { return startTime; }
}
