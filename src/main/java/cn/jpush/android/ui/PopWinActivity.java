/*
 * Delegates its lifecycle to a page object that the push action supplies. It closes at once when
 * no page comes back, and forwards destruction only when a page was obtained.
 */
package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.local.ProxyActivityAction;

// Declared by the host app; shows a message's page, which the command router hands in.
public class PopWinActivity extends Activity {
    private ProxyActivityAction page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        page = JPushConstants.getPushAction().getPopWinActivity(this);
        if (page == null) {
            finish();
            return;
        }
        page.onCreate(this, savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // page stays null when onCreate ended early, so this guard skips the forward.
        if (page != null) {
            page.onDestroy(this);
        }
        super.onDestroy();
    }
}
