package cn.jiguang.commons.config;

final class InstanceHolder3 {
    static final ValueStore INSTANCE = new ValueStore((byte) 0);
}
