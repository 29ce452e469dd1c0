/*
 * Checks how UploadTask keeps the report events cached in ConfigStore. An empty cache stays empty
 * when there is nothing to flush, and each event that fails to post is appended, so two failed
 * runs leave a JSON array of two events.
 */
package com.getui.gtc.report;

import static org.junit.Assert.assertEquals;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.dim.Caller;
import com.getui.gtc.store.ConfigStore;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UploadTaskTest {

    @Test
    public void eventsThatCouldNotBeSentStayCachedForTheNextRound() throws Exception {
        GtcProvider.setContext(RuntimeEnvironment.getApplication());
        // Clears events left by earlier tests so the count below starts at zero.
        ConfigStore.getInstance().localCache.saveReportEvents("");

        new UploadTask().run(); // nothing cached: nothing to flush
        assertEquals("", ConfigStore.getInstance().localCache.reportEvents);

        // no server key is configured, so the encrypted post fails and the events are kept
        new UploadTask(Caller.PUSH, "cid", "labels").run();
        new UploadTask(Caller.PUSH, "cid", "labels").run();
        assertEquals(2, new JSONArray(ConfigStore.getInstance().localCache.reportEvents).length());
    }
}
