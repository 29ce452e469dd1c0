package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

final class ReportInfoCreator implements Parcelable.Creator<ReportInfo> {
    @Override
    public ReportInfo createFromParcel(Parcel in) {
        return new ReportInfo(in);
    }

    @Override
    public ReportInfo[] newArray(int size) {
        return new ReportInfo[size];
    }
}
