/*
 * Wraps one text record built by the base class from a formatted source. It extracts a single
 * count by scanning the delimited pieces for a labeled entry.
 */
package cn.jiguang.commons.config;

import android.os.Parcel;
import android.os.Parcelable;

import apkmanager.stringen.v1.XorStringCodec;

import java.io.IOException;

public final class SimpleRecord extends BaseRecord {

    private SimpleRecord(String data) throws IOException {
        super(data);
    }

    private SimpleRecord(Parcel in) {
        super(in);
    }

    /**
     * The byte parameter only distinguishes this package-visible constructor from the private one
     * it delegates to.
     */
    SimpleRecord(Parcel in, byte unused) {
        this(in);
    }

    public static SimpleRecord fromIndex(int i) throws IOException {
        // Formatting with Locale.ENGLISH keeps the digits of i in ASCII whatever the device
        // language.
        return new SimpleRecord(String.format(java.util.Locale.ENGLISH, XorStringCodec._se_v1("").intern(), i));
    }

    public final int getCount() {
        String str = XorStringCodec._se_v1("").intern();
        String target = null;
        try {
            String prefix = XorStringCodec._se_v1("").intern();
            for (String s : content.split(XorStringCodec._se_v1("").intern())) {
                // The first piece starting with the label wins; the text after the label is
                // trimmed.
                if (s.startsWith(prefix + str)) {
                    target = s.split(prefix + str)[1].trim();
                    break;
                }
            }
            // Only the first token of that text is parsed; no match leaves target null, and that
            // NullPointerException, like a bad number, ends in -1.
            return Integer.parseInt(target.split(XorStringCodec._se_v1("").intern())[0]);
        } catch (Throwable e) {
            return -1;
        }
    }

    public static final Parcelable.Creator<SimpleRecord> CREATOR = new SimpleRecordCreator();
}
