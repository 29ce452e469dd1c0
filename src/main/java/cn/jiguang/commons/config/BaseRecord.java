package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.IOException;

/** A record read from a text file of the system (its path given), kept as text. */
public abstract class BaseRecord implements Parcelable {
    protected final String content;

    protected BaseRecord(String path) throws IOException {
        this.content = new String(java.nio.file.Files.readAllBytes(new File(path).toPath()));
    }

    protected BaseRecord(Parcel in) {
        this.content = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(content);
    }
}
