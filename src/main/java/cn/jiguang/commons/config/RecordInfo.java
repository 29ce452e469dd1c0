/*
 * Mutable holder for one record. It has name, path, url, token, size, type codes, flag and
 * timestamp fields, plus mobile-cell fields from mcc to radioType. Only the first group is printed
 * by toString.
 */
package cn.jiguang.commons.config;

import apkmanager.stringen.v1.XorStringCodec;

public final class RecordInfo {
    public int size;
    public String name;
    public int subType;
    public String token;
    public String url;
    public String path;
    public int type;
    public int flag;
    public long timestamp;
    // The cell that CellInfoParser reads
    public int mcc;
    public int mnc;
    public String operatorCode;
    public String operatorName;
    public int dbm;
    public long cellId;
    public int areaCode;
    public String radioGroup;
    public String radioType;

    public RecordInfo() {
    }

    @Override
    public final String toString() {
        // The cell fields from mcc onward are not printed, and null strings appear as "null"
        // through string concatenation.
        return XorStringCodec._se_v1("").intern() + timestamp + XorStringCodec._se_v1("").intern() + type + XorStringCodec._se_v1("").intern() + subType + XorStringCodec._se_v1("").intern() + size + XorStringCodec._se_v1("").intern() + name + XorStringCodec._se_v1("").intern() + path + XorStringCodec._se_v1("").intern() + url + XorStringCodec._se_v1("").intern() + token + XorStringCodec._se_v1("").intern() + flag + XorStringCodec._se_v1("").intern();
    }
}
