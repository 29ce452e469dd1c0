/*
 * Runs a config action as the only step of a task through ActionFeedbackHelper.runAction. It
 * checks that both SwitchConfig switches end off in memory and that the primary switch is written
 * to the push_prefs shared preferences as false. The task sits in PushGlobals.taskBeans under
 * getTaskKey, and the action is registered under the step's type. runAction is then called with
 * the same task and message ids and the step's action id. Both switches are set on before the run
 * and restored after, since SwitchConfig is static.
 */
package com.igexin.push.core.action.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.igexin.push.config.SwitchConfig;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushTaskBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigActionTest {
    @Test
    public void theConfigActionTurnsTheSwitchesOffAndKeepsThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PushGlobals.appContext = app;
        PushGlobals.context = app;
        // Starting from both on makes the later false values show the action's effect, not
        // leftovers from another test.
        SwitchConfig.update(true, true);
        ConfigAction action = new ConfigAction();
        // the action's keys are blank: the parsed step reads both switches under the one blank key
        BaseActionBean step = action.parseAction(new JSONObject().put("", false));
        step.setType("config-test");
        step.setActionId("1");
        step.setDoActionId("");
        PushTaskBean task = new PushTaskBean();
        task.setTaskId("task");
        task.setMessageId("msg");
        List<BaseActionBean> chain = new ArrayList<BaseActionBean>();
        chain.add(step);
        task.setActionChains(chain);
        PushGlobals.taskBeans.put(ActionFeedbackHelper.getTaskKey("task", "msg"), task);
        ActionFeedbackHelper.registerHandler("config-test", action);

        assertTrue(ActionFeedbackHelper.runAction("task", "msg", "1"));
        assertFalse(SwitchConfig.primary);
        assertFalse(SwitchConfig.secondary);
        // The default passed is true, so reading false proves the value was stored rather than
        // absent.
        assertEquals(false, app.getSharedPreferences("push_prefs", Context.MODE_PRIVATE).getBoolean("switch_primary", true));
        PushGlobals.taskBeans.clear();
        SwitchConfig.update(true, true);
    }
}
