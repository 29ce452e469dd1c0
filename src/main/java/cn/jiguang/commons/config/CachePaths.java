package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

/** The file name of the native layer's update (a hidden string). */
final class CachePaths {
    static final String updateFileName = XorStringCodec._se_v1("").intern();
}
