/*
 * Checks that a notify step run through ActionFeedbackHelper posts a notification with the step's
 * title and queues one feedback packet. It then checks a delayed follow-up after
 * NotifyAction.CHECK_DELAY_MILLIS: nothing more is fed back while the notification is still shown,
 * but one more packet is queued once it has been removed without a click. Time is advanced by
 * idling Robolectric's main looper by the delay. The helper's private send queue is read by
 * reflection and cleared around the test, so counts start at zero.
 */
package com.igexin.push.core.action.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.bean.NotifyActionBean;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushTaskBean;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class NotifyActionTest {
    @Test
    public void notificationIsShownAndFedBackAndAgainOnceItIsGoneUnclicked() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGlobals.appContext = app;
        PushGlobals.loggedIn = false;
        Field queueField = ActionFeedbackHelper.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        Collection<?> sendQueue = (Collection<?>) queueField.get(ActionFeedbackHelper.getInstance());
        sendQueue.clear();

        NotifyActionBean notify = new NotifyActionBean();
        notify.setType("notify-test");
        notify.setActionId("1");
        notify.setDoActionId("");
        notify.title = "Title";
        notify.content = "Text";
        PushTaskBean task = new PushTaskBean();
        task.setTaskId("task");
        task.setMessageId("msg");
        List<BaseActionBean> chain = new ArrayList<BaseActionBean>();
        chain.add(notify);
        task.setActionChains(chain);
        PushGlobals.taskBeans.put(ActionFeedbackHelper.getTaskKey("task", "msg"), task);
        ActionFeedbackHelper.registerHandler("notify-test", new NotifyAction());

        assertTrue(ActionFeedbackHelper.runAction("task", "msg", "1"));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        // The title passed on the step ends up in the notification's extras under EXTRA_TITLE.
        assertEquals("Title", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals(1, sendQueue.size());

        // still shown when checked: nothing more is fed back; gone: fed back once more
        ShadowLooper.idleMainLooper(NotifyAction.CHECK_DELAY_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1, sendQueue.size());
        // A second run posts the notification again and queues its own feedback packet.
        assertTrue(ActionFeedbackHelper.runAction("task", "msg", "1"));
        // Cancelling everything removes the notification without a click, which is the case the
        // check reports.
        manager.cancelAll();
        ShadowLooper.idleMainLooper(NotifyAction.CHECK_DELAY_MILLIS, java.util.concurrent.TimeUnit.MILLISECONDS);
        // One packet from the first run, one from the second, and one from the check that finds
        // the notification gone makes three.
        assertEquals(3, sendQueue.size());
        sendQueue.clear();
        PushGlobals.taskBeans.clear();
    }
}
