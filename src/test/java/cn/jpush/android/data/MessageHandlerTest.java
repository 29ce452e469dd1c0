/*
 * Checks that MessageHandler.handleMessage delivers a custom message to the app's
 * JPushMessageReceiver subclass once. Of the three calls, the first two target this app and the
 * third another package. The test never holds the receiver instance, so AppReceiver collects
 * messages in a static list.
 */
package cn.jpush.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;

import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageHandlerTest {

    public static class AppReceiver extends JPushMessageReceiver {
        static final List<CustomMessage> messages = new ArrayList<CustomMessage>();

        @Override
        public void onMessage(Context context, CustomMessage message) {
            messages.add(message);
        }
    }

    // A custom message for this app reaches the app's receiver once; the same message again is dropped.
    @Test
    public void customMessageReachesTheAppOnceAndIsNotDeliveredTwice() {
        Context context = RuntimeEnvironment.getApplication();
        // Declaring the receiver in the package manager lets it be found by class.
        shadowOf(context.getPackageManager()).addReceiverIfNotPresent(new ComponentName(context, AppReceiver.class));
        // the message format's field names are hidden (blank): one value stands for every field
        String message = "{\"\":\"m-1\"}";

        // The first two calls differ only in the sixth argument (1L, then 2L); the third names
        // another package. Only the first may reach the receiver.
        MessageHandler.handleMessage(context, 1, message, context.getPackageName(), "key", 1L, (byte) 0);
        MessageHandler.handleMessage(context, 1, message, context.getPackageName(), "key", 2L, (byte) 0);
        MessageHandler.handleMessage(context, 1, message, "other.app", "key", 3L, (byte) 0);

        assertEquals(1, AppReceiver.messages.size());
        assertNotNull(AppReceiver.messages.get(0));
    }
}
