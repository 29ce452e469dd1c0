/*
 * Carries notification display settings (title, content, an enabled flag, activity and web URL)
 * and passes them across process boundaries as a Parcelable. fromJson fills only title, content
 * and the flag from a JSON object, while activity and web URL are set only through their setters.
 * writeToParcel and the Parcel constructor must handle the five fields in the same order.
 */
package com.meizu.cloud.pushsdk.handler.action.model;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class NotifyConfig implements Parcelable {
    private String title;
    private String content;
    /**
     * False until set; fromJson changes it only when the enable key is present and non-null.
     */
    private boolean enabled = false;
    private String activity;
    private String webUrl;

    public NotifyConfig() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, with the flag as one byte where
     * any nonzero value means true; a new field must be added to both places at the same position.
     */
    protected NotifyConfig(Parcel in) {
        title = in.readString();
        content = in.readString();
        enabled = in.readByte() != 0;
        activity = in.readString();
        webUrl = in.readString();
    }

    /**
     * Required by Parcelable so the platform can rebuild instances from a Parcel and allocate
     * typed arrays of them.
     */
    public static final Creator<NotifyConfig> CREATOR = new Creator<NotifyConfig>() {
        @Override
        public NotifyConfig createFromParcel(Parcel in) {
            return new NotifyConfig(in);
        }

        @Override
        public NotifyConfig[] newArray(int size) {
            return new NotifyConfig[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String mTitle) {
        this.title = mTitle;
    }

    public void setEnabled(boolean mEnabled) {
        this.enabled = mEnabled;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String mContent) {
        this.content = mContent;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getActivity() {
        return activity;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Never returns null: a null object is logged and yields a default config, and a JSON type
     * error keeps the fields set before it.
     */
    public static NotifyConfig fromJson(JSONObject object) {
        final String TAG_NOTIFY_ENABLE = XorStringCodec._se_v1("").intern();
        final String TAG_NOTIFY_CONTENT = XorStringCodec._se_v1("").intern();
        final String TAG_NOTIFY_TITLE = XorStringCodec._se_v1("").intern();
        NotifyConfig config = new NotifyConfig();
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            if(object != null) {
                if(!object.isNull(TAG_NOTIFY_TITLE)) {
                    String title = object.getString(TAG_NOTIFY_TITLE);
                    config.setTitle(title);
                }

                if(!object.isNull(TAG_NOTIFY_CONTENT)) {
                    String content = object.getString(TAG_NOTIFY_CONTENT);
                    config.setContent(content);
                }
                if(!object.isNull(TAG_NOTIFY_ENABLE)) {
                    int enable = object.getInt(TAG_NOTIFY_ENABLE);
                    // The flag becomes true only when the stored number is 0; 1 or any other value
                    // sets it false.
                    config.setEnabled(enable == 0);
                }
            } else {
                DebugLogger.e(TAG, XorStringCodec._se_v1("").intern());
            }
        } catch (JSONException ex) {
            final String EXCEPTION_MESSAGE = XorStringCodec._se_v1("").intern();
            DebugLogger.e(TAG, EXCEPTION_MESSAGE + ex.getMessage());
        }
        return config;
    }

    public String getWebUrl() {
        return webUrl;
    }

    @Override
    public String toString() {
        return XorStringCodec._se_v1("").intern()
                + title
                + XorStringCodec._se_v1("").intern()
                + content
                + XorStringCodec._se_v1("").intern()
                + enabled
                + XorStringCodec._se_v1("").intern()
                + activity
                + XorStringCodec._se_v1("").intern()
                + webUrl
                + XorStringCodec._se_v1("").intern();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(content);
        // Boolean stored as byte 1 or 0, decoded by the nonzero test in the Parcel constructor.
        dest.writeByte((byte) (enabled ? 1 : 0));
        dest.writeString(activity);
        dest.writeString(webUrl);
    }
}
