/*
 * Gives NotifyArrivedHandler and ReportHandler each an intent built by carrying(). The test
 * expects the arrived handler to send one report with the task id. It expects the report handler
 * to send its report and post one notification titled from the message.
 */
package com.meizu.cloud.pushsdk.handler.pending;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.RecordingCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

// The arrived and report intents carry the message itself (under the blank hidden name).
@RunWith(RobolectricTestRunner.class)
public class PendingHandlersTest {

    /**
     * Only the task id and title are set, and the MessageV3 is put directly as the intent's extra.
     */
    private static Intent carrying(String taskId, String title) {
        MessageV3 message = new MessageV3();
        message.setTaskId(taskId);
        message.setTitle(title);
        return new Intent("").putExtra("", message);
    }

    @Test
    public void arrivedMessageIsReportedAndReportIntentShowsIt() {
        Application app = RuntimeEnvironment.getApplication();
        new NotifyArrivedHandler(app, new RecordingCallback()).handle(carrying("t-arrived", "A"));
        List<Intent> reports = shadowOf(app).getBroadcastIntents();
        assertEquals(1, reports.size());
        assertEquals("t-arrived", reports.get(0).getStringExtra("task_id"));

        new ReportHandler(app, new RecordingCallback()).handle(carrying("t-report", "B"));
        // Reads the list fetched before this handler ran, so index 1 is the second handler's
        // report.
        assertEquals("t-report", reports.get(1).getStringExtra("task_id"));
        List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        // One notification in total: only ReportHandler posts; the arrived handler only reports.
        assertEquals(1, shown.size());
        assertEquals("B", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
    }
}
