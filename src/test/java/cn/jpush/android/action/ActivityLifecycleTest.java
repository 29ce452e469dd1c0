package cn.jpush.android.action;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import cn.jpush.android.activity.ActivityTracker;
import cn.jpush.android.local.JPushConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ActivityLifecycleTest {
    // The router hands an activity's life step to the tracker. Every step name it compares with is
    // hidden (blank), so a blank step is the first one, "created": the activity becomes the current one.
    @Test
    public void aCreatedActivityBecomesTheCurrentOne() {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        ActivityTracker tracker = new ActivityTracker();
        tracker.onActivityDestroyed(ActivityTracker.getCurrentActivity());
        assertNull(ActivityTracker.getCurrentActivity());

        JPushConstants.getPushAction().onActivityLifeCallback(activity, "");

        assertSame(activity, ActivityTracker.getCurrentActivity());
        controller.destroy();
    }
}
