/*
 * Maps a string key to a fixed pair of minimum and maximum intervals in milliseconds, and returns
 * null for any key it does not know. forKey works in two steps: a switch on the key's hash code,
 * confirmed by equals, turns one of 56 known keys into an index from 0 to 55, then a second switch
 * groups those indices into 15 shared configurations. Nothing is cached or shared between calls,
 * and every successful call builds a new immutable instance.
 */
package com.getui.gtc.dim.cache;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

/**
 * Immutable value object; the only way to get one is forKey, since the constructor is private.
 */
public final class IntervalConfig {
    /**
     * Set from the matched group's own decoded constant, not from the argument, so it can differ
     * from the key that was looked up.
     */
    final String name;
    /**
     * Like name, this holds the group's stored key, which several different lookup keys may share.
     */
    final String key;
    public final long minIntervalMillis;
    /**
     * Always at least minIntervalMillis for configs built here: each tier pairs a smaller lower
     * bound with a larger upper bound.
     */
    public final long maxIntervalMillis;

    /**
     * Stores the values as given and checks nothing, so forKey is the only place where the min and
     * max pairs are kept consistent.
     */
    private IntervalConfig(String name, String key, long minIntervalMillis, long maxIntervalMillis) {
        this.name = name;
        this.key = key;
        this.minIntervalMillis = minIntervalMillis;
        this.maxIntervalMillis = maxIntervalMillis;
    }

    /**
     * Returns null both for an empty or null key and for a key that matches none of the 56
     * entries, so callers must check for null before reading the intervals.
     */
    public static IntervalConfig forKey(String key) {
        // TextUtils.isEmpty is true for null as well as for a zero-length string, so a null key
        // returns here instead of failing on hashCode.
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        // The keys are decoded at runtime, so they are matched by hash code and then by equality.
        int index = -1;
        // The hash code only picks a candidate case. The equals check inside each case still
        // decides the match, so another string with a colliding hash leaves index at -1 and the
        // method returns null.
        switch (key.hashCode()) {
            // Each case compares against one decoded constant. When it matches, the constant's
            // position from 0 to 55 is recorded, and break skips the remaining cases.
            case 320894021:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 0;
                break;
            case 320894022:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 1;
                break;
            case 320894982:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 2;
                break;
            case 320894983:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 3;
                break;
            case 320895943:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 4;
                break;
            case 320895944:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 5;
                break;
            case 320895945:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 6;
                break;
            case 320896904:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 7;
                break;
            case 320896905:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 8;
                break;
            case 320919007:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 9;
                break;
            case 320919008:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 10;
                break;
            case 320919009:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 11;
                break;
            case 320919011:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 12;
                break;
            case 378146557:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 13;
                break;
            case 378146558:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 14;
                break;
            case 378147518:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 15;
                break;
            case 378147519:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 16;
                break;
            case 378149440:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 17;
                break;
            case 378149441:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 18;
                break;
            case 378150401:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 19;
                break;
            case 378150402:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 20;
                break;
            case 378151362:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 21;
                break;
            case 378151363:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 22;
                break;
            case 378152323:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 23;
                break;
            case 378152324:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 24;
                break;
            case 1672919129:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 25;
                break;
            case 1672919131:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 26;
                break;
            case 1672919132:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 27;
                break;
            case 1672920090:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 28;
                break;
            case 1672920092:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 29;
                break;
            case 1672920093:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 30;
                break;
            case 1672921051:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 31;
                break;
            case 1672922012:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 32;
                break;
            case 1672923934:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 33;
                break;
            case 1672923936:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 34;
                break;
            case 1672923937:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 35;
                break;
            case 1672924895:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 36;
                break;
            case 1672925856:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 37;
                break;
            case 1674766171:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 38;
                break;
            case 1674766172:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 39;
                break;
            case 1674767132:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 40;
                break;
            case 1674767133:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 41;
                break;
            case 1674768093:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 42;
                break;
            case 1674768094:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 43;
                break;
            case 1674769054:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 44;
                break;
            case 1674769055:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 45;
                break;
            case 1674770015:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 46;
                break;
            case 1674770016:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 47;
                break;
            case 1674770976:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 48;
                break;
            case 1674770977:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 49;
                break;
            case 1674771937:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 50;
                break;
            case 1674771938:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 51;
                break;
            case 1674772898:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 52;
                break;
            case 1674772899:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 53;
                break;
            case 1674773859:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 54;
                break;
            case 1674773860:
                if (key.equals(XorStringCodec._se_v1("").intern())) index = 55;
                break;
            // A hash that is not listed leaves index at -1, which falls through to the null return
            // of the second switch.
            default:
                break;
        }
        // Indices are grouped through fall-through case labels, so several lookup keys return the
        // same tier. All 56 indices from 0 to 55 appear in some group, so the default is reached
        // only when index is still -1.
        switch (index) {
            // The first seven groups, up to index 7's group, all use the short tier: 5 * 1000 =
            // 5,000 ms (5 seconds) minimum and 30 * 60 * 1000 = 1,800,000 ms (30 minutes) maximum.
            case 0:
            case 1:
            case 15:
            case 16:
                // Each return decodes its own name and key constants, so the returned config
                // identifies its group rather than echoing the argument.
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 5 * 1000L, 30 * 60 * 1000L);
            case 2:
            case 42:
            case 43:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 5 * 1000L, 30 * 60 * 1000L);
            case 3:
            case 40:
            case 41:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 5 * 1000L, 30 * 60 * 1000L);
            case 4:
            case 19:
            case 20:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 5 * 1000L, 30 * 60 * 1000L);
            case 5:
            case 17:
            case 18:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 5 * 1000L, 30 * 60 * 1000L);
            case 6:
            case 21:
            case 22:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 5 * 1000L, 30 * 60 * 1000L);
            case 7:
            case 8:
            case 13:
            case 14:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 5 * 1000L, 30 * 60 * 1000L);
            // Indices 9 to 12 together with 38 and 39 form the only middle tier: 6 * 60 * 60 *
            // 1000 = 21,600,000 ms (6 hours) minimum and 24 * 60 * 60 * 1000 = 86,400,000 ms (1
            // day) maximum.
            case 9:
            case 10:
            case 11:
            case 12:
            case 38:
            case 39:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 6 * 60 * 60 * 1000L, 24 * 60 * 60 * 1000L);
            // This group and the six that follow use the long tier: 86,400,000 ms (1 day) minimum
            // and 7 * 24 * 60 * 60 * 1000 = 604,800,000 ms (7 days) maximum. The long suffix keeps
            // the product in long arithmetic.
            case 23:
            case 24:
            case 36:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 24 * 60 * 60 * 1000L, 7 * 24 * 60 * 60 * 1000L);
            // The intervals here are the same as in the neighbouring long-tier groups, and only
            // the decoded name and key differ. Moving an index to another case list changes which
            // name and key a lookup returns, even where the interval numbers stay the same.
            case 25:
            case 26:
            case 27:
            case 44:
            case 45:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 24 * 60 * 60 * 1000L, 7 * 24 * 60 * 60 * 1000L);
            case 28:
            case 29:
            case 30:
            case 46:
            case 47:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 24 * 60 * 60 * 1000L, 7 * 24 * 60 * 60 * 1000L);
            case 31:
            case 48:
            case 49:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 24 * 60 * 60 * 1000L, 7 * 24 * 60 * 60 * 1000L);
            case 32:
            case 52:
            case 53:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 24 * 60 * 60 * 1000L, 7 * 24 * 60 * 60 * 1000L);
            case 33:
            case 34:
            case 35:
            case 50:
            case 51:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 24 * 60 * 60 * 1000L, 7 * 24 * 60 * 60 * 1000L);
            case 37:
            case 54:
            case 55:
                return new IntervalConfig(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), 24 * 60 * 60 * 1000L, 7 * 24 * 60 * 60 * 1000L);
            // Reached only with index -1, meaning an unknown key or a hash collision that failed
            // the equals check.
            default:
                return null;
        }
    }
}
