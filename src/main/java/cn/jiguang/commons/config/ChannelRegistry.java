/*
 * Holds one SessionConfig instance, created when this class is first used.
 */
package cn.jiguang.commons.config;

final class ChannelRegistry {
    static final SessionConfig INSTANCE = new SessionConfig((byte) 0);
}
