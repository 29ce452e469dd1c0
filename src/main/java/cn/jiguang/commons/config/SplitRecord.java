/*
 * Splits one text record from the base class into fields once, at construction, and exposes fixed
 * positions as typed values. Through a Parcel, the split fields are written after the base data
 * and read back in that order, so the split is not repeated.
 */
package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.IOException;

public final class SplitRecord extends BaseRecord {
    private final String[] fields;

    private SplitRecord(String record) throws IOException {
        super(record);
        // Splitting once here lets every getter index the array directly.
        fields = content.split(XorStringCodec._se_v1("").intern());
    }

    private SplitRecord(Parcel in) {
        super(in);
        // Must come after super(in), matching writeToParcel, which writes the base data before the
        // array.
        fields = in.createStringArray();
    }

    SplitRecord(Parcel in, byte unused) {
        this(in);
    }

    public static SplitRecord fromIndex(int i) throws IOException {
        return new SplitRecord(String.format(java.util.Locale.ENGLISH, XorStringCodec._se_v1("").intern(), i));
    }

    public final String getName() {
        // Two encoded substrings are removed from field 1, each everywhere it occurs.
        return fields[1].replace(XorStringCodec._se_v1("").intern(), "").replace(XorStringCodec._se_v1("").intern(), "");
    }

    public final char getType() {
        // An empty field 2 throws StringIndexOutOfBoundsException.
        return fields[2].charAt(0);
    }

    public final int getSize() {
        // Getters parse on each call and catch nothing: a short record throws
        // ArrayIndexOutOfBoundsException and a non-numeric field throws NumberFormatException.
        return Integer.parseInt(fields[7]);
    }

    public final long getStartTime() {
        return Long.parseLong(fields[13]);
    }

    public final long getEndTime() {
        return Long.parseLong(fields[14]);
    }

    public final long getDuration() {
        return Long.parseLong(fields[15]);
    }

    public final long getBytesIn() {
        return Long.parseLong(fields[16]);
    }

    public final long getBytesOut() {
        return Long.parseLong(fields[17]);
    }

    public final long getPacketsIn() {
        // Positions 18 and 20 are skipped; only the odd neighbours are read.
        return Long.parseLong(fields[19]);
    }

    public final long getPacketsOut() {
        return Long.parseLong(fields[21]);
    }

    public final long getLatency() {
        return Long.parseLong(fields[22]);
    }

    public final int getFlagsA() {
        return Integer.parseInt(fields[39]);
    }

    public final int getFlagsB() {
        return Integer.parseInt(fields[40]);
    }

    public static final Parcelable.Creator<SplitRecord> CREATOR = new SplitRecordCreator();

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeStringArray(fields);
    }
}
