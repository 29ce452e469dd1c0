/*
 * Clears the settings file, then checks that ConfigCache.refresh still hands a result to its
 * callback within ten seconds and that the result has no items. After that it checks that item
 * 3101 is absent and that FrequencyLimiter refuses a time check.
 */
package cn.jiguang.commons.config;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.jiguang.internal.JConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class ConfigCacheTest {
    @Test
    public void refreshWithoutAnAnswerDeliversTheDefaultConfig() throws Exception {
        JConstants.getAppContext(RuntimeEnvironment.getApplication());
        // the settings' names are hidden strings (blank): start from an empty settings file
        AppContext.getContext().getSharedPreferences("cn.jiguang.commons", 0).edit().clear().commit();
        ConfigCache cache = ConfigCache.fetchData();
        final AtomicReference<ConfigResult> result = new AtomicReference<>();
        final CountDownLatch latch = new CountDownLatch(1);
        // The callback may run on another thread, so the latch and the AtomicReference pass the
        // result back safely.
        cache.refresh(r -> {
            result.set(r);
            latch.countDown();
        });
        // Fails instead of hanging if refresh never calls back within ten seconds.
        assertTrue(latch.await(10, TimeUnit.SECONDS));
        assertNotNull(result.get());
        assertTrue(result.get().items.isEmpty());
        // no rule: a limited code is refused
        assertNull(cache.getItem(3101));
        // With no config rule, checkTimeLimit returns false for the key "x" at the current time.
        org.junit.Assert.assertFalse(FrequencyLimiter.getInstance().checkTimeLimit("x", System.currentTimeMillis()));
    }
}
