package cn.jpush.android.local;

import android.app.Activity;
import android.os.Bundle;

// The page a host activity (PushActivity, PopWinActivity) shows: the activity hands it its lifecycle.
public abstract class ProxyActivityAction {

    public void onCreate(Activity activity, Bundle savedInstanceState) {
    }

    public void onDestroy(Activity activity) {
    }
}
