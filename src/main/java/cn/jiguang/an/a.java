package cn.jiguang.an;

import android.content.Context;

import org.json.JSONObject;

// A statistics record that turns into the JSON the traffic counter merges.
public abstract class a {
    protected final Context context;

    protected a(Context context) {
        this.context = context;
    }

    public abstract JSONObject b();
}
