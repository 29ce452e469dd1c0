package cn.jiguang.control2;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.scheduler.MessageScheduler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkChangeTest {
    // A network change (core event 80): lost, the controller schedules its disconnect check; back,
    // that check is dropped and, with no session, a connect is tried at once (no reconnect check).
    @Test
    public void networkChangeSchedulesItsChecks() {
        Context context = RuntimeEnvironment.getApplication();
        Bundle lost = new Bundle();
        lost.putBoolean("", false);
        JCoreManager.onEvent(context, "", 80, null, lost);
        assertTrue(MessageScheduler.getInstance().isScheduled(1007));
        assertFalse(MessageScheduler.getInstance().isScheduled(1006));

        Bundle back = new Bundle();
        back.putBoolean("", true);
        JCoreManager.onEvent(context, "", 80, null, back);
        assertFalse(MessageScheduler.getInstance().isScheduled(1007));
        assertFalse(MessageScheduler.getInstance().isScheduled(1006));
    }
}
