package cn.jiguang.commons.config;

final class LimiterHolder {
    static final FrequencyLimiter INSTANCE = new FrequencyLimiter((byte) 0);
}
