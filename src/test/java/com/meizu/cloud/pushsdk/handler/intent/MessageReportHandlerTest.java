package com.meizu.cloud.pushsdk.handler.intent;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.RecordingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageReportHandlerTest {

    // All the state intent's extras share the blank hidden name: every text field reads the one string,
    // the state and retry count read 0, which selects the state-0 report.
    @Test
    public void messageStateIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        new MessageReportHandler(app, new RecordingCallback()).handle(new Intent("state").putExtra("", "task-9"));
        List<Intent> reports = shadowOf(app).getBroadcastIntents();
        Intent report = reports.get(reports.size() - 1);
        assertEquals("task-9", report.getStringExtra("task_id"));
        assertEquals(0, report.getIntExtra("code", -1));
    }

    // The cancel command's notification manager is looked up by the blank hidden service name and is not
    // found, so only its report goes out: the ids read from the command's JSON.
    @Test
    public void cancelCommandIsReported() {
        Application app = RuntimeEnvironment.getApplication();
        new CancelNotificationHandler(app, new RecordingCallback()).handle(new Intent("cancel").putExtra("", "{\"\":77}"));
        List<Intent> reports = shadowOf(app).getBroadcastIntents();
        assertEquals("77", reports.get(0).getStringExtra("push_timestamp"));
        assertEquals("{\"\":77}", reports.get(0).getStringExtra("task_id"));
    }
}
