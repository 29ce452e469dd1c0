package cn.jpush.android.action;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import cn.jiguang.lifecycle.LifecycleTracker;
import cn.jiguang.startup.StartupHelper;
import cn.jpush.android.activity.ActivityTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {
    // The core's start hooks the host's activity callbacks and starts LifecycleTracker (dispatch2's start action,
    // whose name is blank, so its two steps are run here; with no instrumentation hook in the tree, the hook
    // registers the callbacks on the Application); a host
    // activity's life step goes from the tracker to the push module and the router on to ActivityTracker. Every
    // step name is hidden (blank), so each step is the router's first, "created": the activity becomes the current one.
    @Test
    public void aHostActivitysLifeStepReachesTheActivityTracker() {
        new ActivityTracker().onActivityDestroyed(ActivityTracker.getCurrentActivity());
        assertNull(ActivityTracker.getCurrentActivity());
        StartupHelper.prepare(RuntimeEnvironment.getApplication());
        LifecycleTracker.getInstance().start();

        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();

        assertSame(controller.get(), ActivityTracker.getCurrentActivity());
        controller.destroy();
    }
}
