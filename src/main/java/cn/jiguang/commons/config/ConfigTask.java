package cn.jiguang.commons.config;

/** Called with the refreshed code config: the error reporter rereads whether it is enabled. */
final class ConfigTask implements ResultCallback<ConfigResult> {
    @Override
    public final void onResult(ConfigResult result) {
        ErrorReporter.getInstance().refreshEnabled();
    }
}
