package cn.jiguang.commons.config;

final class RulesHolder {
    static final ReportRules INSTANCE = new ReportRules((byte) 0);
}
