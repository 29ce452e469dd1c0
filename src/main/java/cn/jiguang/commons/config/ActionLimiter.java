/*
 * Decides whether certain numbered actions may run, using a per-action rule read from a JSON
 * config and counters kept in PrefsStore. allow filters by action code, parseRule and createRule
 * turn the config into a LimitRule that isValid checks, and tryAcquire applies it. Two conditions
 * must hold: a global counter raised by increaseCount must reach the rule's minimum, and the
 * grants inside the current hour slot must stay under the rule's maximum. The public methods are
 * synchronized on the single shared instance, so the stored counters are read and written under
 * one lock.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

public final class ActionLimiter {
    // allowed periods: hour slots that divide a day evenly
    private static final int[] codes = {1, 2, 3, 4, 6, 8, 12, 24};

    /**
     * Slot boundaries are computed in this fixed zone rather than the device default, so an
     * instant maps to the same slot whatever zone the device uses.
     */
    private static final TimeZone timeZone = TimeZone.getTimeZone(XorStringCodec._se_v1("")
            .intern());

    private ActionLimiter() {
    }

    /**
     * Package-visible constructor; the byte argument is ignored and construction goes through the
     * private constructor.
     */
    ActionLimiter(byte ignored) {
        this();
    }

    /**
     * Reads the global counter that increaseCount raises. Negative stored values are clamped to 0,
     * and any failure also yields 0, so a broken store behaves like a fresh one and blocks rules
     * with a positive minimum.
     */
    private static int getCount(String prefKey) {
        try {
            return Math.max(PrefsStore.getInstance().getInt(prefKey, 0), 0);
        } catch (Throwable th) {
            return 0;
        }
    }

    // Rounds the time down to the start of its hour slot of the given size.
    private static long alignTime(long time, int internal) {
        try {
            Calendar calendar = Calendar.getInstance(timeZone);
            calendar.setTimeInMillis(time);
            // Fields 11 to 14 are Calendar.HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND. With
            // internal 6 at 14:37, hour 14 becomes 14 - 14 % 6 = 12, giving 12:00:00.000, the key
            // for the whole 12:00 to 17:59 slot.
            int hour = calendar.get(11);
            calendar.set(11, hour - (hour % internal));
            calendar.set(12, 0);
            calendar.set(13, 0);
            calendar.set(14, 0);
            return calendar.getTimeInMillis();
        } catch (Throwable th) {
            // -1 marks failure; tryAcquire checks for it and denies.
            return -1L;
        }
    }

    /**
     * Returns the one instance held by ActionLimiterHolder; allow and increaseCount lock on it.
     */
    public static ActionLimiter getInstance() {
        return ActionLimiterHolder.INSTANCE;
    }

    /**
     * Only action codes 4, 5 and 88 are rate limited; allow lets every other code through.
     */
    private static boolean isSupported(int ac) {
        return ac == 4 || ac == 5 || ac == 88;
    }

    /**
     * 通过限制规则，尝试获取操作执行权限
     *
     * @return 是否允许执行操作
     */
    private synchronized boolean tryAcquire(LimitRule rule) {
        try {
            // The rule is checked again even though createRule already validated it, so a null or
            // invalid rule falls through to the denial below.
            if (rule != null && isValid(rule)) {
                Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(rule.action).append(XorStringCodec._se_v1("").intern())
                        .append(rule.minCount).append(XorStringCodec._se_v1("").intern())
                        .append(rule.period).append(XorStringCodec._se_v1("").intern())
                        .append(rule.maxTimes).toString());
                int count = getCount(XorStringCodec._se_v1("").intern());
                // Denies until increaseCount has been called at least minCount times in total; a
                // minCount of 0 never blocks.
                if (count < rule.minCount) {
                    Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                            .append(rule.action).append(XorStringCodec._se_v1("").intern())
                            .append(count).append(XorStringCodec._se_v1("").intern())
                            .append(rule.minCount).toString());
                    return false;
                }
                long alignTime = alignTime(System.currentTimeMillis(), rule.period);
                if (alignTime == -1) {
                    Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                            .append(rule.action).append(XorStringCodec._se_v1("").intern()).toString());
                    return false;
                }
                PrefsStore prefsStore = PrefsStore.getInstance();
                // The slot start and the counter are stored under keys that end in the action
                // code, so each action has its own window.
                String prefKeyPre = new StringBuilder(XorStringCodec._se_v1("")
                        .intern()).append(rule.action).toString();
                String prefKeyCount = new StringBuilder(XorStringCodec._se_v1("")
                        .intern()).append(rule.action).toString();
                int currentCount = 0;
                long lastTime = prefsStore.getLong(prefKeyPre, -1L);
                // The counter carries over only while the stored slot is the current one; a new
                // slot, or no stored slot (-1), restarts at 0. With period 6 and maxTimes 3, calls
                // at 12:10, 13:00 and 17:30 are granted with counts 1, 2 and 3. A call at 17:50 is
                // denied, and one at 18:05 sees a new slot and is granted with count 1.
                if (lastTime == alignTime) {
                    currentCount = Math.max(prefsStore.getInt(prefKeyCount, 0), 0);
                }
                if (currentCount >= rule.maxTimes) {
                    Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                            .append(rule.action).append(XorStringCodec._se_v1("").intern())
                            .append(alignTime).append(XorStringCodec._se_v1("").intern())
                            .append(currentCount).append(XorStringCodec._se_v1("").intern())
                            .append(rule.maxTimes).toString());
                    return false;
                }
                int currentCount2 = currentCount + 1;
                // Only granted calls write back; denials leave the stored slot and counter
                // untouched.
                prefsStore.putLong2(prefKeyPre, alignTime);
                prefsStore.putInt2(prefKeyCount, currentCount2);
                Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(rule.action).append(XorStringCodec._se_v1("").intern())
                        .append(alignTime).append(XorStringCodec._se_v1("").intern())
                        .append(currentCount2).append(XorStringCodec._se_v1("").intern())
                        .append(rule.maxTimes).toString());
                return true;
            }
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return false;
        } catch (Throwable th) {
            // Any exception denies the action.
            return false;
        }
    }

    /**
     * Returns null, after logging, when config is null, when its integer under the first key is
     * missing (read as -1) or differs from ac, or when the nested rule object is absent. Otherwise
     * it hands that nested object to createRule.
     */
    private LimitRule parseRule(int ac, JSONObject rule) {
        String logTag = XorStringCodec._se_v1("").intern();
        String msgNotFound = XorStringCodec._se_v1("").intern();
        String msgJson = XorStringCodec._se_v1("").intern();
        try {
            if (rule == null) {
                Logger3.logDebug(msgJson, new StringBuilder(msgNotFound)
                        .append(ac).append(XorStringCodec._se_v1("").intern()).toString());
                return null;
            } else if (rule.optInt(logTag, -1) != ac) {
                Logger3.logDebug(msgJson, new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(ac).append(XorStringCodec._se_v1("").intern())
                        .append(rule.optInt(logTag, -1)).toString());
                return null;
            } else {
                JSONObject rules = rule.optJSONObject(XorStringCodec._se_v1("")
                        .intern());
                if (rules == null) {
                    Logger3.logDebug(msgJson, new StringBuilder(msgNotFound)
                            .append(ac).append(XorStringCodec._se_v1("").intern()).toString());
                    return null;
                }
                return createRule(ac, rules);
            }
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * Linear search of codes; a period not in that list makes isValid reject the rule.
     */
    private static boolean isAllowed(int ct) {
        try {
            for (int i : codes) {
                if (i == ct) {
                    return true;
                }
            }
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * A rule is valid only when its action is supported, minCount is not negative, period is one
     * of codes and maxTimes is at least 1.
     */
    private static boolean isValid(LimitRule rule) {
        try {
            return (rule == null || !isSupported(rule.action) || rule.minCount < 0 || !isAllowed(rule.period) || rule.maxTimes <= 0) ? false : true;
        } catch (Throwable th) {
            return false;
        }
    }

    /**
     * A field missing from json reads as -1, and -1 fails isValid in any of the three fields, so
     * incomplete rules are logged and dropped as null.
     */
    private static LimitRule createRule(int ac, JSONObject json) {
        try {
            int period = json.optInt(XorStringCodec._se_v1("")
                    .intern(), -1);
            int times = json.optInt(XorStringCodec._se_v1("").intern(), -1);
            int ct = json.optInt(XorStringCodec._se_v1("")
                    .intern(), -1);
            LimitRule rule = new LimitRule(ac, period, times, ct);
            if (isValid(rule)) {
                return rule;
            }
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(ac).append(XorStringCodec._se_v1("").intern())
                    .append(period).append(XorStringCodec._se_v1("").intern())
                    .append(times).append(XorStringCodec._se_v1("").intern())
                    .append(ct).toString());
            return null;
        } catch (Throwable th) {
            return null;
        }
    }

    /**
     * 是否允许执行指定操作
     *
     * @param ac     指定操作
     * @param config 限制规则
     * @return 是否允许执行操作
     */
    public final synchronized boolean allow(int ac, JSONObject config) {
        try {
            // Unsupported codes are not limited and return true without reading config.
            if (!isSupported(ac)) {
                return true;
            }
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("")
                    .intern()).append(ac)
                    .toString());
            LimitRule rule = parseRule(ac, config);
            // A supported action whose rule is missing or invalid is denied, as it is on any
            // exception.
            if (rule != null) {
                return tryAcquire(rule);
            }
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("")
                    .intern()).append(ac)
                    .append(XorStringCodec._se_v1("").intern()).toString());
            return false;
        } catch (Throwable th) {
            return false;
        }
    }

    public final synchronized void increaseCount() {
        try {
            int count = getCount(XorStringCodec._se_v1("").intern());
            // Stops at Integer.MAX_VALUE so count + 1 cannot overflow to a negative value, which
            // getCount would then clamp to 0.
            if (count >= Integer.MAX_VALUE) {
                Logger3.logDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return;
            }
            int maxCount = count + 1;
            // The read and the write both happen under the instance lock shared with allow, so
            // concurrent increments made through this class are not lost.
            PrefsStore.getInstance().putInt2(XorStringCodec._se_v1("")
                    .intern(), maxCount);
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("")
                    .intern()).append(maxCount)
                    .toString());
        } catch (Throwable th) {
        }
    }
}
