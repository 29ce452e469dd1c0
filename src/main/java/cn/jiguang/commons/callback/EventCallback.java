package cn.jiguang.commons.callback;

import android.os.Bundle;

import org.json.JSONObject;

// Receives the events of the shared module: a JSON report or an action bundle.
public interface EventCallback {
    void onJson(JSONObject jsonObject);

    void onBundle(Bundle bundle);
}
