package cn.jiguang.commons.config;

final class InstanceHolder5 {
    static final ThreadPoolManager INSTANCE = new ThreadPoolManager((byte) 0);
}
