package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

final class ReportInfo2Creator implements Parcelable.Creator<ReportInfo2> {
    @Override
    public ReportInfo2 createFromParcel(Parcel in) {
        return new ReportInfo2(in);
    }

    @Override
    public ReportInfo2[] newArray(int size) {
        return new ReportInfo2[size];
    }
}
