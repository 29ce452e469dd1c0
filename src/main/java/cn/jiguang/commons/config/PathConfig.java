package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

/** Names of this part's files under the app's files directory (hidden strings). */
public final class PathConfig {
    public static final String dirSeparator = "/";
    public static final String subDirD = XorStringCodec._se_v1("").intern();
    public static final String configCacheFile = XorStringCodec._se_v1("").intern();
    public static final String addedAppsPath = XorStringCodec._se_v1("").intern();
    public static final String removedAppsPath = XorStringCodec._se_v1("").intern();
}
