/*
 * Carries one report as mutable fields that can be passed between Android components as a
 * Parcelable and turned into a JSONObject. Setters for text fields turn null into an empty string.
 * Several numeric fields start at sentinels meaning unset: -1, or Integer.MIN_VALUE for score. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them. toJson
 * always writes the core fields and adds optional ones only when they differ from their unset
 * value, serializing the nested location and network objects through their own toJson.
 */
package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportInfo implements Parcelable {
    private int sourceType;
    private ReportInfo2 location;
    private SimpleInfo network;
    private int subType;
    private String title = "";
    private String summary = "";
    private int level;
    private int count;
    private List<String> tags = new ArrayList<>();
    private int flags;
    private int priority;
    /**
     * Integer.MIN_VALUE marks score as unset, so any real value, including 0 or a negative, is
     * emitted by toJson.
     */
    private int score = Integer.MIN_VALUE;
    private String message = "";
    private int retries;
    /**
     * -1 means unset for start, end and step; toJson emits each only when it is 0 or more.
     */
    private int start = -1;
    private int end = -1;
    private int step = -1;
    private String extra = "";
    private String detail = "";
    /**
     * -1 is the default, but toJson writes limit only when above zero, so 0 is skipped as well.
     */
    private int limit = -1;
    private List<Integer> codes = new ArrayList<>();

    public ReportInfo() {
        // Default constructor
    }

    /**
     * Reads must follow the write order in writeToParcel field by field; reordering either side
     * shifts every later value into the wrong field.
     */
    protected ReportInfo(Parcel in) {
        sourceType = in.readInt();
        subType = in.readInt();
        title = in.readString();
        summary = in.readString();
        level = in.readInt();
        count = in.readInt();
        tags = in.createStringArrayList();
        // Nested objects are read with their own class loaders so their creators can be found.
        location = in.readParcelable(ReportInfo2.class.getClassLoader());
        network = in.readParcelable(SimpleInfo.class.getClassLoader());
        flags = in.readInt();
        priority = in.readInt();
        score = in.readInt();
        message = in.readString();
        retries = in.readInt();
        start = in.readInt();
        end = in.readInt();
        step = in.readInt();
        extra = in.readString();
        detail = in.readString();
        limit = in.readInt();
        // readList fills an existing list, so a fresh one is created here before reading.
        codes = new ArrayList<>();
        in.readList(codes, Integer.class.getClassLoader());
    }

    public static final Creator<ReportInfo> CREATOR = new ReportInfoCreator();

    public final JSONObject toJson() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XorStringCodec._se_v1("").intern(), flags);
        jsonObject.put(XorStringCodec._se_v1("").intern(), sourceType);
        jsonObject.put(XorStringCodec._se_v1("").intern(), subType);
        // Null guards keep JSONObject.put from receiving null, which would remove the key instead
        // of storing an empty string.
        jsonObject.put(XorStringCodec._se_v1("").intern(), title != null ? title : "");
        jsonObject.put(XorStringCodec._se_v1("").intern(), summary != null ? summary : "");
        jsonObject.put(XorStringCodec._se_v1("").intern(), level);
        jsonObject.put(XorStringCodec._se_v1("").intern(), count);

        JSONArray tagsArray = new JSONArray();
        // Null or empty tags are dropped, so the array may be shorter than the tag list.
        if (tags != null) {
            for (String tag : tags) {
                if (!TextUtils.isEmpty(tag))
                    tagsArray.put(tag);
            }
        }
        jsonObject.put(XorStringCodec._se_v1("").intern(), tagsArray);

        // Priority, like limit, counts as set only when positive.
        if (priority > 0) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), priority);
        }
        if (score != Integer.MIN_VALUE) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), score);
        }
        if (!TextUtils.isEmpty(message)) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), message);
        }
        // Retries is written whenever nonzero, so negative values are kept.
        if (retries != 0) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), retries);
        }
        // Example: start 0 is written, while the default -1 is skipped.
        if (start >= 0) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), start);
        }
        if (end >= 0) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), end);
        }
        if (step >= 0) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), step);
        }
        // Extra is skipped when empty or equal to either of two encoded reserved values.
        if (!TextUtils.isEmpty(extra) && !XorStringCodec._se_v1("").intern().equals(extra) &&
                !XorStringCodec._se_v1("").intern().equals(extra)) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), extra);
        }
        if (!TextUtils.isEmpty(detail)) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), detail);
        }
        if (limit > 0) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), limit);
        }

        // An empty or null code list produces no key at all rather than an empty array.
        if (codes != null && !codes.isEmpty()) {
            JSONArray codeArray = new JSONArray();
            for (Integer code : codes) {
                codeArray.put(code);
            }
            jsonObject.put(XorStringCodec._se_v1("").intern(), codeArray);
        }

        if (location != null) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), location.toJson());
        }
        if (network != null) {
            jsonObject.put(XorStringCodec._se_v1("").intern(), network.toJson());
        }

        return jsonObject;
    }

    public final void setSourceType(int sourceType) {
        this.sourceType = sourceType;
    }

    public final void setLocation(ReportInfo2 location) {
        this.location = location;
    }

    public final void setNetwork(SimpleInfo network) {
        this.network = network;
    }

    public final void setTitle(String title) {
        this.title = title != null ? title : "";
    }

    public final void setCodes(List<Integer> codes) {
        // Stores the caller's list itself, so later changes by the caller show in toJson and the
        // parcel; with null, toJson skips the codes key.
        this.codes = codes;
    }

    public final int getSourceType() {
        return sourceType;
    }

    public final void setSubType(int subType) {
        this.subType = subType;
    }

    public final void setSummary(String summary) {
        this.summary = summary != null ? summary : "";
    }

    public final int getSubType() {
        return subType;
    }

    public final void setLevel(int level) {
        this.level = level;
    }

    public final void addTag(String tag) {
        // Null and empty tags are ignored here, so empty tags can only enter through the list
        // returned by getTags.
        if (tag != null && !tag.isEmpty()) {
            tags.add(tag);
        }
    }

    public final String getSummary() {
        return summary;
    }

    public final void setMessage(String message) {
        this.message = message != null ? message : "";
    }

    public final void setCount(int count) {
        this.count = count;
    }

    @Override
    public final int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    public final int getLevel() {
        return level;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final void setExtra(String extra) {
        this.extra = extra != null ? extra : "";
    }

    public final int getCount() {
        return count;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setDetail(String detail) {
        this.detail = detail != null ? detail : "";
    }

    public final List<String> getTags() {
        // Returns the live list; callers can add to it directly.
        return tags;
    }

    public final void setScore(int score) {
        this.score = score;
    }

    public final ReportInfo2 getLocation() {
        return location;
    }

    public final void setRetries(int retries) {
        this.retries = retries;
    }

    public final SimpleInfo getNetwork() {
        return network;
    }

    public final void setStart(int start) {
        this.start = start;
    }

    public final int getPriority() {
        return priority;
    }

    public final void setEnd(int end) {
        this.end = end;
    }

    public final int getScore() {
        return score;
    }

    public final void setStep(int step) {
        this.step = step;
    }

    public final String getMessage() {
        return message;
    }

    public final void setLimit(int limit) {
        this.limit = limit;
    }

    public final int getRetries() {
        return retries;
    }

    public final int getStart() {
        return start;
    }

    public final int getEnd() {
        return end;
    }

    public final int getStep() {
        return step;
    }

    public final String getExtra() {
        return extra;
    }

    public final String getDetail() {
        return detail;
    }

    public final int getLimit() {
        return limit;
    }

    public final List<Integer> getCodes() {
        return codes;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(sourceType);
        dest.writeInt(subType);
        dest.writeString(title);
        dest.writeString(summary);
        dest.writeInt(level);
        dest.writeInt(count);
        dest.writeStringList(tags);
        // The flags parameter here is the parcel write flags, passed on to the nested objects.
        dest.writeParcelable(location, flags);
        dest.writeParcelable(network, flags);
        // this.flags is the report's own field, not the parcel write flags parameter that shadows
        // it.
        dest.writeInt(this.flags);
        dest.writeInt(priority);
        dest.writeInt(score);
        dest.writeString(message);
        dest.writeInt(retries);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(step);
        dest.writeString(extra);
        dest.writeString(detail);
        dest.writeInt(limit);
        dest.writeList(codes);
    }
}
