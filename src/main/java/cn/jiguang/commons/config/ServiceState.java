package cn.jiguang.commons.config;

enum ServiceState {
    STOPPED, RUNNING
}
