/*
 * Sends HTTP requests through HttpURLConnection and returns response bodies as byte arrays. Each
 * request starts in openConnection, which sets the method, I/O flags, default timeouts and three
 * request headers; callers then replace the timeouts. Form and GET paths turn a parameter map into
 * an encoded query via buildQuery, which is either attached to the URL by appendQuery or written
 * as the POST body. The multipart path writes boundary-delimited text and file parts by hand. Each
 * sending method ends in readResponse and disconnects in a finally block.
 */
package com.igexin.push.util;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class HttpUtil {
    private static final String DEFAULT_SUFFIX = "";
    private static final String DEFAULT_PREFIX = "";
    /**
     * Default connect and read timeout set by openConnection, 30000 ms (30 s); each sending method
     * then overwrites both with its own values.
     */
    private static final int TIMEOUT_MS = 30000;

    public static final String PARAM_SEPARATOR = "";
    public static final String PATH_SEPARATOR = "";

    private static final String METHOD_GET = "GET";

    /**
     * Decodes the whole stream with the given charset through a 256-char buffer, stopping when
     * read returns 0 or -1. An unsupported charset name makes InputStreamReader throw before any
     * read, and the finally still closes the stream.
     */
    private static String readStream(InputStream inputStream, String charset) throws Exception {
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charset));
            StringWriter writer = new StringWriter();
            char[] buffer = new char[256];
            int readCount;
            while ((readCount = reader.read(buffer)) > 0) {
                writer.write(buffer, 0, readCount);
            }
            return writer.toString();
        } finally {
            if (inputStream != null) {
                inputStream.close();
            }
        }
    }

    /**
     * Splits the content type into parts, trims each, and takes the first part that starts with
     * the marker; its value after the first separator is returned trimmed, with limit 2 keeping
     * later separators inside the value. A part with no value ends the search there, and a null or
     * empty header, no matching part or an empty value all fall through to the fixed charset at
     * the end.
     */
    private static String extractCharset(String contentType) {
        if (!TextUtils.isEmpty(contentType)) {
            String[] parts = contentType.split(XorStringCodec._se_v1("").intern());
            for (String part : parts) {
                String trimmed = part.trim();
                if (trimmed.startsWith(XorStringCodec._se_v1("").intern())) {
                    String[] keyValues = trimmed.split(XorStringCodec._se_v1("").intern(), 2);
                    if (keyValues.length == 2 && !TextUtils.isEmpty(keyValues[1])) {
                        return keyValues[1].trim();
                    }
                    break;
                }
            }
        }
        return XorStringCodec._se_v1("").intern();
    }

    /**
     * Joins entries as key, separator and URL-encoded value, using hasParams to put the pair
     * delimiter before every pair but the first. Keys are appended unencoded. A null or empty map
     * returns null, but a map whose entries are all dropped returns an empty string; both callers
     * treat either as no query.
     */
    private static String buildQuery(Map<String, String> params, String charset) throws Exception {
        if (params != null && !params.isEmpty()) {
            if (TextUtils.isEmpty(charset)) {
                charset = XorStringCodec._se_v1("").intern();
            }
            StringBuilder queryBuilder = new StringBuilder();
            boolean hasParams = false;
            for (Map.Entry<String, String> entry : params.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                // Entries with a null or empty key or value are skipped silently rather than sent
                // as empty pairs.
                if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                    if (hasParams) {
                        queryBuilder.append(XorStringCodec._se_v1("").intern());
                    } else {
                        hasParams = true;
                    }
                    queryBuilder
                            .append(key)
                            .append(XorStringCodec._se_v1("").intern())
                            .append(URLEncoder.encode(value, charset));
                }
            }
            return queryBuilder.toString();
        }
        return null;
    }

    /**
     * Configures a connection without connecting it, so request properties can still be set.
     * Output is enabled so POST callers can write a body.
     */
    private static HttpURLConnection openConnection(URL url, String method, String contentType) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        connection.setRequestMethod(method);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        connection.setRequestProperty(
                XorStringCodec._se_v1("").intern(),
                XorStringCodec._se_v1("").intern()
        );
        connection.setRequestProperty(
                XorStringCodec._se_v1("").intern(),
                contentType
        );
        // Header value is the host, a separator, then the explicit port or, when the URL has none
        // (getPort returns -1), the scheme default; for example an https URL with no port yields
        // the host followed by 443.
        String hostHeader = url.getHost() + XorStringCodec._se_v1("").intern() + (url.getPort() == -1 ? url.getDefaultPort() : url.getPort());
        connection.setRequestProperty(
                XorStringCodec._se_v1("").intern(),
                hostHeader
        );
        return connection;
    }

    /**
     * Parses the base URL first, so a malformed base throws even when there is no query; an empty
     * or null query returns that parsed URL unchanged.
     */
    private static URL appendQuery(String baseUrl, String query) throws Exception {
        URL url = new URL(baseUrl);
        if (TextUtils.isEmpty(query)) {
            return url;
        }
        String urlStr;
        // The separator depends on whether the URL already carries a query; in both branches it is
        // added only when the base does not already end with it, so it is never doubled.
        if (TextUtils.isEmpty(url.getQuery())) {
            String separator = XorStringCodec._se_v1("").intern();
            if (!baseUrl.endsWith(separator)) {
                urlStr = new StringBuilder().append(baseUrl).append(separator).append(query).toString();
            } else {
                urlStr = new StringBuilder().append(baseUrl).append(query).toString();
            }
        } else {
            String separator = XorStringCodec._se_v1("").intern();
            if (!baseUrl.endsWith(separator)) {
                urlStr = new StringBuilder().append(baseUrl).append(separator).append(query).toString();
            } else {
                urlStr = new StringBuilder().append(baseUrl).append(query).toString();
            }
        }
        // The joined string is parsed again, so the combined text must still form a valid URL.
        return new URL(urlStr);
    }

    private static URL buildUrl(String baseUrl, Map<String, String> params, String charset) throws Exception {
        String query = buildQuery(params, charset);
        return appendQuery(baseUrl, query);
    }

    /**
     * Reads the stream to its end through a 1024-byte buffer. Any read failure is logged and
     * yields null instead of an exception, so readResponse can return null even after a successful
     * status; closing the buffered stream in finally also closes the wrapped one.
     */
    private static byte[] readBytes(InputStream is) {
        BufferedInputStream bis = null;
        try {
            bis = new BufferedInputStream(is);
            ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
            byte[] buffer = new byte[1024];
            int read;
            while ((read = bis.read(buffer)) != -1) {
                baos.write(buffer, 0, read);
            }
            return baos.toByteArray();
        } catch (Exception e) {
            PushLogger.logException(e);
            return null;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    PushLogger.logException(e);
                }
            }
        }
    }

    /**
     * Concatenates a marker, the boundary, a separator and the suffix, then encodes them in
     * charset; an unknown charset name throws UnsupportedEncodingException.
     */
    private static byte[] encodeBytes(String boundary, String suffix, String charset) throws IOException {
        String content = new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(boundary)
                .append(XorStringCodec._se_v1("").intern())
                .append(suffix)
                .toString();
        return content.getBytes(charset);
    }

    /**
     * Opens a connection with the caller's content type, writes data as the entire body and
     * returns readResponse's bytes. Failures while opening or writing are logged and rethrown. The
     * finally closes the output stream before disconnecting and skips whichever was never created.
     */
    private static byte[] postRaw(String urlStr, String contentType, byte[] data, int connectTimeout, int readTimeout) throws Exception {
        OutputStream os = null;
        HttpURLConnection connection = null;
        try {
            try {
                URL url = new URL(urlStr);
                connection = openConnection(url, XorStringCodec._se_v1("").intern(), contentType);
                // These replace the 30 s defaults from openConnection and must be set before
                // getOutputStream connects.
                connection.setConnectTimeout(connectTimeout);
                connection.setReadTimeout(readTimeout);
            } catch (IOException e) {
                PushLogger.logException(e);
                throw e;
            }
            try {
                os = connection.getOutputStream();
                os.write(data);
                return readResponse(connection);
            } catch (Exception e) {
                PushLogger.logException(e);
                throw e;
            }
        } finally {
            if (os != null) {
                os.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static byte[] postFormWithDefaultCharset(String urlStr, Map<String, String> params, int connectTimeout, int readTimeout) throws Exception {
        return postForm(urlStr, params, XorStringCodec._se_v1("").intern(), connectTimeout, readTimeout);
    }

    /**
     * GET with params encoded into the URL in the given charset; the catch only rethrows, so its
     * role is to let finally disconnect on success and on failure alike.
     */
    private static byte[] getBytesWithCharset(String urlStr, Map<String, String> params, int connectTimeout, int readTimeout, String charset) throws Exception {
        HttpURLConnection connection = openGetConnection(urlStr, params, connectTimeout, readTimeout, charset);
        try {
            return readResponse(connection);
        } catch (Exception e) {
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The content type is a fixed marker followed by the charset name, and String.valueOf turns a
     * null charset into the text null here instead of throwing.
     */
    private static byte[] postForm(String urlStr, Map<String, String> params, String charset, int connectTimeout, int readTimeout) throws Exception {
        String contentType = XorStringCodec._se_v1("").intern().concat(String.valueOf(charset));
        String query = buildQuery(params, charset);
        // When buildQuery returns null for a null or empty map, the body is an empty array.
        byte[] data = query != null ? query.getBytes(charset) : new byte[0];
        return postRaw(urlStr, contentType, data, connectTimeout, readTimeout);
    }

    /**
     * Any non-empty file map selects multipart, otherwise a plain form POST; each branch uses its
     * own fixed charset.
     */
    private static byte[] postMultipartOrForm(String urlStr, Map<String, String> params, Map<String, FileData> files, int connectTimeout, int readTimeout) throws Exception {
        if (files != null && !files.isEmpty()) {
            String charset = XorStringCodec._se_v1("").intern();
            return postMultipart(urlStr, params, files, charset, connectTimeout, readTimeout);
        }
        String charset = XorStringCodec._se_v1("").intern();
        return postForm(urlStr, params, charset, connectTimeout, readTimeout);
    }

    /**
     * Writes a multipart body by hand: a boundary line and a header-plus-value text for each
     * param, a boundary line, a header and the raw bytes for each file, then a closing boundary.
     * The boundary is the current time in milliseconds as decimal text and must appear identically
     * in the content type and in every delimiter.
     */
    private static byte[] postMultipart(String urlStr, Map<String, String> params, Map<String, FileData> files, String charset, int connectTimeout, int readTimeout) throws Exception {
        String boundaryPrefix = XorStringCodec._se_v1("").intern();
        String boundary = "" + System.currentTimeMillis();
        OutputStream os = null;
        HttpURLConnection connection = null;
        try {
            // The content type carries both the charset and the boundary, which the receiver needs
            // to locate part edges.
            String contentType = new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(charset)
                    .append(XorStringCodec._se_v1("").intern())
                    .append(boundary)
                    .toString();

            URL url = new URL(urlStr);
            connection = openConnection(url, XorStringCodec._se_v1("").intern(), contentType);
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            try {
                os = connection.getOutputStream();

                // The delimiter written before every part is computed once and reused.
                byte[] boundaryBytes = new StringBuilder(boundaryPrefix)
                        .append(boundary)
                        .append(XorStringCodec._se_v1("").intern())
                        .toString()
                        .getBytes(charset);

                String partPrefix = XorStringCodec._se_v1("").intern();

                // params is iterated without a null check, so it must be non-null here; values are
                // written as-is, not URL-encoded.
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    String key = entry.getKey();
                    String value = entry.getValue();
                    String header = partPrefix
                            + key
                            + XorStringCodec._se_v1("").intern()
                            + value;
                    byte[] headerBytes = header.getBytes(charset);
                    os.write(boundaryBytes);
                    os.write(headerBytes);
                }

                for (Map.Entry<String, FileData> entry : files.entrySet()) {
                    FileData fileData = entry.getValue();
                    // A missing file name is taken from the backing file only when that file
                    // exists, and is stored back into fileData, mutating the caller's object.
                    if (fileData.fileName == null && fileData.file != null && fileData.file.exists()) {
                        fileData.fileName = fileData.file.getName();
                    }

                    String fileName = fileData.fileName;
                    // Sniffing runs only when no MIME type was set, and its result is stored on
                    // fileData so a later use of the same object skips it.
                    if (fileData.mimeType == null) {
                        byte[] data = fileData.getData();
                        String bmp = XorStringCodec._se_v1("").intern();
                        String png = XorStringCodec._se_v1("").intern();
                        String gif = XorStringCodec._se_v1("").intern();
                        String jpg = XorStringCodec._se_v1("").intern();
                        // Guess the image type from the leading magic bytes
                        String type = null;
                        // Null data or data shorter than ten bytes skips every check, since the
                        // jpg test reads index 9; tests run in the order gif, png, jpg, bmp and
                        // the first match wins.
                        if (data != null && data.length >= 10) {
                            byte b0 = data[0];
                            byte b1 = data[1];
                            if (b0 == 71 && b1 == 73 && data[2] == 70) {
                                type = gif;
                            } else if (b1 == 80 && data[2] == 78 && data[3] == 71) {
                                type = png;
                            } else if (data[6] == 74 && data[7] == 70 && data[8] == 73 && data[9] == 70) {
                                type = jpg;
                            } else if (b0 == 66 && b1 == 77) {
                                type = bmp;
                            }
                        }

                        // type is compared by equals against the same strings assigned above; when
                        // nothing matched, type stays null and the final else assigns the generic
                        // type.
                        if (jpg.equals(type)) {
                            fileData.mimeType = XorStringCodec._se_v1("").intern();
                        } else if (gif.equals(type)) {
                            fileData.mimeType = XorStringCodec._se_v1("").intern();
                        } else if (png.equals(type)) {
                            fileData.mimeType = XorStringCodec._se_v1("").intern();
                        } else if (bmp.equals(type)) {
                            fileData.mimeType = XorStringCodec._se_v1("").intern();
                        } else {
                            fileData.mimeType = XorStringCodec._se_v1("").intern();
                        }
                    }

                    String mimeType = fileData.mimeType;
                    // The header holds the file name, or a fallback when it is null or empty, then
                    // the MIME type; the file map's keys are not written anywhere.
                    String segment = partPrefix
                            + XorStringCodec._se_v1("").intern()
                            + XorStringCodec._se_v1("").intern()
                            + (TextUtils.isEmpty(fileName) ? XorStringCodec._se_v1("").intern() : fileName)
                            + XorStringCodec._se_v1("").intern()
                            + mimeType
                            + XorStringCodec._se_v1("").intern();
                    byte[] segmentBytes = segment.getBytes(charset);
                    os.write(boundaryBytes);
                    os.write(segmentBytes);
                    byte[] fileBytes = fileData.getData();
                    // Null data still emits the boundary and header, producing a part with an
                    // empty body.
                    if (fileBytes != null) {
                        os.write(fileBytes);
                    }
                }

                // The closing delimiter reuses the prefix and boundary with a different suffix and
                // has to follow every part.
                byte[] terminator = new StringBuilder(boundaryPrefix)
                        .append(boundary)
                        .append(XorStringCodec._se_v1("").intern())
                        .toString()
                        .getBytes(charset);
                os.write(terminator);
                return readResponse(connection);
            } catch (Exception e) {
                PushLogger.logException(e);
                throw e;
            }
        } finally {
            if (os != null) {
                os.close();
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Posts raw bytes with a fixed content type and 10 s connect and read timeouts; it is the only
     * public method, and postRaw logs and rethrows its errors.
     */
    public static byte[] post(String urlStr, byte[] data) throws Exception {
        String contentType = XorStringCodec._se_v1("").intern();
        int timeout = 10000;
        return postRaw(urlStr, contentType, data, timeout, timeout);
    }

    /**
     * A non-null error stream sends the body through readErrorResponse; otherwise the normal input
     * stream is read fully by readBytes, which may return null on a read failure.
     */
    private static byte[] readResponse(HttpURLConnection connection) throws Exception {
        InputStream is = connection.getErrorStream();
        if (is == null) {
            is = connection.getInputStream();
            return readBytes(is);
        }
        String body = readErrorResponse(connection);
        // getBytes without arguments uses the platform default charset, not the charset the body
        // was decoded with.
        return body.getBytes();
    }

    /**
     * Decodes the error body with the charset taken from the response content type and returns it
     * like a normal body. An empty body becomes an IOException whose message is the status code, a
     * separator and the status message.
     */
    private static String readErrorResponse(HttpURLConnection connection) throws Exception {
        String contentType = connection.getContentType();
        String charset = extractCharset(contentType);
        String body = readStream(connection.getErrorStream(), charset);
        if (TextUtils.isEmpty(body)) {
            int code = connection.getResponseCode();
            String message = connection.getResponseMessage();
            throw new IOException(code + XorStringCodec._se_v1("").intern() + message);
        }
        return body;
    }

    /**
     * Builds the URL with params encoded in charset, opens it and sets the caller's timeouts;
     * nothing is written, so the connection is still unconnected and the caller must read and
     * disconnect it.
     */
    private static HttpURLConnection openGetConnection(String urlStr, Map<String, String> params, int connectTimeout, int readTimeout, String charset) throws Exception {
        String contentType = XorStringCodec._se_v1("").intern().concat(String.valueOf(charset));
        URL url = buildUrl(urlStr, params, charset);
        HttpURLConnection connection = openConnection(url, XorStringCodec._se_v1("").intern(), contentType);
        connection.setConnectTimeout(connectTimeout);
        connection.setReadTimeout(readTimeout);
        return connection;
    }

    /**
     * Wraps endpoint and secret between fixed markers and encodes the result in charset. A null or
     * empty endpoint is replaced by a fixed fallback, while secret is appended as-is, so a null
     * secret becomes the text null.
     */
    private static byte[] encodeRequestBytes(String endpoint, String secret, String charset) throws IOException {
        if (TextUtils.isEmpty(endpoint)) {
            endpoint = XorStringCodec._se_v1("").intern();
        }
        String content = new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(endpoint)
                .append(XorStringCodec._se_v1("").intern())
                .append(secret)
                .append(XorStringCodec._se_v1("").intern())
                .toString();
        return content.getBytes(charset);
    }

    /**
     * Delegates to getBytesWithCharset with a fixed charset.
     */
    private static byte[] getWithDefaultCharset(String urlStr, Map<String, String> params, int connectTimeout, int readTimeout) throws Exception {
        return getBytesWithCharset(urlStr, params, connectTimeout, readTimeout, XorStringCodec._se_v1("").intern());
    }

    /**
     * Same flow as getBytesWithCharset with a fixed charset: build and open, read through
     * readResponse, and disconnect in finally whether reading succeeds or throws.
     */
    private static byte[] getSafely(String urlStr, Map<String, String> params, int connectTimeout, int readTimeout) throws Exception {
        HttpURLConnection connection = openGetConnection(urlStr, params, connectTimeout, readTimeout, XorStringCodec._se_v1("").intern());
        try {
            return readResponse(connection);
        } catch (Exception e) {
            throw e;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
