/*
 * Checks how ConditionTaskScheduler.runPendingTasks treats tasks in PushGlobals.taskBeans marked
 * STATUS_PENDING. A task whose condition map has an unreadable kind stays pending. A task with an
 * empty map turns to activeStatus, and its remove action runs, dropping its entry from
 * PushGlobals.taskRecords. A task whose map is null stays pending while the others still start.
 * setUp clears the static task map and registers RemoveTaskAction under the type every waiting
 * task's step uses.
 */
package com.igexin.push.scheduler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.PushUtils;
import com.igexin.push.core.action.handler.RemoveTaskAction;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushTaskBean;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConditionTaskSchedulerTest {
    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        PushGlobals.appContext = app;
        PushGlobals.context = app;
        PushGlobals.taskBeans.clear();
        // Registered before each test because runAction finds a step's handler by the step's type,
        // here the one waitingTask gives.
        ActionFeedbackHelper.registerHandler("remove-test", new RemoveTaskAction());
    }

    // a waiting task of message "msg" whose chain is one remove action, kept under its task key
    private static PushTaskBean waitingTask(String taskId) {
        BaseActionBean remove = new BaseActionBean();
        remove.setType("remove-test");
        remove.setActionId("1");
        List<BaseActionBean> chain = new ArrayList<BaseActionBean>();
        chain.add(remove);
        PushTaskBean waiting = new PushTaskBean();
        waiting.setTaskId(taskId);
        waiting.setMessageId("msg");
        waiting.setStatus(PushUtils.STATUS_PENDING);
        waiting.setActionChains(chain);
        // Stored under getTaskKey(taskId, "msg"), the same key the tests use for taskRecords, so
        // the remove action's effect can be seen there.
        PushGlobals.taskBeans.put(ActionFeedbackHelper.getTaskKey(taskId, "msg"), waiting);
        return waiting;
    }

    @Test
    public void aWaitingMessageWhoseConditionsHoldStartsItsChain() {
        PushTaskBean waiting = waitingTask("task");
        String key = ActionFeedbackHelper.getTaskKey("task", "msg");
        // A record under the task's key; its disappearance is the visible sign that the chain's
        // remove step ran.
        PushGlobals.taskRecords.put(key, "shown");

        // a condition of a kind the client can't read never holds
        waiting.getConditionMap().put("unknown-kind", "1");
        ConditionTaskScheduler.runPendingTasks();
        // With the condition unmet, the record is kept and the status is still pending: the chain
        // did not start.
        assertTrue(PushGlobals.taskRecords.containsKey(key));
        assertEquals(PushUtils.STATUS_PENDING, waiting.getStatus());

        waiting.getConditionMap().clear();
        // An empty map has no condition that can fail, so the task starts.
        ConditionTaskScheduler.runPendingTasks();
        assertFalse(PushGlobals.taskRecords.containsKey(key));
        assertEquals(PushUtils.activeStatus, waiting.getStatus());
        PushGlobals.taskBeans.clear();
    }

    @Test
    public void aWaitingTaskWithNoConditionMapDoesNotStopTheOthers() {
        for (String id : new String[]{"a", "b", "c"}) {
            waitingTask(id);
        }
        // the first task the scheduler meets has no condition map
        PushTaskBean noMap = PushGlobals.taskBeans.values().iterator().next();
        noMap.setConditionMap(null);
        ConditionTaskScheduler.runPendingTasks();
        for (PushTaskBean bean : PushGlobals.taskBeans.values()) {
            // The null-map task keeps STATUS_PENDING and each of the other two moves to
            // activeStatus.
            assertEquals(bean == noMap ? PushUtils.STATUS_PENDING : PushUtils.activeStatus, bean.getStatus());
        }
        PushGlobals.taskBeans.clear();
    }
}
