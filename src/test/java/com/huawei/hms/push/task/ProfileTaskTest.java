/*
 * Checks how ProfileTask.doExecute settles the TaskCompletionSource it is given from the service's
 * ResponseErrorCode. Code 0 makes the task successful, while the other code completes it with an
 * ApiException carrying that code. The assertions run right after each call, so both outcomes must
 * be set before doExecute returns.
 */
package com.huawei.hms.push.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.huawei.hmf.tasks.TaskCompletionSource;
import com.huawei.hms.aaid.task.PushClient;
import com.huawei.hms.common.ApiException;
import com.huawei.hms.common.internal.ResponseErrorCode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProfileTaskTest {

    @Test
    public void completesOnSuccessAndFailsWithTheServiceCode() {
        PushClient client = new PushClient(RuntimeEnvironment.getApplication());

        TaskCompletionSource<Void> ok = new TaskCompletionSource<Void>();
        new ProfileTask("push.profile", "profile", "{}").doExecute(client, new ResponseErrorCode(0, ""), "", ok);
        assertTrue(ok.getTask().isSuccessful());

        TaskCompletionSource<Void> failed = new TaskCompletionSource<Void>();
        new ProfileTask("push.profile", "profile", "{}").doExecute(client, new ResponseErrorCode(907135000, "busy"), "", failed);
        assertTrue(failed.getTask().isComplete());
        assertFalse(failed.getTask().isSuccessful());
        // The service's status code is passed into the exception unchanged.
        assertEquals(907135000, ((ApiException) failed.getTask().getException()).getStatusCode());
    }
}
