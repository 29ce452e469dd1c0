package cn.jpush.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class PushActivityTest {

    // The router hands PushActivity its page: a message's landing page opens in a web view; an intent
    // without a message closes the activity.
    @Test
    public void messagePageOpensAndNoMessageCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushActivity.class);
        // the message format's field names are hidden (blank): one value stands for every field
        intent.putExtra("", "{\"\":\"http://127.0.0.1:1/page.html\"}");
        PushActivity activity = Robolectric.buildActivity(PushActivity.class, intent).setup().get();
        assertEquals("http://127.0.0.1:1/page.html", Shadows.shadowOf(findWebView(activity)).getLastLoadedUrl());

        PushActivity empty = Robolectric.buildActivity(PushActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PushActivity.class)).setup().get();
        assertTrue(empty.isFinishing());
    }

    private static WebView findWebView(PushActivity activity) {
        android.view.ViewGroup content = activity.findViewById(android.R.id.content);
        return (WebView) content.getChildAt(0);
    }
}
