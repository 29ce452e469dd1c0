package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

/** Called with the refreshed remote config, which the cache has already stored. */
final class RemoteConfigTask implements ResultCallback {
    @Override
    public final void onResult(Object result) {
        Logger3.logDebug(XorStringCodec._se_v1("").intern(), String.valueOf(result != null));
    }
}
