/*
 * Holds one CacheManager, created when this class is first used.
 */
package cn.jiguang.commons.config;

final class CacheManagerHolder {
    static final CacheManager INSTANCE = new CacheManager((byte) 0);
}
