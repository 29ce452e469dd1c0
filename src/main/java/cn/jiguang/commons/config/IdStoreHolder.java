/*
 * Holds one FeatureRegistry, created when this class is first used.
 */
package cn.jiguang.commons.config;

final class IdStoreHolder {
    static final FeatureRegistry INSTANCE = new FeatureRegistry((byte) 0);
}
