/*
 * Checks DimManager's cached answers against an expiry period stored per key in DbCache and value
 * timestamps in MemoryCache. A value one second old under a sixty-second expiry is returned. One
 * two minutes old is withheld unless the request allows an expired value as a reserve. A key with
 * no cached value gives null either way.
 */
package com.getui.gtc.dim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.dim.cache.DbCache;
import com.getui.gtc.dim.cache.MemoryCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DimManagerTest {

    /**
     * Builds a request with an UNKNOWN caller; reserve sets whether an expired cached value may
     * still be returned.
     */
    private static Object get(String key, boolean reserve) {
        return DimManager.getInstance().get(new DimRequest.Builder().key(key).caller(Caller.UNKNOWN)
                .useExpiredCacheForReserve(reserve).build());
    }

    @Test
    public void cachedValuesLastAsLongAsTheirKeysExpiry() {
        GtcProvider.setContext(RuntimeEnvironment.getApplication());
        DbCache db = DbCache.Holder.getInstance();
        long now = System.currentTimeMillis();

        db.putValue("fresh_id", 60_000L);
        MemoryCache.getInstance().put("fresh_id", "v1", now - 1_000L);
        assertEquals("v1", get("fresh_id", false));

        db.putValue("old_id", 60_000L);
        MemoryCache.getInstance().put("old_id", "v2", now - 120_000L);
        assertNull(get("old_id", false));
        assertEquals("v2", get("old_id", true));

        assertNull(get("missing_id", true));
    }
}
