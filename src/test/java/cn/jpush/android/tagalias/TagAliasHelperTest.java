package cn.jpush.android.tagalias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.TagAliasCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class TagAliasHelperTest {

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
}
