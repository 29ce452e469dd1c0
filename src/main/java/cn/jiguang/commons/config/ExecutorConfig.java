/*
 * A plain bundle of thread-pool settings: core and maximum thread counts, queue capacity, idle
 * keep-alive in seconds, a thread-name prefix and whether core threads may time out. It stores the
 * values without checking their ranges.
 */
package cn.jiguang.commons.config;

final class ExecutorConfig {
    final int corePoolSize;
    final int maximumPoolSize;
    final int queueCapacity;
    final long keepAliveSeconds;
    final String threadNamePrefix;
    final boolean allowCoreThreadTimeOut;

    ExecutorConfig(int corePoolSize, int maximumPoolSize, int queueCapacity, long keepAliveSeconds, String threadNamePrefix, boolean allowCoreThreadTimeOut) {
        this.corePoolSize = corePoolSize;
        this.maximumPoolSize = maximumPoolSize;
        this.queueCapacity = queueCapacity;
        this.keepAliveSeconds = keepAliveSeconds;
        this.threadNamePrefix = threadNamePrefix;
        this.allowCoreThreadTimeOut = allowCoreThreadTimeOut;
    }
}
