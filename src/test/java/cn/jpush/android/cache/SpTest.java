package cn.jpush.android.cache;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class SpTest {

    // A write from the main thread is queued and written on the background executor;
    // a write from another thread is written at once. Both read back from the preference file.
    @Test
    public void mainThreadWriteLandsInBackgroundAndWorkerWriteAtOnce() throws Exception {
        final Context context = RuntimeEnvironment.getApplication();
        Sp.set(context, Key.BadgeCurNum().set(7));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        long end = System.currentTimeMillis() + 5000;
        while (!context.getSharedPreferences(Key.BadgeCurNum().file, Context.MODE_PRIVATE).contains(Key.BadgeCurNum().name)
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertEquals(Integer.valueOf(7), Sp.get(context, Key.BadgeCurNum()));

        Thread worker = new Thread(new Runnable() {
            @Override
            public void run() {
                Sp.set(context, Key.PushStatusSyncTime().set(1234L));
            }
        });
        worker.start();
        worker.join();
        assertEquals(Long.valueOf(1234L), Sp.get(context, Key.PushStatusSyncTime()));
    }
}
