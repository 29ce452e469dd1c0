/*
 * Receives start commands that carry either a new push token or a message bundle, saves the token
 * in a private preferences file and passes each event to an overridable callback. getStoredToken
 * reads the same file and key, so it returns the last token delivered, or an empty string before
 * any.
 */
package com.huawei.hms.push;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

// Base of the service an app declares to get its push token and messages from the mobile services app;
// the token is kept for HmsInstanceId.
public class HmsMessageService extends Service {
    static final String PREFS = "push_client_self_info";
    static final String KEY_TOKEN = "token";
    public static final String KEY_DATA = "message_data";
    public static final String KEY_INTENT_URI = "intent_uri";
    public static final String KEY_NOTIFY_ID = "notify_id";
    public static final String KEY_TITLE = "title";
    public static final String KEY_BODY = "body";

    public static String getStoredToken(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY_TOKEN, "");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String token = intent.getStringExtra(KEY_TOKEN);
            if (token != null) {
                // The token is saved before onNewToken runs, so a subclass calling getStoredToken
                // inside the callback already reads the new value.
                getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).apply();
                onNewToken(token);
            } else if (intent.getExtras() != null) {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        // Each command stops the service by its own start id, and START_NOT_STICKY keeps the
        // system from restarting it with a null intent after its process is killed.
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
