package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

final class SessionInfoCreator implements Parcelable.Creator<SessionInfo> {
    @Override
    public SessionInfo createFromParcel(Parcel in) {
        return new SessionInfo(in);
    }

    @Override
    public SessionInfo[] newArray(int size) {
        return new SessionInfo[size];
    }
}
