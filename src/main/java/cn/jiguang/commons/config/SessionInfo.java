/*
 * Mutable record of a session entry with text, type, priority, four optional index values and a
 * list of ReportInfo items, which can be turned into JSON or passed through an Android Parcel.
 * Setters turn null strings into empty ones and addItem drops null items. The Parcel constructor
 * must read fields in exactly the order writeToParcel writes them; reordering or adding a field on
 * one side alone corrupts every value after it.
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

public final class SessionInfo implements Parcelable {

    private String title = "";
    private String content = "";
    private int type;
    private int priority;
    /**
     * -1 marks these four indices as unset; toJson writes each only when it is zero or more.
     */
    private int pageId = -1;
    private int position = -1;
    private int rank = -1;
    private int layer = -1;
    private List<ReportInfo> items = new ArrayList<>();

    public final void setTitle(String title) {
        this.title = title == null ? "" : title;
    }

    public final void setContent(String content) {
        this.content = content == null ? "" : content;
    }

    public final void setType(int type) {
        this.type = type;
    }

    public final void setPriority(int priority) {
        this.priority = priority;
    }

    public final void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public final void setPosition(int position) {
        this.position = position;
    }

    public final void setRank(int rank) {
        this.rank = rank;
    }

    public final void setLayer(int layer) {
        this.layer = layer;
    }

    public final void addItem(ReportInfo item) {
        if (item != null) {
            this.items.add(item);
        }
    }

    public final JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // The null guards cover instances rebuilt from a Parcel, whose title and content bypass
        // the setters and may be null.
        json.put(XorStringCodec.xorTransform("").intern(), title == null ? "" : title);
        json.put(XorStringCodec.xorTransform("").intern(), content == null ? "" : content);
        json.put(XorStringCodec.xorTransform("").intern(), type);
        json.put(XorStringCodec.xorTransform("").intern(), priority);
        // For example, pageId 3 with position still -1 emits the page key but no position key.
        if (pageId >= 0) {
            json.put(XorStringCodec.xorTransform("").intern(), pageId);
        }
        if (position >= 0) {
            json.put(XorStringCodec.xorTransform("").intern(), position);
        }
        if (rank >= 0) {
            json.put(XorStringCodec.xorTransform("").intern(), rank);
        }
        if (layer >= 0) {
            json.put(XorStringCodec.xorTransform("").intern(), layer);
        }
        JSONArray arr = new JSONArray();
        // Null items and items whose JSON is empty are skipped, so the array can be shorter than
        // items.
        if (this.items != null) {
            for (ReportInfo item : this.items) {
                if (item != null) {
                    JSONObject itemJson = item.toJson();
                    if (itemJson.length() > 0) {
                        arr.put(itemJson);
                    }
                }
            }
        }
        json.put(XorStringCodec.xorTransform("").intern(), arr);
        return json;
    }

    protected SessionInfo(Parcel in) {
        this.title = in.readString();
        this.content = in.readString();
        this.type = in.readInt();
        this.priority = in.readInt();
        this.pageId = in.readInt();
        this.position = in.readInt();
        this.rank = in.readInt();
        this.layer = in.readInt();
        // Reads the list back with ReportInfo's CREATOR, matching writeTypedList in writeToParcel.
        this.items = in.createTypedArrayList(ReportInfo.CREATOR);
    }

    public SessionInfo() {
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.content);
        dest.writeInt(this.type);
        dest.writeInt(this.priority);
        dest.writeInt(this.pageId);
        dest.writeInt(this.position);
        dest.writeInt(this.rank);
        dest.writeInt(this.layer);
        dest.writeTypedList(this.items);
    }

    /**
     * Android's Parcel machinery looks up this static field by the name CREATOR to rebuild
     * instances.
     */
    public static final Creator<SessionInfo> CREATOR = new SessionInfoCreator();
}
