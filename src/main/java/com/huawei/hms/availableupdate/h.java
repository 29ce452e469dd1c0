package com.huawei.hms.availableupdate;

import android.text.TextUtils;

/**
 * An update package: its name, download URL, size and SHA-256 hash.
 */
public class h {
    public final String b;
    public final String c;
    public final int d;
    public final String e;

    public h(String packageName, String url, int size, String hash) {
        this.b = packageName;
        this.c = url;
        this.d = size;
        this.e = hash;
    }

    // True when the package can be downloaded: name, URL, size and hash given
    public boolean a() {
        return !TextUtils.isEmpty(b) && !TextUtils.isEmpty(c) && d > 0 && !TextUtils.isEmpty(e);
    }
}
