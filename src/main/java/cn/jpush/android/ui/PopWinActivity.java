package cn.jpush.android.ui;

import android.app.Activity;
import android.os.Bundle;

// Declared by the host app; shows a message's page. The page itself comes with the message router.
public class PopWinActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
