package cn.jiguang.commons.config;

/** CacheManager's defaults: a value lives a day unless the remote config gives its code another time. */
final class CacheConfig {
    final long defaultTtl = 86400000L;
}
