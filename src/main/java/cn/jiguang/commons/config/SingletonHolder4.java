package cn.jiguang.commons.config;

final class SingletonHolder4 {
    static final LocationProvider INSTANCE = new LocationProvider((byte) 0);
}
