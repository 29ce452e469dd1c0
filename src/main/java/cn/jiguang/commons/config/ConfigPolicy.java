package cn.jiguang.commons.config;

/** What the remote config lets run: a rule is off when its code is not enabled by ReportRules. */
final class ConfigPolicy {
    private static final ConfigPolicy INSTANCE = new ConfigPolicy();

    static ConfigPolicy getInstance() {
        return INSTANCE;
    }

    boolean isDisabled(SessionStats item) {
        return !ReportRules.getInstance().isEnabled(item.getState());
    }

    /** The switch that the code's rule gives (its count), def when there is no rule. */
    boolean getBoolean(int code, boolean def) {
        SessionStats item = ConfigCache.fetchData().getItem(code);
        return item == null ? def : item.getCount() != 0;
    }
}
