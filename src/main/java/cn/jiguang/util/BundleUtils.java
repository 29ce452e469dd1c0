package cn.jiguang.util;

import android.os.Bundle;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;

/**
 * Utility helpers for working with Android {@link Bundle} instances.
 */
public class BundleUtils {

    /**
     * Returns a copy of the provided bundle. If the input bundle is {@code null}, the
     * method returns {@code null}. When an empty bundle is provided, a fresh empty bundle is
     * returned. If copying fails, the copy is retried once and a new empty bundle is returned
     * when the retry fails as well.
     *
     * @param source the bundle to copy
     * @return a shallow copy of {@code source} or {@code null} when the source is {@code null}
     */
    public static Bundle copyBundle(Bundle source) {
        if (source == null) {
            return null;
        }

        try {
            if (source.isEmpty()) {
                return new Bundle();
            }

            return new Bundle(source);
        } catch (Throwable preliminary) {
            Logger2.warn(
                    XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern() + preliminary
            );
        }

        try {
            return new Bundle(source);
        } catch (Throwable ignored) {
            Logger2.warn(
                    XorStringCodec.xorTransform("").intern(),
                    XorStringCodec.xorTransform("").intern() + ignored
            );
        }

        return new Bundle();
    }

    /**
     * Provides a non-null bundle, even when {@link #copyBundle(Bundle)} returns {@code null}.
     *
     * @param source the bundle to copy
     * @return the copied bundle or a new empty bundle when the source is {@code null}
     */
    public static Bundle copyBundleOrEmpty(Bundle source) {
        Bundle copied = copyBundle(source);
        return copied == null ? new Bundle() : copied;
    }
}
