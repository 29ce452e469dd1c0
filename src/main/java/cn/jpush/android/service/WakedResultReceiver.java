package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

// Host callback: a host subclasses it (declared as a receiver) to learn how its app was woken.
public class WakedResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onWakeMap(HashMap<String, Object> wakeData) {
    }
}
