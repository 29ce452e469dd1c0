package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

final class SplitRecordCreator implements Parcelable.Creator<SplitRecord> {
    @Override
    public SplitRecord createFromParcel(Parcel in) {
        return new SplitRecord(in, (byte) 0);
    }

    @Override
    public SplitRecord[] newArray(int size) {
        return new SplitRecord[size];
    }
}
