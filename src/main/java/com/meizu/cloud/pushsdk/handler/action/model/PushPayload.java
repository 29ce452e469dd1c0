/*
 * Wraps a raw push payload string together with two parsed parts: a ThrottleConfig and a
 * NotifyConfig. The parts are read from two nested JSON objects. Both the string constructor and
 * fromJson fall back to default-constructed configs when parsing fails, and they log the error.
 * Callers that use these two entry points therefore get non-null parts. The Parcel methods carry
 * all three fields in the fixed order payload, throttle, extra.
 */
package com.meizu.cloud.pushsdk.handler.action.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class PushPayload implements Parcelable {

    /**
     * The original JSON text. It is kept only by the string constructor and the Parcel
     * constructor; fromJson leaves it null.
     */
    private String payload;
    private ThrottleConfig throttle;
    private NotifyConfig extra;

    /**
     * The activity and webUrl arguments are copied into the NotifyConfig only on the path where
     * parsing succeeds.
     */
    public PushPayload(String payload, String activity, String webUrl) {
        this.payload = payload;
        // An empty or null payload skips parsing and goes straight to the default configs in the
        // else branch.
        if (!TextUtils.isEmpty(payload)) {
            try {
                JSONObject object = new JSONObject(payload);
                // Throttle is parsed before extra, so a missing extra object throws after throttle
                // was already assigned.
                throttle = ThrottleConfig.fromJson(object.getJSONObject(XorStringCodec._se_v1("").intern()));
                extra = NotifyConfig.fromJson(object.getJSONObject(XorStringCodec._se_v1("").intern()));
                extra.setActivity(activity);
                extra.setWebUrl(webUrl);

            } catch (JSONException e) {
                // Both parts are replaced by defaults, so a throttle that parsed successfully is
                // discarded when the extra object is missing.
                throttle = new ThrottleConfig();
                extra = new NotifyConfig();
                String message = new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(e.getMessage()).toString();
                DebugLogger.e(XorStringCodec._se_v1("").intern(), message);
            }
        } else {
            throttle = new ThrottleConfig();
            extra = new NotifyConfig();
        }
    }

    /**
     * Builds a payload from JSON only, without activity or webUrl. Every Exception is caught,
     * including one from null or malformed input, so the method never throws and never returns
     * null.
     */
    public static PushPayload fromJson(String jsonString) {
        PushPayload pushPayload = new PushPayload();
        try {
            JSONObject object = new JSONObject(jsonString);
            pushPayload.setThrottle(ThrottleConfig.fromJson(object.getJSONObject(XorStringCodec._se_v1("").intern())));
            pushPayload.setExtra(NotifyConfig.fromJson(object.getJSONObject(XorStringCodec._se_v1("").intern())));
        } catch (Exception e) {
            String message = new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(e.getMessage()).toString();
            DebugLogger.e(XorStringCodec._se_v1("").intern(), message);
            // Both parts are reset here, matching the constructor's all-or-nothing fallback.
            pushPayload.setExtra(new NotifyConfig());
            pushPayload.setThrottle(new ThrottleConfig());
        }
        return pushPayload;
    }

    public ThrottleConfig getThrottle() {
        return this.throttle;
    }

    public void setThrottle(ThrottleConfig throttle) {
        this.throttle = throttle;
    }

    public void setExtra(NotifyConfig extra) {
        this.extra = extra;
    }

    public NotifyConfig getExtra() {
        return this.extra;
    }

    public int describeContents() {
        return 0;
    }

    /**
     * Appends payload, throttle and extra after their label strings and ends with a literal '}'.
     * Null fields print as "null".
     */
    public String toString() {
        StringBuilder builder;
        (builder = new StringBuilder(XorStringCodec._se_v1(
                "").intern())
                .append(this.payload).append(XorStringCodec._se_v1(""
                ).intern()).append(this.throttle).append(XorStringCodec._se_v1(
                "").intern()))
                .append(this.extra).append('}');
        return builder.toString();
    }



    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.payload);
        // Nested Parcelables are written with the same flags. The Parcel constructor reads them
        // back with each class's own loader.
        dest.writeParcelable(this.throttle, flags);
        dest.writeParcelable(this.extra, flags);
    }

    /**
     * Leaves all three fields null. fromJson relies on this before it fills in the parts.
     */
    public PushPayload() {
    }

    protected PushPayload(Parcel in) {
        this.payload = in.readString();
        this.throttle = in.readParcelable(ThrottleConfig.class.getClassLoader());
        this.extra = in.readParcelable(NotifyConfig.class.getClassLoader());
    }

    public static final Parcelable.Creator<PushPayload> CREATOR = new Parcelable.Creator<PushPayload>() {
        @Override
        public PushPayload createFromParcel(Parcel source) {
            return new PushPayload(source);
        }

        @Override
        public PushPayload[] newArray(int size) {
            return new PushPayload[size];
        }
    };
}
