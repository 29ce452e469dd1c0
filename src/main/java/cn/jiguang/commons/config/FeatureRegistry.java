/*
 * Checks whether three optional classes can be loaded and maps fixed integer IDs to the matching
 * result. It also keeps two locked ID sets, enabled and pending, that callers add to and remove
 * from. The private constructor runs the detection methods, logs their flags and fills supportMap.
 * isSupported reads that map, and resetEnabledIds rebuilds the enabled set from it. Bits in
 * checkState record which lookups have already run, so later detection calls return the stored
 * flag.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.Hd0037a65;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public final class FeatureRegistry {
    // 三个功能的检查状态记录，用于避免重复检查类路径
    private final AtomicInteger checkState = new AtomicInteger(0);

    // 是否包含主功能类
    public boolean hasPrimaryClass;

    // 是否包含副功能类
    public boolean hasSecondaryClass;

    // 是否包含三级功能类
    public boolean hasTertiaryClass;

    // 已启用的能力ID集合
    private final HashSet<Integer> enabledIds = new HashSet<>();

    // 待处理的能力ID集合
    private final HashSet<Integer> pendingIds = new HashSet<>();

    // 存储每个功能ID及其支持情况的映射
    private final HashMap<Integer, Boolean> supportMap = new HashMap<>();

    /**
     * 私有构造函数，初始化功能支持情况映射
     */
    private FeatureRegistry() {
        // Each detect method also writes its own field, so this assignment stores the value that
        // method has just set.
        hasPrimaryClass = detectPrimaryClass();

        hasSecondaryClass = detectSecondaryClass();

        hasTertiaryClass = detectTertiaryClass();

        Logger3.logDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + hasPrimaryClass +
                Hd0037a65._se_v1("").intern() + hasSecondaryClass + Hd0037a65._se_v1("").intern() + hasTertiaryClass);
        // 根据检测到的类存在情况初始化支持映射
        int[] secIds = new int[]{
                2000, 2001, 2002, 2003, 2004, 2005, 2006, 2007, 2008, 2009, 2010, 2011, 2012, 2013,
        };
        // The fourteen IDs 2000 to 2013 share the secondary flag; if that class is absent,
        // isSupported(2005) returns false.
        for (int secId : secIds) {
            supportMap.put(secId, hasSecondaryClass);
        }
        int[] priIds = new int[]{
        };
        for (int priId : priIds) {
            supportMap.put(priId, hasPrimaryClass);
        }
        int[] terIds = new int[]{3000, 3001, 3002, 3003, 3004, 3005, 3006, 3007, 3008, 3009, 3010, 3011, 3012,
                3013, 3014, 3015, 3016, 3017,
        };
        // The eighteen IDs 3000 to 3017 follow the tertiary flag in the same way.
        for (int terId : terIds) {
            supportMap.put(terId, hasTertiaryClass);
        }
    }

    // 供持有类创建单例使用
    FeatureRegistry(byte ignored) {
        // Delegating to the private constructor means the holder's instance goes through the same
        // detection and map filling.
        this();
    }

    /**
     * 获取FeatureRegistry的单例实例
     *
     * @return FeatureRegistry的实例
     */
    public static FeatureRegistry getInstance() {
        return IdStoreHolder.INSTANCE;
    }

    /**
     * 检测是否存在三级功能类
     *
     * @return 如果存在三级功能类则返回true，否则返回false
     */
    private boolean detectTertiaryClass() {
        // Bit 6 marks the tertiary check as done; once it is set, the field value from the first
        // lookup is returned.
        if ((checkState.get() & (1 << 6)) != 0) {
            return hasTertiaryClass;
        }

        // The bit is set before the lookup, so a lookup that fails is not retried either. The
        // guard above keeps addAndGet from adding the same bit twice.
        checkState.addAndGet(1 << 6);

        try {
            // Only ClassNotFoundException becomes false; other errors from Class.forName leave
            // this method.
            Class.forName(Hd0037a65._se_v1("").intern());
            hasTertiaryClass = true;
            return true;
        } catch (ClassNotFoundException e) {
            hasTertiaryClass = false;
            return false;
        }
    }

    /**
     * 检测是否存在副功能类
     *
     * @return 如果存在副功能类则返回true，否则返回false
     */
    private boolean detectSecondaryClass() {
        // Bit 11 plays the same role for the secondary check.
        if ((checkState.get() & (1 << 11)) != 0) {
            return hasSecondaryClass;
        }

        checkState.addAndGet(1 << 11);

        try {
            Class.forName(Hd0037a65._se_v1("").intern());
            hasSecondaryClass = true;
            return true;
        } catch (ClassNotFoundException e) {
            hasSecondaryClass = false;
            return false;
        }
    }

    /**
     * 检查特定功能ID的支持情况
     *
     * @param eventId 事件ID
     * @return 如果支持则返回true，否则返回false
     */
    public final boolean isSupported(int eventId) {
        // An ID with no entry, such as 1000, gives null, and the null check returns false instead
        // of failing while unboxing.
        Boolean supported = supportMap.get(eventId);
        return supported != null && supported;
    }

    /**
     * 移除已启用的能力ID
     *
     * @param id 要移除的能力ID
     * @return 如果成功移除则返回true，否则返回false
     */
    public final synchronized boolean removeEnabledId(Integer id) {
        return enabledIds.remove(id);
    }

    /**
     * 检测是否存在主功能类
     *
     * @return 如果存在主功能类则返回true，否则返回false
     */
    public final boolean detectPrimaryClass() {
        // Bit 0 marks the primary check. Because this method is public, calls made after
        // construction return the stored flag without another lookup.
        if ((checkState.get() & (1 << 0)) != 0) {
            return hasPrimaryClass;
        }

        checkState.addAndGet(1 << 0);

        try {
            Class.forName(Hd0037a65._se_v1("").intern());
            hasPrimaryClass = true;
            return true;
        } catch (ClassNotFoundException e) {
            hasPrimaryClass = false;
            return false;
        }
    }

    /**
     * 添加已启用的能力ID
     *
     * @param id 要添加的能力ID
     * @return 如果成功添加则返回true，否则返回false
     */
    public final synchronized boolean addEnabledId(Integer id) {
        // Returns true only on the first insertion; Integer values are compared with equals, so
        // two boxed 7s count as a duplicate.
        if (!enabledIds.contains(id)) {
            enabledIds.add(id);
            return true;
        }
        return false;
    }

    /**
     * 清空待处理的ID集合，并根据当前支持情况重置已启用的能力ID集合
     */
    public final synchronized void resetEnabledIds() {
        try {

            // Both sets are cleared first, so the rebuilt enabled set reflects supportMap alone
            // and the logged pending set is empty.
            enabledIds.clear();
            pendingIds.clear();

            for (Map.Entry<Integer, Boolean> entry : supportMap.entrySet()) {
                // Only true entries are added; with the tertiary class present and the secondary
                // absent, enabledIds ends up holding 3000 to 3017.
                if (entry.getValue()) {
                    enabledIds.add(entry.getKey());
                }
            }
            Logger3.logDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + pendingIds);
            Logger3.logDebug(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + enabledIds);
        } catch (Throwable e) {
            // Any Throwable is logged quietly, and the sets stay as far as the rebuild had got.
            Logger3.logErrorQuiet(Hd0037a65._se_v1("").intern(), Hd0037a65._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * 移除待处理的ID
     *
     * @param id 要移除的ID
     * @return 如果成功移除则返回true，否则返回false
     */
    public final synchronized boolean removePendingId(Integer id) {
        return pendingIds.remove(id);
    }

    /**
     * 获取已启用的功能ID集合
     *
     * @return 已启用的功能ID集合
     */
    public final HashSet<Integer> getEnabledIds() {
        // Returns the backing set itself, not a copy, so later adds and removes show through.
        return enabledIds;
    }

    /**
     * 添加待处理的ID
     *
     * @param id 要添加的ID
     * @return 如果成功添加则返回true，否则返回false
     */
    public final synchronized boolean addPendingId(Integer id) {
        if (!pendingIds.contains(id)) {
            pendingIds.add(id);
            return true;
        }
        return false;
    }

    /**
     * 获取待处理的ID集合
     *
     * @return 待处理的ID集合
     */
    public final HashSet<Integer> getPendingIds() {
        // Also returns the live pending set rather than a copy.
        return pendingIds;
    }
}
