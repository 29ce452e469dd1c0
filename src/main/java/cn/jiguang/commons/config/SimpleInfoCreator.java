package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

final class SimpleInfoCreator implements Parcelable.Creator<SimpleInfo> {
    @Override
    public SimpleInfo createFromParcel(Parcel in) {
        return new SimpleInfo(in);
    }

    @Override
    public SimpleInfo[] newArray(int size) {
        return new SimpleInfo[size];
    }
}
