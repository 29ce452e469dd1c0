/*
 * Holds a named record with start, end and rate integers that can be passed as a Parcelable and
 * serialized to a four-key JSON object. The setter turns a null name into the empty string, and
 * the Parcel constructor reads fields in the order writeToParcel writes them.
 */
package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

public final class SimpleInfo implements Parcelable {

    private String name = "";
    private int start;
    private int end;
    private int rate;

    public void setName(String name) {
        this.name = name == null ? "" : name;
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void setRate(int rate) {
        this.rate = rate;
    }

    public String getName() {
        return this.name;
    }

    public int getStart() {
        return this.start;
    }

    public int getEnd() {
        return this.end;
    }

    public int getRate() {
        return this.rate;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        // readString in the Parcel constructor can assign null despite the setter's guard, so
        // toJson substitutes the empty string again.
        String name = this.name == null ? "" : this.name;
        json.put(XorStringCodec.xorTransform("").intern(), name);
        // start, end and rate are written as given, with no check that start precedes end.
        json.put(XorStringCodec.xorTransform("").intern(), this.start);
        json.put(XorStringCodec.xorTransform("").intern(), this.end);
        json.put(XorStringCodec.xorTransform("").intern(), this.rate);
        return json;
    }

    public SimpleInfo() {
    }

    protected SimpleInfo(Parcel parcel) {
        this.name = parcel.readString();
        this.start = parcel.readInt();
        this.end = parcel.readInt();
        this.rate = parcel.readInt();
    }

    /**
     * Android rebuilds instances through this static CREATOR field.
     */
    public static final Parcelable.Creator<SimpleInfo> CREATOR = new SimpleInfoCreator();

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.name);
        parcel.writeInt(this.start);
        parcel.writeInt(this.end);
        parcel.writeInt(this.rate);
    }
}
