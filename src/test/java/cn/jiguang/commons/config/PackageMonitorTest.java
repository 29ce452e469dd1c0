package cn.jiguang.commons.config;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import cn.jiguang.internal.JConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PackageMonitorTest {
    private static boolean monitorRegistered(Application app) {
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof PackageReceiver) {
                return true;
            }
        }
        return false;
    }

    private static boolean waitFor(Application app, boolean registered) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (monitorRegistered(app) == registered) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    @Test
    public void timeoutRegistersTheReceiverWhichStopsWithoutItsRule() throws Exception {
        JConstants.getAppContext(RuntimeEnvironment.getApplication());
        Application app = (Application) AppContext.getContext();
        // the watchdog's timeout: the config is loaded (blank host: the default, with no rules),
        // then the startup tasks run and the package receiver is registered on the app context
        new TimerListener(TimerController.getInstance()).onTimeout();
        assertTrue(waitFor(app, true));

        // a package broadcast of the filter's (blank) action and scheme; with no rule 1101 in the
        // config the monitor unregisters its receiver
        app.sendBroadcast(new Intent("").setData(Uri.parse("com.example.other")));
        assertTrue(waitFor(app, false));
    }
}
