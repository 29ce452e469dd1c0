package cn.jiguang.commons.config;

final class InstanceHolder6 {
    static final ReportCollector INSTANCE = new ReportCollector();
}
