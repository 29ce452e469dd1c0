package com.huawei.hms.availableupdate;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * What is known of a partly downloaded package (URL, size, hash, bytes received), kept in shared
 * preferences under the package's name so a download can resume.
 */
public class DownloadRecord {
    private String url;
    private int size;
    private String hash;
    private int received;

    private static SharedPreferences prefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    // Loads the record kept for the name
    public void load(Context context, String name) {
        SharedPreferences preferences = prefs(context, name);
        this.url = preferences.getString("url", null);
        this.size = preferences.getInt("size", 0);
        this.hash = preferences.getString("hash", null);
        this.received = preferences.getInt("received", 0);
    }

    // True when the record is of the same package
    public boolean isSamePackage(String url, int size, String hash) {
        return this.url != null && this.url.equals(url) && this.size == size && this.hash != null && this.hash.equals(hash) && received <= this.size;
    }

    public int getReceived() {
        return received;
    }

    public int getSize() {
        return size;
    }

    // Starts the record of a new download
    public void start(String url, int size, String hash) {
        this.url = url;
        this.size = size;
        this.hash = hash;
        this.received = 0;
    }

    // Keeps the bytes received so far
    public void saveReceived(Context context, int received, String name) {
        this.received = received;
        prefs(context, name).edit().putString("url", url).putInt("size", size).putString("hash", hash)
                .putInt("received", received).apply();
    }
}
