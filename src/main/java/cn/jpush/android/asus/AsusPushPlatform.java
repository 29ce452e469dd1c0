/*
 * Every command goes out the same way, through PushRuntime.post with a fresh id from
 * PushRuntime.nextId. register, stopPush and resumePush differ only in the command string and the
 * payload. Support needs both the manufacturer check and the runtime's permission check.
 */
package cn.jpush.android.asus;

import android.content.Context;
import android.os.Bundle;

import cn.jpush.android.api.JThirdPlatFormInterface;
import cn.jpush.android.core.PushRuntime;
import cn.jpush.android.prefs.AppPrefs;

import org.json.JSONObject;

// The phone maker's channel (rom type 6): commands go to its push service through PushRuntime's connection;
// the token the service handed back is kept in AppPrefs.
public class AsusPushPlatform extends JThirdPlatFormInterface {
    static final String CMD_REGISTER = "register";
    static final String CMD_STOP = "stop";
    static final String CMD_RESUME = "resume";

    @Override
    public void init(Context context) {
        AppPrefs.init(context);
    }

    @Override
    public boolean isSupport(Context context) {
        return cn.jpush.android.j.PlatformUtils.isExpectedManufacturer(context) && PushRuntime.hasPermission(context);
    }

    @Override
    public void register(Context context, Bundle bundle) {
        JSONObject payload = new JSONObject();
        try {
            if (bundle != null) {
                for (String key : bundle.keySet()) {
                    Object value = bundle.get(key);
                    if (value != null) {
                        // Each non-null bundle entry is copied in its string form, so number or
                        // boolean extras arrive as text; entries with null values are dropped.
                        payload.put(key, String.valueOf(value));
                    }
                }
            }
        } catch (Throwable ignored) {
        }
        PushRuntime.post(context, CMD_REGISTER, PushRuntime.nextId(), payload);
    }

    @Override
    public byte getRomType(Context context) {
        return 6;
    }

    @Override
    public String getToken(Context context) {
        return AppPrefs.getValue(context);
    }

    @Override
    public void stopPush(Context context) {
        // Stop and resume send no payload, only the command and a new id.
        PushRuntime.post(context, CMD_STOP, PushRuntime.nextId(), null);
    }

    @Override
    public void resumePush(Context context) {
        PushRuntime.post(context, CMD_RESUME, PushRuntime.nextId(), null);
    }
}
