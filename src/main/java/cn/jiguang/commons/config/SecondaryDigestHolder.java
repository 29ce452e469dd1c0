/*
 * Supplies each thread's first weak reference to a new MessageDigest for the secondary algorithm,
 * backing HashUtils' secondary cache.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;

final class SecondaryDigestHolder extends ThreadLocal<WeakReference<MessageDigest>>
{
    private static WeakReference<MessageDigest> createDigestRef()
    {
        try
        {
            return new WeakReference<>(MessageDigest.getInstance(Constants.SECONDARY_DIGEST_ALGORITHM));
        }
        catch (Throwable localThrowable)
        {
            Logger3.logWarnQuiet(
                    XorStringCodec.xorTransform("").intern(),
                    new StringBuilder(XorStringCodec.xorTransform("").intern()).append(localThrowable.getMessage()).toString()
            );
        }
        // On failure the error is logged and an empty reference is returned, so HashUtils finds no
        // instance and attempts creation itself.
        return new WeakReference<>(null);
    }

    @Override
    protected final WeakReference<MessageDigest> initialValue()
    {
        return createDigestRef();
    }
}
