/*
 * Checks ActionLimiter.allow. Action 1 passes with no rule, while action 4 is refused both with no
 * rule and, after increaseCount, with a rule object whose keys are blank.
 */
package cn.jiguang.commons.config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.jiguang.internal.JConstants;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActionLimiterTest {
    @Test
    public void unlimitedActionPassesAndLimitedActionWithoutValidRuleIsRefused() throws Exception {
        JConstants.getAppContext(RuntimeEnvironment.getApplication());
        ActionLimiter limiter = ActionLimiter.getInstance();
        assertTrue(limiter.allow(1, null));
        // action 4 is limited: with no rule it is refused
        assertFalse(limiter.allow(4, null));
        limiter.increaseCount();
        // A nested object with blank keys is still not a valid rule here, so action 4 stays
        // refused.
        assertFalse(limiter.allow(4, new JSONObject().put("", new JSONObject().put("", 1))));
    }
}
