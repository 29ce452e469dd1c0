/*
 * Calls a task with TaskPriority.DEFAULT and a JSON object, and checks that its data callback
 * receives non-null data within five seconds. It also checks that the time a.b returns for the
 * task's name is not earlier than a time read just before the call.
 */
package cn.jiguang.commons.a;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import cn.jiguang.commons.config.TaskPriority;
import cn.jiguang.internal.JConstants;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ATest {
    @Test
    public void taskWithDataRunsOnThePoolAndStampsItsRunTime() throws Exception {
        // The Robolectric application is handed to JConstants before any task is created.
        JConstants.getAppContext(RuntimeEnvironment.getApplication());
        final CountDownLatch ran = new CountDownLatch(1);
        // The latch and the AtomicReference carry the callback's data back to the test thread
        // safely across threads.
        final AtomicReference<JSONObject> got = new AtomicReference<JSONObject>();
        a task = new a() {
            @Override
            public String a() {
                return "task";
            }

            @Override
            public void a(boolean flag) {
            }

            @Override
            public void a(boolean flag, JSONObject data) {
                got.set(data);
                ran.countDown();
            }
        };
        // Read before the call, so any time stamped during the run is at least this value, and
        // equal milliseconds also pass the >= check.
        long before = System.currentTimeMillis();
        task.a(TaskPriority.DEFAULT, new JSONObject().put("k", 1));
        // await returns false after five seconds with no callback, so the test fails instead of
        // hanging.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        assertNotNull(got.get());
        assertTrue(a.b("task") >= before);
    }
}
