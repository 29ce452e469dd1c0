package cn.jpush.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.local.JPushConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JNotifyActivityTest {

    public static class AppReceiver extends JPushMessageReceiver {
        static final List<String> calls = new ArrayList<String>();

        @Override
        public void onNotifyMessageOpened(Context context, NotificationMessage message) {
            calls.add("opened");
        }

        @Override
        public void onMultiActionClicked(Context context, Intent intent) {
            calls.add("multi");
        }
    }

    // The app's receiver class is looked up once a process: each test here starts as a fresh process.
    @Before
    @After
    public void freshProcess() {
        ReflectionHelpers.setStaticField(JPushConstants.class, "receiverLooked", false);
    }

    // A click lands in JNotifyActivity: verified (message version 1), parsed, handed to the app's receiver and its
    // target opened. Every action name is hidden (blank), so the click takes the receiver's first branch
    // (onMultiActionClicked); the message format's field names are blank too: one value stands for every field.
    @Test
    public void aNotificationClickReachesTheAppsReceiverAndOpensItsTarget() {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(new ComponentName(context, AppReceiver.class));
        Intent click = new Intent(context, JNotifyActivity.class);
        click.setAction("");
        click.putExtra("", "{\"\":\"{\\\"\\\":1}\"}");
        Robolectric.buildActivity(JNotifyActivity.class, click).setup();

        assertEquals(1, AppReceiver.calls.size());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("{\"\":1}", opened.getDataString());
    }
}
