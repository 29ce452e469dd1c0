package cn.jpush.android.service;

import android.app.Activity;
import android.os.Bundle;

import cn.jpush.android.local.JPushConstants;

// Declared by the host app; a notification click lands here and is handed to the command router.
public class JNotifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        JPushConstants.getPushAction().handleNotificationIntent(this, getIntent());
        finish();
    }
}
