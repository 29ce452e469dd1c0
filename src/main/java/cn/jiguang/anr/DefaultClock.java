package cn.jiguang.anr;

final class DefaultClock implements ClockSource {
    @Override
    public long now() {
        return System.currentTimeMillis();
    }
}
