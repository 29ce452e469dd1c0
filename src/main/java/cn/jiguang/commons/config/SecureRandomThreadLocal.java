package cn.jiguang.commons.config;

import java.lang.ref.WeakReference;
import java.security.SecureRandom;

/** One SecureRandom a thread, dropped when memory runs short. */
final class SecureRandomThreadLocal extends ThreadLocal<WeakReference<SecureRandom>> {
    @Override
    protected WeakReference<SecureRandom> initialValue() {
        return new WeakReference<>(new SecureRandom());
    }
}
