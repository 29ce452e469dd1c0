/*
 * Tests the server-address lookup. It covers how GrsResponse reads status, header and body; how
 * ServerAddressResolver returns a stored address or the routing country; GrsHttpsConnector's
 * scheme check; and GrsClient answering from a stored lookup. Stored lookups live in KeyValueStore
 * files: the answer sits under a key derived from GrsBaseInfo, and its expiry, in epoch
 * milliseconds, under the same key plus GrsConfig.EXPIRE_SUFFIX. The client uses a stored answer
 * only while that expiry is in the future.
 */
package com.huawei.hms.framework.network.grs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.hms.framework.network.grs.config.GrsConfig;
import com.huawei.hms.framework.network.grs.connection.GrsHttpsConnector;
import com.huawei.hms.framework.network.grs.g.GrsResponse;
import com.huawei.hms.framework.network.grs.g.RequestController;
import com.huawei.hms.framework.network.grs.localconfig.ServerAddressResolver;
import com.huawei.hms.framework.network.grs.storage.KeyValueStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class GrsLookupTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Wraps one value as the only header, in the map of names to value lists that the response
     * constructor takes.
     */
    private static Map<String, List<String>> header(String value) {
        // the header names the response reads are blanked
        return Collections.singletonMap("", Collections.singletonList(value));
    }

    // The lookup's response: expiry from max-age, a 503's back-off, the error code of a refused lookup.
    @Test
    public void responseExpiryBackOffAndError() {
        // Expiry is the current time plus max-age, so it is bracketed between the time before
        // construction and the time after, each plus 120000 ms.
        long before = System.currentTimeMillis();
        GrsResponse ok = new GrsResponse(200, header("max-age=120"), "{\"\":1}".getBytes(), 5);
        long expiry = Long.parseLong(ok.getExpireTime());
        assertTrue(expiry >= before + 120000 && expiry <= System.currentTimeMillis() + 120000);

        // A 503 whose header holds 30 gives a retry-after of 30000 ms, the seconds times a
        // thousand.
        GrsResponse busy = new GrsResponse(503, header("30"), new byte[0], 5);
        assertTrue(busy.isServiceUnavailable());
        assertEquals(30000, busy.getRetryAfter());

        // The body's error code 7 is reported as given and sets the status to 2, while a max-age
        // of 0 is rejected.
        GrsResponse refused = new GrsResponse(200, header("max-age=0"), "{\"\":7}".getBytes(), 5);
        assertEquals(7, refused.getErrorCode());
        assertEquals(2, refused.getStatus());
        // out-of-range max-age falls back to one day
        long dayExpiry = Long.parseLong(refused.getExpireTime());
        // 86400000 ms is one day; only the lower bound is checked.
        assertTrue(dayExpiry >= before + 86400000L);
    }

    // The address cache: the stored address is returned and, being due, the service is recorded
    // for the refresh that follows.
    @Test
    public void storedAddressReturnedAndServiceRecordedForRefresh() {
        // Separate store names keep this test's entries apart from the share_pre_grs_conf store
        // used in clientAnswersFromStoredLookup.
        KeyValueStore cache = new KeyValueStore(context, "grs_test_cache");
        KeyValueStore services = new KeyValueStore(context, "grs_test_services");
        GrsConfig config = new GrsConfig(cache, new RequestController(), services);
        cache.putString("", "{\"\":{\"\":\"https://127.0.0.1:1/route\"}}");

        GrsBaseInfo info = new GrsBaseInfo();
        // With the last argument true the resolver returns a stored address;
        // routeCountryFromBaseInfo passes false and gets a country instead.
        String url = ServerAddressResolver.getServerAddress(context, config, " ", info, true);

        assertEquals("https://127.0.0.1:1/route", url);
        // The lookup also writes the service into the second store as a JSON map of lists.
        assertEquals("{\"\":[\"\"]}", services.getString("", null));
    }

    // The country a service routes by: the service country first, then the registration country.
    @Test
    public void routeCountryFromBaseInfo() {
        GrsBaseInfo info = new GrsBaseInfo();
        info.setRegCountry("DE");
        // The registration country alone gives DE, a service country set afterwards takes
        // precedence, and an empty service name gives null.
        assertEquals("DE", ServerAddressResolver.getServerAddress(context, null, " ", info, false));
        info.setSerCountry("FR");
        assertEquals("FR", ServerAddressResolver.getServerAddress(context, null, " ", info, false));
        assertNull(ServerAddressResolver.getServerAddress(context, null, "", info, false));
    }

    // Lookups go over HTTPS only.
    @Test
    public void plainHttpIsRefused() throws Exception {
        // An http URL yields no connection object at all rather than an exception.
        assertNull(GrsHttpsConnector.openConnection("http://127.0.0.1:1/", context, "svc"));
    }

    // The client answers from the stored lookup while it is valid.
    @Test
    public void clientAnswersFromStoredLookup() {
        GrsBaseInfo info = new GrsBaseInfo();
        info.setSerCountry("DE");
        GrsClient client = new GrsClient(context, info);
        KeyValueStore cache = new KeyValueStore(context, "share_pre_grs_conf");
        // The key is derived from the same base info the client was built with, so the client
        // reads this entry.
        String key = info.getGrsParasKey(false, true, context);
        cache.putString(key, "{\"svc\":{\"root\":\"https://127.0.0.1:2/a\"}}");
        cache.putString(key + GrsConfig.EXPIRE_SUFFIX, String.valueOf(System.currentTimeMillis() + 60000));
        assertEquals("https://127.0.0.1:2/a", client.synGetGrsUrl("svc", "root"));
        // An expiry one millisecond in the past makes the stored answer unusable, so the client
        // gives null or an empty string.
        cache.putString(key + GrsConfig.EXPIRE_SUFFIX, String.valueOf(System.currentTimeMillis() - 1));
        assertTrue(client.synGetGrsUrl("svc", "root") == null || client.synGetGrsUrl("svc", "root").isEmpty());
    }
}
