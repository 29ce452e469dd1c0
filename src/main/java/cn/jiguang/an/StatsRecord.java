package cn.jiguang.an;

import android.content.Context;

import org.json.JSONObject;

// A statistics record that turns into the JSON the traffic counter merges.
public abstract class StatsRecord {
    protected final Context context;

    protected StatsRecord(Context context) {
        this.context = context;
    }

    public abstract JSONObject toJson();
}
