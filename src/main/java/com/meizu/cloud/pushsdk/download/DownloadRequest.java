/*
 * Downloads one URL into a named file under a directory; the Builder only carries the three
 * strings through to the request. execute runs on the calling thread and never throws: it returns
 * an UploadResult holding either the written File or an ErrorDetail with the HTTP status, or -1
 * when no status applies.
 */
package com.meizu.cloud.pushsdk.download;

import com.meizu.cloud.pushsdk.network.error.ErrorDetail;
import com.meizu.cloud.pushsdk.network.result.UploadResult;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

// Downloads a URL into a file of a directory.
public class DownloadRequest {
    private final String url;
    private final String directory;
    private final String fileName;

    private DownloadRequest(String url, String directory, String fileName) {
        this.url = url;
        this.directory = directory;
        this.fileName = fileName;
    }

    public static Builder create(String url, String directory, String fileName) {
        return new Builder(url, directory, fileName);
    }

    public static class Builder {
        private final String url;
        private final String directory;
        private final String fileName;

        Builder(String url, String directory, String fileName) {
            this.url = url;
            this.directory = directory;
            this.fileName = fileName;
        }

        public DownloadRequest build() {
            return new DownloadRequest(url, directory, fileName);
        }
    }

    public UploadResult<File> execute() {
        HttpURLConnection connection = null;
        try {
            File dir = new File(directory);
            // A missing directory is created together with its parents; if that fails, the request
            // ends with code -1 before any network call.
            if (!dir.exists() && !dir.mkdirs()) {
                return UploadResult.failure(new ErrorDetail(-1, "cannot create " + directory, null));
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Both timeouts are 30 000 ms, so a stalled connect or read ends up in the catch below
            // instead of blocking.
            connection.setConnectTimeout(30 * 1000);
            connection.setReadTimeout(30 * 1000);
            int code = connection.getResponseCode();
            // Any status other than 200, even another 2xx, becomes a failure carrying that status
            // and the server's message, and no file is written.
            if (code != HttpURLConnection.HTTP_OK) {
                return UploadResult.failure(new ErrorDetail(code, connection.getResponseMessage(), null));
            }
            File file = new File(dir, fileName);
            InputStream in = connection.getInputStream();
            // An existing file of the same name is truncated and overwritten.
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return UploadResult.success(file);
        } catch (Exception e) {
            // Any exception, such as a malformed URL or an I/O error during the copy, becomes a
            // failure with code -1 and the exception's message.
            return UploadResult.failure(new ErrorDetail(-1, e.getMessage(), null));
        } finally {
            if (connection != null) {
                // The connection is released on every path, whether the request succeeded, failed
                // or threw.
                connection.disconnect();
            }
        }
    }
}
