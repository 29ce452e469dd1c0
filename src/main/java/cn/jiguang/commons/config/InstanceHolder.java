package cn.jiguang.commons.config;

final class InstanceHolder {
    static final PackageMonitor INSTANCE = new PackageMonitor();
}
