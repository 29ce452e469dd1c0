/*
 * Holds one RemoteConfig, created when this class is first used.
 */
package cn.jiguang.commons.config;

final class ConfigHolder {
    static final RemoteConfig INSTANCE = new RemoteConfig((byte) 0);
}
