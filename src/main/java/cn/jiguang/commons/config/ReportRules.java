/*
 * Decides, for each numeric report rule, whether it is enabled, from the ids that rule depends on,
 * the class flags held by the shared FeatureRegistry, and that registry's pending and enabled id
 * sets. The singleton constructor registers the rule tables, restores both id sets from PrefsStore
 * as JSON arrays, and builds the first enabled map. Later, handleBundle moves ids between the
 * sets, rebuilds the map and writes both sets back. The map is swapped in whole through a volatile
 * field, so isEnabled reads it without locking, and a rule missing from it counts as enabled.
 */
package cn.jiguang.commons.config;

import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 规则开关表：按各规则依赖的 ID 集合计算规则是否启用。
 */
public final class ReportRules {

    /**
     * Rule id to the ids it depends on; ids from 1000 to 3999 fall by thousand into three segments
     * that checkRule matches against the three class flags.
     */
    private final java.util.HashMap<Integer, java.util.HashSet<Integer>> primaryIds;
    /**
     * Rule id to its parent rules; such a rule is enabled only if at least one parent came out
     * enabled in the map being built.
     */
    private final java.util.HashMap<Integer, java.util.HashSet<Integer>> secondaryIds;
    /**
     * Replaced by refreshEnabled with a fully built map rather than edited in place; volatile so
     * isEnabled sees the newest complete map.
     */
    private volatile java.util.HashMap<Integer, Boolean> enabledMap;

    private ReportRules() {
        final String TAG = XorStringCodec._se_v1("").intern();
        primaryIds = new java.util.HashMap<Integer, java.util.HashSet<Integer>>();
        secondaryIds = new java.util.HashMap<Integer, java.util.HashSet<Integer>>();
        enabledMap = new java.util.HashMap<Integer, Boolean>();

        // Each call maps a rule to its dependency ids; registering the same rule again replaces
        // the earlier set.
        putPrimaryRule(1502, 2000, 3000, 1000);
        putPrimaryRule(1100, 2001, 3001, 1001);
        putPrimaryRule(1101, 2001, 3001, 1001);
        putPrimaryRule(1104, 2001, 3001, 1001);
        putPrimaryRule(1112, 2001, 3001, 1001);
        putPrimaryRule(1102, 2001, 3001, 1001);
        putPrimaryRule(1110, 2001, 3001, 1001);
        putPrimaryRule(1108, 2001, 3001, 1001);
        putPrimaryRule(1109, 2001, 3001, 1001);
        putPrimaryRule(1013, 3003);
        putPrimaryRule(1014, 3004);
        putPrimaryRule(1015, 3007);
        putPrimaryRule(1011, 3008);
        putPrimaryRule(1017, 3005, 2006);
        putPrimaryRule(1009, 2005, 3006);
        putPrimaryRule(1010, 2009, 3009, 1005);
        putPrimaryRule(1505, 2003, 3010, 1012);
        putPrimaryRule(1608, 1006, 2010, 3011);
        putPrimaryRule(1601, 2004, 3012, 1007);
        putPrimaryRule(1501, 1008, 2011, 3013);
        putPrimaryRule(2004, 2007, 3014, 1003);
        putPrimaryRule(1012, 2008, 3015);
        putPrimaryRule(2005, 3016, 1010, 2012);
        putPrimaryRule(2201, 3017, 2013);
        putPrimaryRule(2400, 1014);

        // Both grouped rules hang on 1608 and 1601, whose results refreshEnabled computes in its
        // first loop.
        putSecondaryRule(1610, 1608, 1601);
        putSecondaryRule(1611, 1608, 1601);

        try {
            PrefsStore prefs = PrefsStore.getInstance();
            FeatureRegistry fr = IdStoreHolder.INSTANCE;
            // Class detection runs here, before refreshEnabled reads the registry's class flags.
            fr.detectPrimaryClass();
            String pendingJson = prefs.getString(XorStringCodec._se_v1("").intern(), "");
            String enabledJson = prefs.getString(XorStringCodec._se_v1("").intern(), "");

            if (!android.text.TextUtils.isEmpty(pendingJson) || !android.text.TextUtils.isEmpty(enabledJson)) {
                // The enabled pass runs last and calls removePendingId for each of its ids, so it
                // decides the outcome for an id listed in both stored arrays.
                if (!pendingJson.isEmpty()) {
                    try {
                        JSONArray arr = new JSONArray(pendingJson);
                        for (int i = 0; i < arr.length(); i++) {
                            int id = arr.getInt(i);
                            fr.removeEnabledId(id);
                            fr.addPendingId(id);
                        }
                    } catch (JSONException e) {
                        Logger3.e(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
                    }
                }
                if (!enabledJson.isEmpty()) {
                    try {
                        JSONArray arr = new JSONArray(enabledJson);
                        for (int i = 0; i < arr.length(); i++) {
                            int id = arr.getInt(i);
                            fr.removePendingId(id);
                            fr.addEnabledId(id);
                        }
                    } catch (JSONException e) {
                        Logger3.e(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
                    }
                }
                Logger3.log(TAG, XorStringCodec._se_v1("").intern() + fr.getPendingIds().size() + XorStringCodec._se_v1("").intern() + fr.getEnabledIds().size());
            } else {
                Logger3.log(TAG, XorStringCodec._se_v1("").intern());
            }
            // Runs even when neither array was stored; if anything in this block throws first,
            // enabledMap stays the empty map from above, where every rule reads as enabled.
            refreshEnabled();
        } catch (Throwable e) {
            Logger3.e(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    // 供 RulesHolder 创建单例
    ReportRules(byte marker) {
        // The marker is ignored; delegating keeps a single initialization path.
        this();
    }

    public static ReportRules getInstance() {
        return RulesHolder.INSTANCE;
    }

    private static String toJsonArray(java.util.HashSet<Integer> ids) {
        // Null or empty sets map to a fixed codec string instead of a built array.
        if (ids == null || ids.isEmpty()) return XorStringCodec._se_v1("").intern();
        try {
            JSONArray arr = new JSONArray();
            for (Integer id : ids) arr.put(id);
            return arr.toString();
        } catch (Throwable e) {
            Logger3.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
            return XorStringCodec._se_v1("").intern();
        }
    }

    private void putPrimaryRule(int rule, int... ids) {
        java.util.HashSet<Integer> set = new java.util.HashSet<Integer>();
        for (int id : ids) set.add(id);
        primaryIds.put(rule, set);
    }

    /**
     * A rule with no ids is enabled; otherwise it is enabled when one of its ids is in enabledIds,
     * when no segment it touches has its class flag set, or, for one- or two-segment rules, when
     * the flag of a segment it does not touch is set. Example: 1013 with {3003} passes if
     * hasPrimary or hasSecondary is set, and with only hasTertiary it fails unless 3003 is
     * enabled.
     */
    private static boolean checkRule(int ruleId, java.util.HashSet<Integer> ids, java.util.HashSet<Integer> enabledIds, boolean hasPrimary, boolean hasSecondary, boolean hasTertiary) {
        if (ids == null || ids.isEmpty()) return true;

        boolean hasP1 = false, hasP2 = false, hasP3 = false, hasSelf = false;
        for (int id : ids) {
            if (id >= 1000 && id <= 1999) hasP1 = true;
            else if (id >= 2000 && id <= 2999) hasP2 = true;
            else if (id >= 3000 && id <= 3999) hasP3 = true;

            // Ids outside 1000–3999 count toward no segment but can still enable the rule through
            // enabledIds.
            if (enabledIds.contains(id)) hasSelf = true;
        }

        // A deny means a touched segment has its own class flag set.
        boolean hasAnyDeny = (hasP1 && hasPrimary) || (hasP2 && hasSecondary) || (hasP3 && hasTertiary);
        // 命中的 ID 段数（1xxx / 2xxx / 3xxx）
        int independent = (hasP1 ? 1 : 0) + (hasP2 ? 1 : 0) + (hasP3 ? 1 : 0);

        // Rule 2400 gets no cross-segment pass: with {1014} it is disabled only when hasPrimary is
        // set and 1014 is not enabled.
        if (ruleId == 2400) {
            return !hasAnyDeny || hasSelf;
        } else if (independent == 1) {
            // 只命中一个 ID 段时，其余任一段的开关打开即放行
            if (hasP3 && (hasPrimary || hasSecondary)) return true;
            if (hasP2 && (hasPrimary || hasTertiary)) return true;
            if (hasP1 && (hasSecondary || hasTertiary)) return true;
            if (hasSelf) return true;
        } else if (independent == 2) {
            // With two segments, the flag of the one untouched segment lets the rule through; for
            // example, 1017 with {3005, 2006} passes when hasPrimary is set.
            if (hasP2 && hasP3 && hasPrimary) return true;
            if (hasP1 && hasP3 && hasSecondary) return true;
            if (hasP1 && hasP2 && hasTertiary) return true;
            if (hasSelf) return true;
        }
        // Rules touching all three segments, such as 1502 with {2000, 3000, 1000}, come straight
        // here and pass only through an enabled id or the absence of any deny.
        if (hasSelf) return true;

        if (!hasAnyDeny) return true;

        Logger3.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + ruleId
                + XorStringCodec._se_v1("").intern() + independent
                + XorStringCodec._se_v1("").intern() + hasP1
                + XorStringCodec._se_v1("").intern() + hasP2
                + XorStringCodec._se_v1("").intern() + hasP3
                + XorStringCodec._se_v1("").intern() + hasPrimary
                + XorStringCodec._se_v1("").intern() + hasSecondary
                + XorStringCodec._se_v1("").intern() + hasTertiary);
        return false;
    }

    private void refreshEnabled() {
        FeatureRegistry fr = IdStoreHolder.INSTANCE;
        // Copied so every check in this rebuild sees the same enabled set.
        java.util.HashSet<Integer> enabled = new java.util.HashSet<Integer>(fr.getEnabledIds());
        boolean hasP = fr.hasPrimaryClass;
        boolean hasS = fr.hasSecondaryClass;
        boolean hasT = fr.hasTertiaryClass;
        java.util.HashMap<Integer, Boolean> map = new java.util.HashMap<Integer, Boolean>(primaryIds.size());

        for (java.util.Map.Entry<Integer, java.util.HashSet<Integer>> entry : primaryIds.entrySet()) {
            int rule = entry.getKey();
            // Grouped rules are skipped here and decided in the second loop, which reads this
            // loop's results.
            if (!secondaryIds.containsKey(rule)) {
                try {
                    map.put(rule, checkRule(rule, entry.getValue(), enabled, hasP, hasS, hasT));
                } catch (Throwable e) {
                    Logger3.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + rule);
                    // A check that throws leaves the rule enabled.
                    map.put(rule, Boolean.TRUE);
                }
            }
        }

        for (java.util.Map.Entry<Integer, java.util.HashSet<Integer>> entry : secondaryIds.entrySet()) {
            int rule = entry.getKey();
            boolean groupEnabled = false;
            for (int pid : entry.getValue()) {
                // A parent with no entry in the map does not count toward enabling the group.
                Boolean b = map.get(pid);
                if (b != null && b) {
                    groupEnabled = true;
                    break;
                }
            }
            if (!groupEnabled) {
                map.put(rule, Boolean.FALSE);
                Logger3.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + rule);
            } else {
                // 1610 and 1611 have no dependency set, so when a parent is enabled they get no
                // entry and isEnabled treats them as enabled.
                java.util.HashSet<Integer> pids = primaryIds.get(rule);
                if (pids != null) {
                    try {
                        map.put(rule, checkRule(rule, pids, enabled, hasP, hasS, hasT));
                    } catch (Throwable e) {
                        Logger3.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + rule);
                        map.put(rule, Boolean.TRUE);
                    }
                }
            }
        }

        // Published only after both loops finish, so readers never see a half-built map.
        enabledMap = map;
        Logger3.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + map.size());
    }

    private void putSecondaryRule(int rule, int... ids) {
        java.util.HashSet<Integer> set = new java.util.HashSet<Integer>();
        // Only the first two ids are taken; passing fewer than two throws
        // ArrayIndexOutOfBoundsException.
        for (int i = 0, len = ids.length; i < 2; i++) set.add(ids[i]);
        secondaryIds.put(rule, set);
    }

    /**
     * 根据 Bundle 中的两组 ID 更新登记，有变化时重算开关表并持久化。
     */
    public final void handleBundle(Bundle bundle) {
        boolean configUpdated = false;
        try {
            if (bundle == null || bundle.size() == 0) {
                Logger3.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                return;
            }

            if (bundle.containsKey(XorStringCodec._se_v1("").intern())
                    || bundle.containsKey(XorStringCodec._se_v1("").intern())) {
                // Both lists default to empty when absent; a value that is not an ArrayList throws
                // here, is caught below, and leaves nothing changed.
                java.util.ArrayList<Integer> pendingList = (java.util.ArrayList<Integer>) bundle.getSerializable(XorStringCodec._se_v1("").intern());
                if (pendingList == null) pendingList = new java.util.ArrayList<Integer>();
                java.util.ArrayList<Integer> enabledList = (java.util.ArrayList<Integer>) bundle.getSerializable(XorStringCodec._se_v1("").intern());
                if (enabledList == null) enabledList = new java.util.ArrayList<Integer>();
                Logger3.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + pendingList.size() + XorStringCodec._se_v1("").intern() + enabledList.size());

                // Locking on the instance serializes concurrent bundles, so id moves and the
                // rebuild see one consistent state.
                synchronized (ReportRules.this) {
                    FeatureRegistry fr = IdStoreHolder.INSTANCE;
                    boolean changed = false;
                    if (!pendingList.isEmpty()) {
                        for (int id : pendingList) {
                            // Ids the registry does not support are ignored.
                            if (fr.isSupported(id)) {
                                boolean a = fr.removeEnabledId(id);
                                boolean b = fr.addPendingId(id);
                                // changed is set only when a move altered a set, so a bundle
                                // repeating the current state neither rebuilds the map nor
                                // persists.
                                if (a || b) changed = true;
                            }
                        }
                    }
                    if (!enabledList.isEmpty()) {
                        for (int id : enabledList) {
                            if (fr.isSupported(id)) {
                                boolean a = fr.removePendingId(id);
                                boolean b = fr.addEnabledId(id);
                                if (a || b) changed = true;
                            }
                        }
                    }
                    configUpdated = changed;
                    if (configUpdated) refreshEnabled();
                }
            }
        } catch (Throwable e) {
            Logger3.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
        }

        // Persisting runs outside the lock and only after a change, writing the registry's sets as
        // they stand after the update.
        if (configUpdated) {
            try {
                PrefsStore prefs = PrefsStore.getInstance();
                java.util.HashSet<Integer> p = IdStoreHolder.INSTANCE.getPendingIds();
                java.util.HashSet<Integer> e = IdStoreHolder.INSTANCE.getEnabledIds();
                prefs.putString2(XorStringCodec._se_v1("").intern(), toJsonArray(p));
                prefs.putString2(XorStringCodec._se_v1("").intern(), toJsonArray(e));
                Logger3.log(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + p.size() + XorStringCodec._se_v1("").intern() + e.size());
            } catch (Throwable e) {
                Logger3.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
            }
        }
    }

    /**
     * Rules absent from the map, including unknown ids, count as enabled.
     */
    public final boolean isEnabled(int ruleId) {
        Boolean e = enabledMap.get(ruleId);
        return e == null || e;
    }
}
