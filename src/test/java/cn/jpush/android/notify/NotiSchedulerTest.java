package cn.jpush.android.notify;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.service.SchedulerReceiver;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class NotiSchedulerTest {

    private static int stored(Context context) throws Exception {
        String s = Sp.get(context, Key.NotiSchedule());
        return s == null || s.length() == 0 ? 0 : new JSONArray(s).length();
    }

    // Waits until the store (written in the background) holds the given number of items.
    private static int awaitStored(Context context, int expected) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        int n;
        while ((n = stored(context)) != expected && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return n;
    }

    // A timed item waits in the store; the alarm's broadcast to SchedulerReceiver handles what is due and drops it.
    @Test
    public void alarmBroadcastHandlesTheDueItem() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        NotiScheduler.getInstance().schedule(context, new NotiScheduler.ScheduleItem(System.currentTimeMillis() + 60000L, 7));
        assertEquals(1, awaitStored(context, 1));

        context.sendBroadcast(new Intent(context, SchedulerReceiver.class));
        assertEquals(0, awaitStored(context, 0));
    }
}
