package cn.jpush.android.inappmessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.jpush.android.action2.ActionManager2;
import cn.jpush.android.activity.ActivityTracker;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.local.JPushConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class InAppMessageManagerTest {

    private static int webViews(ViewGroup group) {
        int n = 0;
        for (int i = 0; i < group.getChildCount(); i++) {
            if (group.getChildAt(i) instanceof WebView) {
                n++;
            }
        }
        return n;
    }

    // Puts a web in-app message over a new activity in front and returns that activity.
    private static Activity showWebMessage(Context context, String msgId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ActivityTracker().onActivityStarted(activity);
        // the app is in front (what the router records when the host reports it)
        JPushConstants.isForeGround = 0;

        PushMessage message = new PushMessage();
        message.msgId = msgId;
        message.maxLines = 40;
        message.msgPayload = "{}";
        message.extraPayload = "http://127.0.0.1:9/page.html";

        InAppMessageManager manager = InAppMessageManager.getInstance();
        manager.showInApp(context, message);
        manager.handleMessage(context, message);
        return activity;
    }

    // A web in-app message for the activity in front is put over its content, then taken away on dismiss.
    @Test
    public void webMessageShowsOverTheActivityAndGoesOnDismiss() {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = showWebMessage(context, "in-1");
        InAppMessageManager manager = InAppMessageManager.getInstance();

        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(manager.isShowing());
        assertEquals(1, webViews(content));

        manager.dismiss(context);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isShowing());
        assertEquals(0, webViews(content));
    }

    // A dismiss scheduled without a message (the popup's own) still reaches the handler and takes the popup away.
    @Test
    public void dismissScheduledWithoutAMessageTakesThePopupAway() {
        Context context = RuntimeEnvironment.getApplication();
        Activity activity = showWebMessage(context, "in-2");
        InAppMessageManager manager = InAppMessageManager.getInstance();
        assertTrue(manager.isShowing());

        ActionManager2.getInstance().scheduleAction(context, null, 1003);
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isShowing());
        assertEquals(0, webViews((ViewGroup) activity.findViewById(android.R.id.content)));
    }
}
