package cn.jpush.android.popup;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.http.HttpFetcher;
import cn.jpush.android.notify.NotificationUtils;
import cn.jpush.android.receiver.ActionUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;

// What an in-app message needs before it shows: its web page reachable, or the images its template names on disk.
public class RichPushResources {
    private static final String TAG = "RichPushResources";

    // The web page of a web in-app message; null when it cannot be fetched.
    public static String prepareResources(Context context, PushMessage message) {
        String url = message.extraPayload;
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String page = HttpFetcher.fetchString(context, url, "", 3, 3000L);
        return TextUtils.isEmpty(page) ? null : url;
    }

    // The template of the message with each image address replaced by its downloaded file; null when one fails.
    public static JSONObject resolveJsonResources(Context context, PushMessage message) {
        try {
            JSONObject payload = new JSONObject(message.msgPayload);
            if (!localize(context, payload)) {
                return null;
            }
            message.msgPayload = payload.toString();
            return payload;
        } catch (Throwable e) {
            Logger.w(TAG, "template unreadable: " + e);
            return null;
        }
    }

    private static boolean localize(Context context, Object node) throws Exception {
        if (node instanceof JSONObject) {
            JSONObject object = (JSONObject) node;
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                Object value = object.get(key);
                if (value instanceof String && ActionUtil.isHttpUrl((String) value)) {
                    String path = NotificationUtils.getCachedImagePath(context, (String) value, 307200);
                    if (TextUtils.isEmpty(path)) {
                        return false;
                    }
                    object.put(key, path);
                } else if (!localize(context, value)) {
                    return false;
                }
            }
        } else if (node instanceof JSONArray) {
            JSONArray array = (JSONArray) node;
            for (int i = 0; i < array.length(); i++) {
                if (!localize(context, array.get(i))) {
                    return false;
                }
            }
        }
        return true;
    }
}
