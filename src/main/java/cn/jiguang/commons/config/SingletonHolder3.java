package cn.jiguang.commons.config;

final class SingletonHolder3 {
    static final RemoteConfigCache INSTANCE = new RemoteConfigCache((byte) 0);
}
