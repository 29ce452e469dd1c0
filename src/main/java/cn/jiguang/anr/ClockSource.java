package cn.jiguang.anr;

interface ClockSource {
    long now();
}
