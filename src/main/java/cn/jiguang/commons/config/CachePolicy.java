package cn.jiguang.commons.config;

/**
 * How CacheManager keeps a value: 1 in memory (with its lifetime), 2 also written to a file on a
 * worker thread; the app lists (1100, 1110) are written, the other values kept in memory.
 */
final class CachePolicy {
    static int getMode(int key) {
        return key == 1100 || key == 1110 ? 2 : 1;
    }
}
