package cn.jpush.android.tagalias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.TagAliasCallback;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.service.JPushMessageReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TagAliasHelperTest {

    public static class AppReceiver extends JPushMessageReceiver {
        static final List<JPushMessage> answers = new ArrayList<JPushMessage>();

        @Override
        public void onTagAliasResult(Context context, JPushMessage message) {
            answers.add(message);
        }
    }

    // The app's receiver class is looked up once a process.
    @After
    public void freshProcess() {
        ReflectionHelpers.setStaticField(JPushConstants.class, "receiverLooked", false);
    }

    // An alias call with the app's callback goes out with its sequence; the answer broadcast comes back through
    // the registered TagAliasReceiver and the app's callback gets the result with the alias it asked for.
    @Test
    public void answerBroadcastReachesTheAppsCallback() {
        Context context = RuntimeEnvironment.getApplication();
        // the host holds the permission its own answers are sent under
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(context.getPackageName());
        final List<String> results = new ArrayList<String>();
        CallBackParams params = new CallBackParams(0, "alias-1", Collections.<String>emptySet(), 2, 0);
        params.tagAliasCallBack = new TagAliasCallback() {
            @Override
            public void gotResult(int responseCode, String alias, Set<String> tags) {
                results.add(responseCode + ":" + alias);
            }
        };

        TagAliasHelper.dispatchToService(context, "alias-1", null, params);
        assertEquals(1, TagAliasManager.getInstance().getCallBackMap().size());
        long sequence = TagAliasManager.getInstance().getCallBackMap().keySet().iterator().next();

        // the answer's action and extra names are hidden (blank)
        Intent answer = new Intent("");
        answer.addCategory(context.getPackageName());
        answer.setPackage(context.getPackageName());
        answer.putExtra("", sequence);
        context.sendBroadcast(answer);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, results.size());
        assertTrue(results.get(0).endsWith(":alias-1"));
        assertTrue(TagAliasManager.getInstance().getCallBackMap().isEmpty());
    }

    // A tag call of the newer form (the app's sequence 7) goes out; its answer is sent to the app's receiver, which
    // hands it through the router to TagAliasManager.buildMessage and on to its callback. The answer's extra names
    // are hidden (blank): the one value under "" is the sequence, so the code read is 0.
    @Test
    public void newerFormAnswerReachesTheAppReceiversCallback() {
        Context context = RuntimeEnvironment.getApplication();
        // the host declares its receiver (found by class) and gets broadcasts sent to it
        Shadows.shadowOf(context.getPackageManager()).addReceiverIfNotPresent(new ComponentName(context, AppReceiver.class));
        context.registerReceiver(new AppReceiver(), new IntentFilter(), Context.RECEIVER_NOT_EXPORTED);
        Set<String> tags = new HashSet<String>(Collections.singleton("t1"));
        TagAliasHelper.dispatchToService(context, null, tags, new CallBackParams(7, null, tags, 1, 1));
        long sequence = TagAliasManager.getInstance().getCallBackMap().keySet().iterator().next();

        TagAliasHelper.dispatchAction(context, "{}", 1, sequence, 0);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, AppReceiver.answers.size());
        assertEquals(7, AppReceiver.answers.get(0).getSequence());
        assertEquals(0, AppReceiver.answers.get(0).getErrorCode());
        assertEquals(tags, AppReceiver.answers.get(0).getTags());
        assertTrue(TagAliasManager.getInstance().getCallBackMap().isEmpty());
    }

    // A tag call's error (here its timeout, which the router reports under the request's type, 1) in an app with no
    // custom receiver goes out as a broadcast to the app's package with the call's sequence (the one value under "").
    @Test
    public void tagErrorWithoutAppReceiverIsBroadcast() {
        Context context = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setStaticField(JPushConstants.class, "messageReceiverClass", null);
        final List<Intent> heard = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter("");
        filter.addCategory(context.getPackageName());
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                heard.add(intent);
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);

        TagAliasHelper.reportResult(context, 1, JPushInterface.ErrorCode.TIMEOUT, 42L);
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, heard.size());
        assertEquals(42L, heard.get(0).getLongExtra("", -1L));
    }
}
