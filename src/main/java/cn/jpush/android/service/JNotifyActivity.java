package cn.jpush.android.service;

import android.app.Activity;
import android.os.Bundle;

// Declared by the host app; a notification click lands here and is handed on.
public class JNotifyActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
