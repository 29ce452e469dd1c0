package cn.jiguang.stats;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.jiguang.internal.JConstants;

@RunWith(RobolectricTestRunner.class)
public class StatsTimersTest {
    // Each component timer times one finished request and one failed with a code; a second finish of
    // the same request counts nothing.
    @Test
    public void timersRecordFinishedAndFailedRequests() {
        Context app = JConstants.getAppContext(RuntimeEnvironment.getApplication());
        RequestStats[] timers = {new ActivityTimer(app, 1), new ServiceTimer(app, 2), new ReceiverTimer(app, 3),
                new ProviderTimer(app, 4), new NetworkTimer(app, 5)};
        for (RequestStats timer : timers) {
            long id = timer.startRequest();
            assertTrue(timer.finishRequest(id) >= 0);
            assertEquals(0L, timer.finishRequest(id));
            timer.endTiming(timer.startRequest(), 404, null);
            assertEquals(2, timer.getCount());
            assertEquals(1, timer.getTiming().getCount());
            assertEquals(1, timer.getExtendedTiming().getCount());
            assertEquals(Integer.valueOf(1), timer.getExtendedTiming().getErrorCounts().get("404"));
        }
    }

    // Over many requests the average stays their mean (in whole ms), also once the count is larger
    // than the gap between a new time and the average.
    @Test
    public void averageFollowsManyRequests() throws Exception {
        Context app = JConstants.getAppContext(RuntimeEnvironment.getApplication());
        RequestStats timer = new ActivityTimer(app, 6);
        long total = timer.finishRequest(timer.startRequest());
        for (int i = 0; i < 10; i++) {
            long id = timer.startRequest();
            Thread.sleep(20);
            total += timer.finishRequest(id);
        }
        assertEquals(total / 11, timer.getTiming().getAvg());
    }
}
