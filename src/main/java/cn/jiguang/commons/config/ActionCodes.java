/*
 * Builds fixed lookup tables for integer action codes once, when the class loads, and answers
 * queries against them. A sparse table maps each code to a type from 1 to 4, and the same static
 * block regroups those codes into one list per type. A name-to-code map, a single delay entry and
 * a set of extra codes complete the data. The query methods only read the tables: a type lookup
 * defaults to 0, grouping returns the per-type list, and the known-code check accepts a code from
 * either the typed table or the extra set.
 */
package cn.jiguang.commons.config;

import android.util.SparseArray;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ActionCodes {
    /**
     * Fixed-size list from Arrays.asList, so its elements can be replaced but add or remove throws
     * UnsupportedOperationException.
     */
    public static final List<Integer> defaultCodes;
    /**
     * Its only key is the same name that nameCodes maps to 1500, and its value is 30000, stored as
     * a Long.
     */
    public static final Map<String, Long> delays;
    /**
     * Holds codes that count as known even without a type: every nameCodes value plus four codes
     * in the 2400s, with duplicates collapsing because it is a set.
     */
    private static Set<Integer> extraCodes;
    public static final Map<String, Integer> nameCodes;
    /**
     * SparseArray keeps its keys sorted, so index order is ascending code order whatever order the
     * puts ran in.
     */
    public static final SparseArray<Integer> codeTypes;
    /**
     * Built from codeTypes in the static block and holds lists only for types 1 to 4.
     */
    private static final SparseArray<List<Integer>> codesByType;

    static {
        codeTypes = new SparseArray<>(80);
        codeTypes.put(1001, 1);
        codeTypes.put(1011, 1);
        codeTypes.put(1013, 1);
        codeTypes.put(1015, 1);
        codeTypes.put(1002, 1);
        codeTypes.put(1014, 1);
        codeTypes.put(1007, 1);
        codeTypes.put(2001, 1);
        codeTypes.put(1017, 1);
        codeTypes.put(1026, 1);
        codeTypes.put(1020, 1);
        codeTypes.put(1036, 1);
        codeTypes.put(1009, 1);
        codeTypes.put(1019, 1);
        codeTypes.put(1900, 1);
        codeTypes.put(1901, 1);
        codeTypes.put(1030, 1);
        codeTypes.put(1031, 1);
        codeTypes.put(1032, 1);
        codeTypes.put(1029, 1);
        codeTypes.put(2500, 1);
        codeTypes.put(1027, 1);
        codeTypes.put(2004, 1);
        codeTypes.put(2005, 1);
        codeTypes.put(1012, 1);
        codeTypes.put(1022, 1);
        codeTypes.put(1005, 1);
        codeTypes.put(1040, 1);
        codeTypes.put(1100, 2);
        codeTypes.put(1110, 2);
        codeTypes.put(1010, 3);
        codeTypes.put(1605, 3);
        codeTypes.put(1608, 3);
        codeTypes.put(1601, 3);
        codeTypes.put(1610, 3);
        codeTypes.put(1508, 3);
        codeTypes.put(1611, 3);
        codeTypes.put(1602, 3);
        codeTypes.put(1604, 3);
        codeTypes.put(1603, 3);
        codeTypes.put(1606, 3);
        codeTypes.put(1609, 3);
        codeTypes.put(1607, 3);
        codeTypes.put(1800, 3);
        codeTypes.put(1503, 3);
        codeTypes.put(1507, 3);
        codeTypes.put(1506, 3);
        codeTypes.put(1509, 3);
        codeTypes.put(1102, 3);
        codeTypes.put(1615, 3);
        codeTypes.put(2800, 4);
        codeTypes.put(1502, 4);
        codeTypes.put(1505, 4);
        codeTypes.put(1501, 4);
        codeTypes.put(1504, 4);
        codeTypes.put(1114, 4);
        codeTypes.put(1108, 4);
        codeTypes.put(2201, 4);
        codeTypes.put(1109, 4);
        codeTypes.put(1101, 4);
        codeTypes.put(2801, 4);
        codeTypes.put(1035, 4);
        codeTypes.put(1037, 4);
        codeTypes.put(1105, 4);
        codeTypes.put(1039, 4);
        codeTypes.put(1113, 4);
        codeTypes.put(1034, 4);
        codeTypes.put(1033, 4);
        codeTypes.put(1200, 4);
        codeTypes.put(1038, 4);
        codeTypes.put(1612, 4);
        codeTypes.put(1614, 4);
        codeTypes.put(1613, 4);
        codeTypes.put(2100, 4);
        codeTypes.put(2300, 4);
        codeTypes.put(3100, 4);
        codeTypes.put(3101, 4);
        // Group the codes by their type
        codesByType = new SparseArray<>(4);
        // Each type used in codeTypes needs a list here. A put with a type outside 1 to 4 would
        // make the get in the loop return null, and the cast call would then fail with a
        // NullPointerException during class initialization. The capacities are only size hints.
        codesByType.put(1, new ArrayList(30));
        codesByType.put(2, new ArrayList(5));
        codesByType.put(3, new ArrayList(25));
        codesByType.put(4, new ArrayList(30));
        // Walks the keys in ascending order, so each per-type list comes out sorted; for example,
        // type 2 becomes [1100, 1110].
        for (int i = 0; i < codeTypes.size(); i++) {
            int actionId = codeTypes.keyAt(i);
            ((List) codesByType.get(((Integer) codeTypes.valueAt(i)).intValue())).add(Integer.valueOf(actionId));
        }
        // If two names are equal, the later put replaces the earlier code.
        nameCodes = new HashMap();
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1100));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1110));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1103));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1101));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1102));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1106));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1104));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1112));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(3000));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1600));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(2700));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1500));
        // Kept in a local so the same key can be reused for the delay entry below.
        String delayedName = XorStringCodec._se_v1("").intern();
        nameCodes.put(delayedName, Integer.valueOf(1500));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1000));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1200));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1008));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(2800));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(2900));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(1300));
        nameCodes.put(XorStringCodec._se_v1("").intern(), Integer.valueOf(2400));
        delays = new HashMap();
        delays.put(delayedName, Long.valueOf(30000));
        defaultCodes = Arrays.asList(new Integer[]{Integer.valueOf(1100), Integer.valueOf(1101), Integer.valueOf(1102), Integer.valueOf(1104), Integer.valueOf(1112)});
        // Filled only after nameCodes is complete, so every name-mapped code is included. For
        // example, 2403 is added only here, so isKnownCode(2403) is true while getCodeType(2403)
        // is 0.
        extraCodes = new HashSet(20);
        extraCodes.addAll(nameCodes.values());
        extraCodes.add(Integer.valueOf(2403));
        extraCodes.add(Integer.valueOf(2404));
        extraCodes.add(Integer.valueOf(2401));
        extraCodes.add(Integer.valueOf(2402));
    }

    /**
     * Gives 0 for any code missing from the typed table, including codes held only in extraCodes;
     * for example, 1100 gives 2 and 2401 gives 0.
     */
    public static int getCodeType(int code) {
        return ((Integer) codeTypes.get(code, Integer.valueOf(0))).intValue();
    }

    /**
     * For types 1 to 4, returns the shared list built at load time, so a caller that modifies it
     * changes what later calls see. Any other type gets a new empty list on each call.
     */
    public static List<Integer> getCodesByType(int type) {
        List<Integer> codes = (List) codesByType.get(type);
        return codes != null ? codes : new ArrayList();
    }

    /**
     * Checks the typed table first and falls back to the extra set.
     */
    public static boolean isKnownCode(int actionId) {
        return codeTypes.indexOfKey(actionId) >= 0 || extraCodes.contains(Integer.valueOf(actionId));
    }

    /**
     * Counts only typed codes, so the result can be smaller than the number of codes isKnownCode
     * accepts.
     */
    public static int codeCount() {
        return codeTypes.size();
    }
}
