package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

/**
 * 缓存刷新异步任务（final 类，不可继承）。
 * 实现 Runnable，在线程池中执行实际的缓存加载逻辑：
 * 检查强制刷新标志 → 尝试从本地文件加载 → 检查时间间隔 → 网络刷新。
 */
final class RefreshTask implements Runnable {
    /** 所属的缓存实例引用 */
    final RefreshableCache parent;
    /** 调用方发起的数据回调 */
    final ResultCallback callback;

    RefreshTask(RefreshableCache parent, ResultCallback callback) {
        this.parent = parent;
        this.callback = callback;
    }

    /**
     * 后台线程执行入口，缓存刷新的核心调度逻辑：
     * 1. 若 forceRefresh 标志已设置，跳过缓存直接走 runLoad 强制刷新
     * 2. 否则检查内存缓存是否为空，为空则从文件缓存加载
     * 3. 有缓存数据则立即回调分发，再检查距上次刷新是否超过间隔时间
     * 4. 未超过间隔时直接结束；超过间隔时交给 RetryThrottle 调度
     * 5. 调度失败时才执行 runLoad
     * 6. 无缓存数据则直接执行 runLoad
     */
    @Override
    public final void run() {
        // 若外部调用 refresh() 已设置强制刷新标志
        if (parent.forceRefresh.get()) {
            // 消费强制刷新标志
            parent.forceRefresh.set(false);
        } else {
            // 尝试从内存获取缓存数据
            Object cachedValue = parent.value.get();
            // 内存为空时尝试从文件加载
            if (cachedValue == null) {
                parent.loadFromCache();
                cachedValue = parent.value.get();
            }
            // 有缓存数据，立即回调
            if (cachedValue != null) {
                // 先分发缓存值给调用方
                callback.onResult(cachedValue);
                // 检查距上次刷新是否超过了间隔时间
                if (!RetryThrottle.checkInterval(parent.tag, parent.lastRefreshTime.get(), parent.refreshInterval)) {
                    return;
                }
                // 超过间隔时间，尝试调度刷新
                if (RetryThrottle.scheduleRetry(parent.tag, parent.lastRefreshTime.get(), parent.refreshInterval, new RetryCallback(this))) {
                    return;
                }
            } else {
                // 无缓存数据，打日志
                Logger3.logDebug(parent.tag, XorStringCodec._se_v1("").intern());
            }
        }
        // 强制刷新、无缓存或调度失败，执行实际加载
        RefreshableCache.runLoad(parent, callback);
    }
}
