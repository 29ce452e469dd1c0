package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleRecordCreator implements Parcelable.Creator<SimpleRecord> {
    @Override
    public SimpleRecord createFromParcel(Parcel in) {
        return new SimpleRecord(in, (byte) 0);
    }

    @Override
    public SimpleRecord[] newArray(int size) {
        return new SimpleRecord[size];
    }
}
