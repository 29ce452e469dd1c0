/*
 * Starts PopupActivity through create, start and resume with an intent carrying one extra. It
 * checks that the activity finishes itself and that ActivityDispatcher.createHandler gives no
 * handler for it.
 */
package com.igexin.push.popup;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.igexin.sdk.PopupActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PopupActivityTest {
    @Test
    public void theDispatcherFindsNoHandlerForAChannelSoThePopupFinishes() {
        // the channel names the dispatcher compares with are blank: no named channel picks a handler
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PopupActivity.class);
        intent.putExtra("", "popup");
        // Finishing is checked after resume, so a finish called in any of the three lifecycle
        // steps passes.
        PopupActivity activity = Robolectric.buildActivity(PopupActivity.class, intent).create().start().resume().get();
        assertTrue(activity.isFinishing());
        assertNull(ActivityDispatcher.createHandler(activity));
    }
}
