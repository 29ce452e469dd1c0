/*
 * Holds shared path constants in an interface, so every field is implicitly public static final
 * and is computed once, when the interface is first initialized. Each string is interned, so equal
 * values share a single instance.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.File;

public interface BaseProtocol {

    /**
     * Ends with the platform File.separator, and each field below is built as dirSeparator plus a
     * suffix, so all of them can be appended directly after a base directory path.
     */
    String dirSeparator = XorStringCodec.xorTransform("").intern() + File.separator;
    String subDirB = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirC = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirD = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirE = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirF = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirG = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirH = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirI = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirJ = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirK = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirL = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirM = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirN = dirSeparator + XorStringCodec.xorTransform("").intern();
    String subDirO = dirSeparator + XorStringCodec.xorTransform("").intern();
    /**
     * These two also begin with dirSeparator, just like the directory constants above.
     */
    String CONFIG_KEY = dirSeparator + XorStringCodec.xorTransform("").intern();
    String CACHE_FILE_NAME = dirSeparator + XorStringCodec.xorTransform("").intern();
}
