/*
 * Checks that a launch-app step run through ActionFeedbackHelper.runAction starts the launcher
 * activity of PushGlobals.launchTarget and queues one DataPacket as feedback. The shadow package
 * manager is given a component with a MAIN/LAUNCHER filter in the app's own package, so there is a
 * launcher to resolve. The helper's private send queue is read by reflection and cleared before
 * and after, so only this run's feedback is counted. The task and handler are wired up as in the
 * other action tests, under getTaskKey and the step's type.
 */
package com.igexin.push.core.action.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.bean.UrlParts;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.push.protocol.DataPacket;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchAppActionTest {
    @Test
    public void launchAppStartsTheTargetsLauncherActivityAndFeedsBack() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGlobals.appContext = app;
        PushGlobals.loggedIn = false;
        PushGlobals.launchTarget = app.getPackageName();
        ComponentName launcher = new ComponentName(app.getPackageName(), "com.example.pushhost.Main");
        // Both the activity entry and the MAIN/LAUNCHER filter are registered, so a query for the
        // package's launcher activity finds this component.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
        Field queueField = ActionFeedbackHelper.class.getDeclaredField("queue");
        queueField.setAccessible(true);
        // The queue is an instance field of the helper's singleton, so packets left by earlier
        // tests would change the size checked below unless cleared.
        Collection<?> sendQueue = (Collection<?>) queueField.get(ActionFeedbackHelper.getInstance());
        sendQueue.clear();

        UrlParts launch = new UrlParts();
        launch.setType("launch-test");
        launch.setActionId("1");
        launch.setDoActionId("");
        PushTaskBean task = new PushTaskBean();
        task.setTaskId("task");
        task.setMessageId("msg");
        List<BaseActionBean> chain = new ArrayList<BaseActionBean>();
        chain.add(launch);
        task.setActionChains(chain);
        PushGlobals.taskBeans.put(ActionFeedbackHelper.getTaskKey("task", "msg"), task);
        ActionFeedbackHelper.registerHandler("launch-test", new LaunchAppAction());

        assertTrue(ActionFeedbackHelper.runAction("task", "msg", "1"));
        // The shadow application records each startActivity call; null here would mean nothing was
        // launched.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(launcher, started.getComponent());
        assertEquals(1, sendQueue.size());
        assertTrue(sendQueue.iterator().next() instanceof DataPacket);
        // Clearing the queue and taskBeans leaves the shared static state empty for the next test.
        sendQueue.clear();
        PushGlobals.taskBeans.clear();
    }
}
