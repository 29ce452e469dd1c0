/*
 * Checks two entry points under Robolectric: starting the SDK takes up overdue timed
 * notifications, and image compression writes to a separate file. The stored helper counts the
 * items in the schedule key's JSON array. The first test seeds one overdue item, calls init, then
 * polls that count while running main-looper tasks, because the work ends on other threads.
 */
package cn.jpush.android.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;

import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.notify.NotiScheduler;
import cn.jpush.android.receiver.ImageCompressor;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class JPushInterfaceTest {

    /**
     * A missing or empty value counts as 0, so an unset key and a drained store read the same;
     * text that is not a JSON array would throw.
     */
    private static int stored(Context context) throws Exception {
        String s = Sp.get(context, Key.NotiSchedule());
        return s == null || s.length() == 0 ? 0 : new JSONArray(s).length();
    }

    // The app's start runs the router's start: timed notifications left from before are taken up
    // (what is due is handled and dropped from the store).
    @Test
    public void initStartsTheRouterWhichTakesUpTimedNotifications() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        JSONArray items = new JSONArray();
        // The item is due 60000 ms (one minute) before now, so it is already overdue when init
        // runs.
        items.put(new NotiScheduler.ScheduleItem(now - 60000L, 7).toJson());
        // sync_set puts the item in the store before the count is checked on the next line.
        Sp.sync_set(context, Key.NotiSchedule().set(items.toString()));
        assertEquals(1, stored(context));

        JPushInterface.init(context);

        // Polls for at most 5 s: each turn runs queued main-thread tasks and sleeps 10 ms so
        // background threads can finish; if the count never reaches 0, the assertion below fails.
        long end = System.currentTimeMillis() + 5000;
        while (stored(context) != 0 && System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(0, stored(context));
    }

    // A picture compressed to another path is written there; the source stays as it was.
    @Test
    public void compressedImageGoesToTheDestination() throws Exception {
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        File src = new File(dir, "src.png");
        File dest = new File(dir, "dest.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            // A 20x20 bitmap saved as PNG at quality 100 gives a non-empty source file.
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The length is read before compressing, so the last assertion shows the source was left
        // unchanged.
        long srcLength = src.length();

        ImageCompressor.compressImage(src.getPath(), dest.getPath());

        assertTrue(dest.length() > 0);
        assertEquals(srcLength, src.length());
    }
}
