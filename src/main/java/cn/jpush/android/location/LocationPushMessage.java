/*
 * Holds one location-based push message as a serializable set of public fields and converts it to
 * and from JSON. Two factories build an instance from JSON. parseWithContext reads a flat layout
 * with extra delivery fields and an embedded message string, which it turns into a PushMessage
 * rule. parse reads the coordinates from a nested object and fills only the core fields. toJson
 * writes every field back at the top level, while copyFrom and updateFrom merge changes into an
 * existing instance. No method here throws from inside its try block; failures yield null or leave
 * fields as they are.
 */
package cn.jpush.android.location;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import java.io.Serializable;

import org.json.JSONObject;

public class LocationPushMessage implements Serializable {
    private static final long serialVersionUID = 2310616383854860780L;
    public String sourceId;
    public String text;
    public String msgId;
    public long interval;
    public String title;
    public boolean rangeEnabled;
    public int repeatDays;
    public int repeatHour;
    public int repeatMinute;
    public long timestamp;
    public int msgType;
    /**
     * Both coordinates default to 200, which is outside every valid longitude and latitude range,
     * so a message whose JSON carries no location keeps a value that cannot pass for a real
     * position.
     */
    public double longitude = 200;
    public double latitude = 200;
    /**
     * Set only when parseWithContext finds a non-empty embedded message string; parse and
     * updateFrom never set it, so it may be null.
     */
    public PushMessage rule;
    public long sequence;
    public String ext;
	public int priority;
	public String sound;
	public int style;
	public String extra;

    /**
     * Missing keys fall back to the optX defaults (empty string, 0, false), except msgType, which
     * defaults to 1, and the coordinates, which default to 200. A null json is logged and yields
     * null. Any exception during parsing, including one from PushMessage.parseMessage, is
     * swallowed and also yields null, so callers must null-check.
     */
    public static LocationPushMessage parseWithContext(Context mContext, JSONObject json) {
        final String PREFIX = XorStringCodec._se_v1("").intern();
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            if(json != null) {
                LocationPushMessage obj = new LocationPushMessage();
                Logger.d(TAG, PREFIX + json.toString());

                obj.sourceId = json.optString(XorStringCodec._se_v1("").intern()); //string
                obj.text = json.optString(XorStringCodec._se_v1("").intern()); //string
                obj.msgId = json.optString(XorStringCodec._se_v1("").intern()); //string
                obj.interval = json.optLong(XorStringCodec._se_v1("").intern()); //long
                obj.title = json.optString(XorStringCodec._se_v1("").intern()); //string
                obj.rangeEnabled = json.optBoolean(XorStringCodec._se_v1("").intern()); //boolean
                obj.repeatDays = json.optInt(XorStringCodec._se_v1("").intern()); //int
                obj.repeatHour = json.optInt(XorStringCodec._se_v1("").intern()); //int
                obj.repeatMinute = json.optInt(XorStringCodec._se_v1("").intern()); //int
                obj.timestamp = json.optLong(XorStringCodec._se_v1("").intern()); //long
                obj.msgType = json.optInt(XorStringCodec._se_v1("").intern(), 1); //1
                {
                    // Unlike parse, the coordinates are read from the top level of json rather
                    // than from a nested object.
                    obj.longitude = json.optDouble(XorStringCodec._se_v1("").intern(), 200);
                    obj.latitude = json.optDouble(XorStringCodec._se_v1("").intern(), 200);
                }
                obj.sequence = json.optLong(XorStringCodec._se_v1("").intern());
                obj.ext = json.optString(XorStringCodec._se_v1("").intern());
				obj.priority = json.optInt(XorStringCodec._se_v1("").intern());
				obj.sound = json.optString(XorStringCodec._se_v1("").intern());
				obj.style = json.optInt(XorStringCodec._se_v1("").intern());
				obj.extra = json.optString(XorStringCodec._se_v1("").intern());

                // The embedded message arrives as a string and is parsed with this app's package
                // name and app key; an empty or absent string leaves rule null.
                final String inAppMessage = json.optString(XorStringCodec._se_v1("").intern());
                if (!TextUtils.isEmpty(inAppMessage)) {
                    obj.rule = PushMessage.parseMessage(inAppMessage, mContext.getPackageName(), JCoreHelper.getAppKey(mContext), 0L);
                }

                return obj;
            }else{
                Logger.w(TAG, "");
            }
        }catch (Throwable e) {
        }
        return null;
    }
	
	/**
	 * A variant that needs no Context: it fills only the fields up to msgType plus the
	 * coordinates, and leaves sequence, ext, priority, sound, style, extra and rule at their
	 * defaults.
	 */
	public static LocationPushMessage parse(JSONObject json) {
        final String PREFIX = XorStringCodec._se_v1("").intern();
        final String TAG = XorStringCodec._se_v1("").intern();
        try {
            if(json != null) {
                LocationPushMessage obj = new LocationPushMessage();
                Logger.d(TAG, PREFIX + json.toString());

                obj.sourceId = json.optString(XorStringCodec._se_v1("").intern()); //string
                obj.text = json.optString(XorStringCodec._se_v1("").intern()); //string
                obj.msgId = json.optString(XorStringCodec._se_v1("").intern()); //string
                obj.interval = json.optLong(XorStringCodec._se_v1("").intern()); //long
                obj.title = json.optString(XorStringCodec._se_v1("").intern()); //string
                obj.rangeEnabled = json.optBoolean(XorStringCodec._se_v1("").intern()); //boolean
                obj.repeatDays = json.optInt(XorStringCodec._se_v1("").intern()); //int
                obj.repeatHour = json.optInt(XorStringCodec._se_v1("").intern()); //int
                obj.repeatMinute = json.optInt(XorStringCodec._se_v1("").intern()); //int
                obj.timestamp = json.optLong(XorStringCodec._se_v1("").intern()); //long
                obj.msgType = json.optInt(XorStringCodec._se_v1("").intern(), 1); //1
                // If the nested object is absent, both coordinates stay at the field default of
                // 200.
                JSONObject location = json.optJSONObject(XorStringCodec._se_v1("").intern());
                if (location != null) {
                    obj.longitude = location.optDouble(XorStringCodec._se_v1("").intern(), 200);
                    obj.latitude = location.optDouble(XorStringCodec._se_v1("").intern(), 200);
                }

                return obj;
            }else{
                Logger.w(TAG, "");
            }
        }catch (Throwable e) {
        }
        return null;
    }

    /**
     * Builds one flat object of all fields; rule contributes only its msgPayload and is omitted
     * when null. A non-finite coordinate makes JSONObject.put throw, which turns the whole result
     * into null.
     */
    public JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();

            json.put(XorStringCodec._se_v1("").intern(), sourceId); //string
            json.put(XorStringCodec._se_v1("").intern(), text); //string
            json.put(XorStringCodec._se_v1("").intern(), msgId); //string
            json.put(XorStringCodec._se_v1("").intern(), interval); //long
            json.put(XorStringCodec._se_v1("").intern(), title); //string
            json.put(XorStringCodec._se_v1("").intern(), rangeEnabled); //boolean
            json.put(XorStringCodec._se_v1("").intern(), repeatDays); //int
            json.put(XorStringCodec._se_v1("").intern(), repeatHour); //int
            json.put(XorStringCodec._se_v1("").intern(), repeatMinute); //int
            json.put(XorStringCodec._se_v1("").intern(), timestamp); //long
            json.put(XorStringCodec._se_v1("").intern(), msgType); //1
            json.put(XorStringCodec._se_v1("").intern(), longitude); //double
            json.put(XorStringCodec._se_v1("").intern(), latitude); //double
            json.put(XorStringCodec._se_v1("").intern(), sequence);
            json.put(XorStringCodec._se_v1("").intern(), ext);
			json.put(XorStringCodec._se_v1("").intern(), priority);
			json.put(XorStringCodec._se_v1("").intern(), sound);
			json.put(XorStringCodec._se_v1("").intern(), style);
			json.put(XorStringCodec._se_v1("").intern(), extra);
			
			if (rule!= null) {
				json.put(XorStringCodec._se_v1("").intern(), rule.msgPayload);
			}

            return json;
        }catch (Throwable e) {
        }
        return null;
    }

	/**
	 * Copies only the six delivery fields and leaves identity, schedule, location and rule
	 * untouched. other must be non-null, because nothing here catches the exception a null would
	 * raise.
	 */
	public void copyFrom(LocationPushMessage other) {
        this.extra = other.extra;
        this.sequence = other.sequence;
        this.ext = other.ext;
		this.sound = other.sound;
		this.priority = other.priority;
		this.style = other.style;
	}
	
    /**
     * Applies a partial update in place: each field changes only when its key is present.
     * Exceptions, including the one a null json raises, are swallowed, so fields written before a
     * failure keep their new values.
     */
    public void updateFrom(JSONObject json) {
        final String repeatMinuteKey = XorStringCodec._se_v1("").intern();
        final String repeatHourKey = XorStringCodec._se_v1("").intern();
        final String repeatDaysKey = XorStringCodec._se_v1("").intern();
        final String rangeEnabledKey = XorStringCodec._se_v1("").intern();
        final String titleKey = XorStringCodec._se_v1("").intern();
        final String msgIdKey = XorStringCodec._se_v1("").intern();
        try {
            if (json.has(msgIdKey)) {
                this.msgId = json.optString(msgIdKey);
            }

            // The -1 default marks an absent key, and zero or negative values are ignored too; for
            // example, an update carrying interval 0 keeps the old interval.
            long newInterval = json.optLong(XorStringCodec._se_v1("").intern(), -1);
            if (newInterval > 0L) {
                this.interval = newInterval;
            }

            if (json.has(titleKey)) {
                this.title = json.optString(titleKey);
            }

            // The repeat fields are read only when rangeEnabled is present and true; when it is
            // false they keep their old values even if the update carries them.
            if (json.has(rangeEnabledKey)) {
                this.rangeEnabled = json.optBoolean(rangeEnabledKey);
                if (this.rangeEnabled) {
                    if (json.has(repeatDaysKey)) {
                        this.repeatDays = json.optInt(repeatDaysKey);
                    }

                    if (json.has(repeatHourKey)) {
                        this.repeatHour = json.optInt(repeatHourKey);
                    }

                    if (json.has(repeatMinuteKey)) {
                        this.repeatMinute = json.optInt(repeatMinuteKey);
                    }
                }
            }

            if (json.has(XorStringCodec._se_v1("").intern())) {
                this.timestamp = json.optLong(XorStringCodec._se_v1("").intern());
            }

            JSONObject location = json.optJSONObject(XorStringCodec._se_v1("").intern());
            if (location != null) {
                // la is checked against ±180 and stored as longitude, and lo is checked against
                // ±90 and stored as latitude. A missing key defaults to 200, which fails the
                // check. For example, an object with only lo = 30 gives la = 200, so a warning is
                // logged and both coordinates stay unchanged.
                double la = location.optDouble(XorStringCodec._se_v1("").intern(), 200);
                double lo = location.optDouble(XorStringCodec._se_v1("").intern(), 200);
                // coordinates outside the valid range are only logged
                if (!(la >= -180.0D && la <= 180.0D && lo >= -90.0D && lo <= 90.0D)) {
                    Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + lo
                            + XorStringCodec._se_v1("").intern() + la + XorStringCodec._se_v1("").intern());
                    // Returning here skips only the coordinate assignment, since every other field
                    // has already been applied above.
                    return;
                }

                this.longitude = la;
                this.latitude = lo;
            }
        }catch(Throwable e) {
        }

    }
}
