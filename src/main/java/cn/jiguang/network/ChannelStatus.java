/*
 * Keeps one process-wide instance that records an integer status per network key in memory, and
 * also persists it under a secondary identifier when the current network type needs one. A static
 * log level between 0 and 3 is shared by all callers and decides what resolveLevel returns.
 */
package cn.jiguang.network;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.cache2.PrefsStore;
import cn.jiguang.cache2.Setting;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.NetworkUtils;

import java.util.HashMap;
import java.util.Map;

public class ChannelStatus {
    private static int logLevel;
    private final Map<String, Integer> statusMap = new HashMap<>();

    private ChannelStatus() {
    }

    public static ChannelStatus getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Values outside 0..3 are ignored, so the previous level stays in force.
     */
    public static void setLogLevel(int level) {
        if (level <= 3 && level >= 0) {
            logLevel = level;
        }
    }

    public void saveStatus(Context context, int status) {
        String key = NetworkUtils.getNetworkName(context);
        boolean needSave = false;
        String prefix = "";
        // for this network type the status is only kept when an identifier is available
        if (XorStringCodec._se_v1("").intern().equals(key)) {
            prefix = AppUtils.getInstance().getSecondaryIdentifier(context, false);
            if (!TextUtils.isEmpty(prefix)) {
                needSave = true;
            }
        } else {
            needSave = true;
        }
        if (needSave) {
            // The map key is the network name plus the suffix, so each identifier keeps its own
            // entry.
            statusMap.put(key + prefix, status);
        }
        // Only the matched branch can make the suffix non-empty, so other network types never
        // reach persistent storage.
        if (!TextUtils.isEmpty(prefix)) {
            PrefsStore.put(context,
                    Setting.intFromKey(prefix).setValue(status)
            );
        }
    }

    /**
     * A log level of 1 or 2 always wins; otherwise a requested 1 or 2 is returned; anything else
     * gets the log level (logLevel 0 with level 2 gives 2, and logLevel 3 with level 5 gives 3).
     */
    public int resolveLevel(int level) {
        if (logLevel == 2 || logLevel == 1) {
            return logLevel;
        } else {
            if (level != 1) {
                if (level == 2) {
                    return 2;
                }
            } else {
                return 1;
            }
        }
        return logLevel;
    }

    private static final class InstanceHolder {
        private static final ChannelStatus instance = new ChannelStatus();
    }
}
