// Stand-in for the phone maker's push service AIDL (another app): the parcel of one call, a command and its extras.
package cn.asus.push;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class DataBuffer implements Parcelable {
    public String cmd;
    public Bundle bundle;

    public DataBuffer(String cmd, Bundle bundle) {
        this.cmd = cmd;
        this.bundle = bundle == null ? new Bundle() : bundle;
    }

    protected DataBuffer(Parcel in) {
        cmd = in.readString();
        bundle = in.readBundle(DataBuffer.class.getClassLoader());
    }

    public static final Creator<DataBuffer> CREATOR = new Creator<DataBuffer>() {
        @Override
        public DataBuffer createFromParcel(Parcel in) {
            return new DataBuffer(in);
        }

        @Override
        public DataBuffer[] newArray(int size) {
            return new DataBuffer[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cmd);
        dest.writeBundle(bundle);
    }
}
