package cn.jiguang.commons.config;

import org.json.JSONObject;

/**
 * A job run at most once in its configured time (FrequencyLimiter.checkTimeLimit on its key);
 * the time of its last run is kept in the settings under its key.
 */
public abstract class DelayedTask {
    private static final String TIME_PREFIX = "dt_";

    public abstract String getKey();

    public abstract void onFinished(boolean flag);

    public void onFinishedWithData(boolean flag, JSONObject data) {
        onFinished(flag);
    }

    /** Runs the job on the pool when its time limit lets it; returns whether it was started. */
    public final boolean start(boolean flag, JSONObject data) {
        if (!FrequencyLimiter.getInstance().checkTimeLimit(getKey(), System.currentTimeMillis())) {
            return false;
        }
        return ThreadPoolManager.getInstance().execute(new CallbackTask(this, getKey(), data, flag));
    }

    public static long readTimestamp(String key) {
        return PrefsStore.getInstance().getLong(TIME_PREFIX + key, 0L);
    }

    public static void recordTimestamp(String key) {
        PrefsStore.getInstance().putLong2(TIME_PREFIX + key, System.currentTimeMillis());
    }
}
