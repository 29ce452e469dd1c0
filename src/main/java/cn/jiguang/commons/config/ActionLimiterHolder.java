/*
 * Holds one ActionLimiter, created when this class is first used.
 */
package cn.jiguang.commons.config;

final class ActionLimiterHolder {
    static final ActionLimiter INSTANCE = new ActionLimiter((byte) 0);
}
