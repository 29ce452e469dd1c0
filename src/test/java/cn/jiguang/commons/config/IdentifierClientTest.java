/*
 * Checks that IdentifierClient reads its id from a bound service. A shadow binding maps the bind
 * intent to an IdServiceBinder holding OAID-1, and queryIdentifier, run on a worker thread, must
 * return that value.
 */
package cn.jiguang.commons.config;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import cn.jiguang.internal.JConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import vendor.idservice.IdServiceBinder;

@RunWith(RobolectricTestRunner.class)
public class IdentifierClientTest {
    @Test
    public void idIsReadThroughTheMakersBinder() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JConstants.getAppContext(app);
        // the service's names are hidden strings (blank): the bind intent has blank names
        Intent bind = new Intent().setClassName("", "").setAction("");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName("", ""), new IdServiceBinder("OAID-1"));

        final IdentifierClient client = new IdentifierClient(app);
        ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            // Runs on a worker thread while the test thread idles the main looper below, because
            // the bind result is delivered on that looper.
            Future<String> id = executor.submit(client::queryIdentifier);
            long end = System.currentTimeMillis() + 5000;
            // Polls for up to five seconds, draining main-looper tasks every 5 ms so the
            // connection callback can run.
            while (!id.isDone() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(5);
            }
            // The extra one-second timeout bounds the get in case the loop stopped at its
            // deadline.
            assertEquals("OAID-1", id.get(1, TimeUnit.SECONDS));
        } finally {
            // shutdownNow interrupts the worker if it is still waiting.
            executor.shutdownNow();
        }
    }
}
