package cn.jiguang.commons.config;

import org.json.JSONObject;

/**
 * The rule that the remote config gives one code: state is the code, lastUpdate the quiet window
 * after the session's last time, count whether it runs with the service off, errorCount the
 * interval between calls (-1: once), timeout the quota, duration the time between runs,
 * lastActive the upload interval, lastSent the cache lifetime, startTime when the rule starts.
 */
public final class SessionStats {
    private final int state;
    private final long lastUpdate;
    private final int count;
    private final int errorCount;
    private final long timeout;
    private final long duration;
    private final long lastActive;
    private final long lastSent;
    private final long startTime;

    SessionStats(JSONObject json) {
        state = json.optInt("state", -1);
        lastUpdate = json.optLong("lastUpdate", 0L);
        count = json.optInt("count", 0);
        errorCount = json.optInt("errorCount", 0);
        timeout = json.optLong("timeout", 0L);
        duration = json.optLong("duration", 0L);
        lastActive = json.optLong("lastActive", 0L);
        lastSent = json.optLong("lastSent", -1L);
        startTime = json.optLong("startTime", 0L);
    }

    public int getState() { return state; }
    public long getLastUpdate() { return lastUpdate; }
    public int getCount() { return count; }
    public int getErrorCount() { return errorCount; }
    public long getTimeout() { return timeout; }
    public long getDuration() { return duration; }
    public long getLastActive() { return lastActive; }
    public long getLastSent() { return lastSent; }
    public long getStartTime() { return startTime; }
}
