/*
 * Builds a PendingIntentQueue on the test application and enqueues two held messages under the
 * same package key. It then fires the screen-on broadcast and polls the started services. The test
 * expects only the newer message to be started.
 */
package com.meizu.cloud.pushsdk.handler.pending;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.meizu.cloud.pushsdk.handler.MessageV3;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

// Messages held back until the screen-on broadcast (its action is the blank hidden name): one per package,
// the newest kept, each started a second after the broadcast.
@RunWith(RobolectricTestRunner.class)
public class PendingIntentQueueTest {

    /**
     * The intent targets a service in another package; only its MessageV3 extra, with task id and
     * upload package, matters to the check.
     */
    private static Intent held(String taskId) {
        MessageV3 message = new MessageV3();
        message.setTaskId(taskId);
        message.setUploadDataPackageName("com.example.app");
        return new Intent().setClassName("com.example.pushhost", "com.example.pushhost.HeldService").putExtra("", message);
    }

    @Test
    public void newestHeldMessageOfAPackageIsStartedOnScreenOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PendingIntentQueue queue = new PendingIntentQueue(app);
        queue.enqueue(held("t1"), "com.example.app");
        // Same package key as t1, so t2 replaces it.
        queue.enqueue(held("t2"), "com.example.app");
        app.sendBroadcast(new Intent(""));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowApplication shadow = shadowOf(app);
        Intent started = null;
        // Polls up to 60 times 50 ms, about 3 seconds, to cover the one-second delay before the
        // start.
        for (int i = 0; i < 60 && started == null; i++) {
            Thread.sleep(50);
            started = shadow.getNextStartedService();
        }
        MessageV3 message = started.getParcelableExtra("");
        assertEquals("t2", message.getTaskId());
        Thread.sleep(100);
        // No second start, so t1 was dropped rather than queued beside t2.
        assertNull(shadow.getNextStartedService());
    }
}
