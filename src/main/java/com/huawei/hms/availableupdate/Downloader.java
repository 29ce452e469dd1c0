package com.huawei.hms.availableupdate;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Fetches the bytes start..to of a URL into a stream and returns the HTTP status.
 */
public interface Downloader {
    int download(String uri, OutputStream stream, int start, int to, Context context) throws IOException, DownloadException;

    void cancel();

    void close();
}
