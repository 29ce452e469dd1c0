/*
 * Switches and timings for reporting, with most switches defaulting to on and forceFlag,
 * strictMode and silentMode defaulting to off. Lists and the profiles map stay null until a caller
 * assigns them. toString prints the settings in field order, except idleMs, sleepMs and refreshMs.
 */
package cn.jiguang.config2;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.List;
import java.util.Map;

/**
 * 上报开关配置
 */
public class ReportConfig {

    public boolean cacheEnabled    = true;
    public boolean logEnabled      = true;
    public boolean uploadEnabled   = true;
    public boolean debugEnabled    = true;
    public boolean forceFlag       = false;

    public int retryCount          = 5;
    /**
     * 30 * 60 * 1000L is 1,800,000 ms, or 30 minutes; the L makes the last multiplication run in
     * long arithmetic.
     */
    public long intervalMs         = 30 * 60 * 1000L;

    public boolean keepAlive       = true;
    public boolean wifiOnly        = true;
    public int level               = 0;

    /**
     * The profiles map starts null; toString then prints "null" instead of the map's entries.
     */
    public Map<String, EventDetail> profiles;

    /**
     * Both timeoutMs and maxAgeMs are 60 * 60 * 1000L, which is 3,600,000 ms, or one hour.
     */
    public long timeoutMs          = 60 * 60 * 1000L;
    public long maxAgeMs           = 60 * 60 * 1000L; // 1 小时

    /**
     * The starting token is the interned result of XorStringCodec.xorTransform, not a literal.
     */
    public String token            = XorStringCodec.xorTransform("").intern();

    public List<String> whitelist;
    public List<String> blacklist;
    /**
     * Here 1,800,000 ms is 30 minutes, the same length as intervalMs.
     */
    public long shortIntervalMs    = 1800000L;
    public long longIntervalMs     = 1800000L;
    /**
     * 7,200,000 ms is two hours.
     */
    public long expireMs           = 7200000L;
    public long idleMs             = 1800000L;
    public long sleepMs            = 1800000L;
    public long refreshMs          = 21600000L; // 6 小时
    public boolean strictMode      = false;
    public boolean silentMode      = false;
    public int mode                = 0;

    public List<String> tags;

    @Override
    public String toString() {
        // Each value follows its own transformed label, and the output ends with '}'.
        return new StringBuilder()
                .append(XorStringCodec.xorTransform("").intern()).append(cacheEnabled)
                .append(XorStringCodec.xorTransform("").intern()).append(logEnabled)
                .append(XorStringCodec.xorTransform("").intern()).append(uploadEnabled)
                .append(XorStringCodec.xorTransform("").intern()).append(debugEnabled)
                .append(XorStringCodec.xorTransform("").intern()).append(forceFlag)
                .append(XorStringCodec.xorTransform("").intern()).append(retryCount)
                .append(XorStringCodec.xorTransform("").intern()).append(intervalMs)
                .append(XorStringCodec.xorTransform("").intern()).append(keepAlive)
                .append(XorStringCodec.xorTransform("").intern()).append(wifiOnly)
                .append(XorStringCodec.xorTransform("").intern()).append(level)
                .append(XorStringCodec.xorTransform("").intern()).append(profiles)
                .append(XorStringCodec.xorTransform("").intern()).append(timeoutMs)
                .append(XorStringCodec.xorTransform("").intern()).append(maxAgeMs)
                .append(XorStringCodec.xorTransform("").intern()).append(token)
                .append(XorStringCodec.xorTransform("").intern()).append(whitelist)
                .append(XorStringCodec.xorTransform("").intern()).append(blacklist)
                .append(XorStringCodec.xorTransform("").intern()).append(shortIntervalMs)
                .append(XorStringCodec.xorTransform("").intern()).append(longIntervalMs)
                .append(XorStringCodec.xorTransform("").intern()).append(expireMs)
                .append(XorStringCodec.xorTransform("").intern()).append(strictMode)
                .append(XorStringCodec.xorTransform("").intern()).append(silentMode)
                .append(XorStringCodec.xorTransform("").intern()).append(mode)
                .append(XorStringCodec.xorTransform("").intern()).append(tags)
                .append('}')
                .toString();
    }
}
