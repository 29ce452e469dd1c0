package cn.jiguang.commons.config;

/** A limit on an action: at most maxTimes in each slot of period hours, once minCount is reached. */
final class LimitRule {
    final int action;
    final int period;
    final int maxTimes;
    final int minCount;

    LimitRule(int action, int period, int maxTimes, int minCount) {
        this.action = action;
        this.period = period;
        this.maxTimes = maxTimes;
        this.minCount = minCount;
    }
}
