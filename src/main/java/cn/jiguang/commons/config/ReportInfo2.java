/*
 * Holds one report record that travels between components as a Parcelable and is sent out as JSON.
 * Several fields start at sentinel values (type -1, code Integer.MIN_VALUE, count and level zero,
 * empty strings and lists) that toJson reads as unset and omits. writeToParcel and the Parcel
 * constructor move all thirteen fields in the same fixed order, which must stay in step; tag and
 * state travel only through the parcel and never reach JSON.
 */
package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ReportInfo2 implements Parcelable {

    /**
     * No setter or getter exists for tag; only the Parcel constructor changes it.
     */
    private String tag = "";
    /**
     * -1 marks unset; any value from 0 up is written by toJson.
     */
    private int type = -1;
    private String content = "";
    /**
     * The list setters store the caller's list itself, so later changes by the caller show up
     * here, and a null list is accepted and skipped by toJson.
     */
    private List<Integer> ids = new ArrayList();
    private String extra = "";
    private List<String> names = new ArrayList();
    /**
     * Integer.MIN_VALUE is the unset marker, so that one value can never be reported; any other
     * code, negatives included, is written.
     */
    private int code = Integer.MIN_VALUE;
    private int state;
    private int count;
    private int level;
    private int flag;
    /**
     * No setter exists; callers fill it through the live list returned by getTags.
     */
    private List<String> tags = new ArrayList();
    private List<String> labels = new ArrayList();

    public void setType(int type) {
        this.type = type;
    }

    public void setContent(String content) {
        // Null becomes the empty string, which toJson then omits.
        this.content = content == null ? "" : content;
    }

    public void setIds(List<Integer> fragmentIds) {
        this.ids = fragmentIds;
    }

    public int getType() {
        return this.type;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setExtra(String extra) {
        this.extra = extra == null ? "" : extra;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public String getContent() {
        return this.content;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setLabels(List<String> labels) {
        this.labels = labels;
    }

    public List<Integer> getIds() {
        return this.ids;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String getExtra() {
        return this.extra;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public List<String> getNames() {
        return this.names;
    }

    public int getCode() {
        return this.code;
    }

    public int getCount() {
        return this.count;
    }

    public int getLevel() {
        return this.level;
    }

    public int getFlag() {
        return this.flag;
    }

    public List<String> getTags() {
        return this.tags;
    }

    public List<String> getLabels() {
        return this.labels;
    }

    /**
     * Serializes the set values; unset or empty values are left out, the flag is always written.
     */
    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        if (this.type >= 0) {
            json.put(XorStringCodec.xorTransform("").intern(), this.type);
        }
        if (this.content != null && !this.content.isEmpty()) {
            json.put(XorStringCodec.xorTransform("").intern(), this.content);
        }
        // Elements are copied in list order into a new JSONArray; the same pattern repeats for
        // names, tags and labels.
        if (this.ids != null && !this.ids.isEmpty()) {
            JSONArray idsArray = new JSONArray();
            for (Integer id : this.ids) {
                idsArray.put(id);
            }
            json.put(XorStringCodec.xorTransform("").intern(), idsArray);
        }
        if (this.extra != null && !this.extra.isEmpty()) {
            json.put(XorStringCodec.xorTransform("").intern(), this.extra);
        }
        if (this.names != null && !this.names.isEmpty()) {
            JSONArray namesArray = new JSONArray();
            for (String name : this.names) {
                namesArray.put(name);
            }
            json.put(XorStringCodec.xorTransform("").intern(), namesArray);
        }
        if (this.code != Integer.MIN_VALUE) {
            json.put(XorStringCodec.xorTransform("").intern(), this.code);
        }
        // Zero and negative counts are both treated as unset; level below follows the same rule.
        if (this.count > 0) {
            json.put(XorStringCodec.xorTransform("").intern(), this.count);
        }
        if (this.level > 0) {
            json.put(XorStringCodec.xorTransform("").intern(), this.level);
        }
        json.put(XorStringCodec.xorTransform("").intern(), this.flag);
        if (this.tags != null && !this.tags.isEmpty()) {
            JSONArray tagsArray = new JSONArray();
            for (String tag : this.tags) {
                tagsArray.put(tag);
            }
            json.put(XorStringCodec.xorTransform("").intern(), tagsArray);
        }
        if (this.labels != null && !this.labels.isEmpty()) {
            JSONArray labelsArray = new JSONArray();
            for (String label : this.labels) {
                labelsArray.put(label);
            }
            json.put(XorStringCodec.xorTransform("").intern(), labelsArray);
        }
        return json;
    }

    public ReportInfo2() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side shifts
     * every later value. createStringArrayList returns null when a null list was written, so
     * names, tags and labels may come back null.
     */
    protected ReportInfo2(Parcel parcel) {
        this.tag = parcel.readString();
        this.type = parcel.readInt();
        this.content = parcel.readString();
        // readList appends into an existing list, so a fresh one is created first.
        this.ids = new ArrayList();
        parcel.readList(this.ids, Integer.class.getClassLoader());
        this.extra = parcel.readString();
        this.names = parcel.createStringArrayList();
        this.code = parcel.readInt();
        this.state = parcel.readInt();
        this.count = parcel.readInt();
        this.level = parcel.readInt();
        this.flag = parcel.readInt();
        this.tags = parcel.createStringArrayList();
        this.labels = parcel.createStringArrayList();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<ReportInfo2> CREATOR = new ReportInfo2Creator();

    @Override
    public int describeContents() {
        // Zero: no file descriptors are among the written contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.tag);
        parcel.writeInt(this.type);
        parcel.writeString(this.content);
        parcel.writeList(this.ids);
        parcel.writeString(this.extra);
        parcel.writeStringList(this.names);
        parcel.writeInt(this.code);
        parcel.writeInt(this.state);
        parcel.writeInt(this.count);
        parcel.writeInt(this.level);
        parcel.writeInt(this.flag);
        parcel.writeStringList(this.tags);
        parcel.writeStringList(this.labels);
    }
}
