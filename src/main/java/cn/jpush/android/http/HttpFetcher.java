/*
 * Downloads the body of a URL over HttpURLConnection, either as a String or as bytes, with retry
 * loops around single attempts. Every fetch path first asks JCoreHelper.isContinueBusiness and
 * gives up with null before any network work when it answers false. A successful read is reported
 * to JCoreHelper.netMonitor with the url, label and body length. The byte paths layer outer loops
 * (fetchBytesWithRetry, fetchBytesWithDelay) over inner attempts (fetchBytesOnce,
 * fetchBytesAttempt). fetchBytesOnce can record timed-out urls in the static cachedUrls map, which
 * getCached reads and removeCached clears.
 */
package cn.jpush.android.http;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.receiver.StringDecoder;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.HashMap;

import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLPeerUnverifiedException;

import org.apache.http.conn.ConnectTimeoutException;

public class HttpFetcher {

    /**
     * Both constants are computed once at class load by StringDecoder.decode.
     */
    public static final String DECODED_VALUE = StringDecoder.decode(new byte[]{});
    private static final String DECODED_INTERNAL_VALUE = StringDecoder.decode(new byte[]{});

    /**
     * Fetch string with retry
     */
    public static String fetchString(Context context, String url, String label,
            int maxRetries, long retryDelayMs) {

        // Log text is the decoded prefix followed by the url; it is logged at debug level under
        // shortConnKey.
        String TAG = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(url).toString();

        String shortConnKey = XorStringCodec.xorTransform("").intern();

        Logger.d(shortConnKey, TAG);

        // When this gate is false the method returns null at once, without retries or sleeps.
        boolean isContinueBusiness = JCoreHelper.isContinueBusiness(context);
        Logger.w(shortConnKey, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(isContinueBusiness).toString());

        if (!isContinueBusiness) {
            Logger.w(shortConnKey, XorStringCodec.xorTransform("").intern());
            return null;
        }

        // Legitimate args reset
        if (maxRetries < 1 || maxRetries > 10) {
            maxRetries = 1;
        }
        if (retryDelayMs < 200 || retryDelayMs > 60 * 1000) {
            retryDelayMs = 2 * 1000;
        }
        String resultStr = null;
        // state keeps the last response code across attempts so the failure log can report it; it
        // stays -1 if no response was ever read.
        int state = -1;
        int count = 0;
        InputStream inputStream = null;
        HttpURLConnection connection = null;
        // The loop makes maxRetries + 1 attempts: with maxRetries 3, count goes 0, 1, 2, 3, and
        // the loop breaks after the fourth failure, having slept three times.
        do {
            inputStream = null;
            connection = null;
            try {
                // The inner catch takes every Throwable, so the outer Exception and AssertionError
                // handlers only see what escapes the cleanup in the finally block.
                try {
                    URL strUrl = new URL(url);
                    connection = (HttpURLConnection) strUrl.openConnection();
                    connection.setRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                    connection.setRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                    state = connection.getResponseCode();
                    Logger.v(shortConnKey, XorStringCodec.xorTransform("").intern() + state);
                    // Any code other than 200 is not an error here; it simply falls through to the
                    // next retry.
                    if (state == 200) {
                        inputStream = connection.getInputStream();
                        byte[] datas = readStream(inputStream);
                        JCoreHelper.netMonitor(context, url, label, 0, datas.length);
                        // The body is decoded with a charset name produced by xorTransform, and
                        // the method returns on the first success.
                        resultStr = new String(datas, XorStringCodec.xorTransform("").intern());
                        return resultStr;
                    }
                } catch (Throwable e) {
                    Logger.d(shortConnKey, XorStringCodec.xorTransform("").intern() + count
                            + XorStringCodec.xorTransform("").intern() + state);
                } finally {
                    if (null != connection) {
                        try {
                            connection.disconnect();
                        } catch (Throwable e) {
                        }
                    }
                    // Runs after disconnect on every attempt; inputStream is still null when the
                    // response was not 200.
                    AdUtil.closeQuietly((Closeable) inputStream);
                }
            } catch (Exception e) {
                Logger.d(shortConnKey, XorStringCodec.xorTransform("").intern() + e.getMessage());
            } catch (AssertionError e) {
                Logger.e(shortConnKey, XorStringCodec.xorTransform("").intern() + e.toString());
            }
            count++;
            if (count > maxRetries) {
                break;
            } else {
                try {
                    // An interruption is swallowed and the next attempt still runs after the
                    // catch.
                    Thread.sleep(retryDelayMs);
                } catch (InterruptedException e) {
                }
            }
        } while (count <= maxRetries);
        // Reached only when every attempt failed, so resultStr is still null here.
        return resultStr;
    }

    /**
     * Shared static state: fetchBytesOnce adds a url only after a timeout and only when checkSize
     * is true, getCached reads it and removeCached deletes it.
     */
    private static HashMap<String, String> cachedUrls = new HashMap<String, String>();

    /**
     * Get cached value for url
     */
    public static String getCached(String url) {
        // Returns null both for an unknown url and for an empty map.
        if (null != cachedUrls && cachedUrls.size() > 0 && cachedUrls.containsKey(url)) {
            return cachedUrls.get(url);
        }
        return null;
    }

    /**
     * Fetch bytes with retry, without marking timed-out urls
     */
    public static byte[] fetchBytesWithRetry(Context context, String url, String label,
            int connectMs, int sizeThreshold) {
        // Passes checkSize false, so timeouts in these attempts never reach cachedUrls.
        return fetchBytesWithRetry(context, url, label, connectMs, sizeThreshold, false);
    }

    /**
     * Fetch bytes with retry
     */
    public static byte[] fetchBytesWithRetry(Context context, String url, String label,
            int connectMs, int sizeThreshold, boolean checkSize) {
        // connectMs is used as the number of attempts, not a timeout: each attempt calls
        // fetchBytesOnce back to back with no delay, and zero or a negative value returns null
        // without trying.
        for (int loop = 0; loop < connectMs; loop++) {
            byte[] goon = fetchBytesOnce(context, url, label, sizeThreshold, checkSize);
            if (null != goon) {
                return goon;
            }
        }
        return null;
    }

    /**
     * Fetch bytes with delay
     */
    public static byte[] fetchBytesWithDelay(Context context, String url, String label,
            int maxRetries, long retryDelayMs, int attempts) {
        // Each outer pass runs fetchBytesAttempt's full retry loop, so the request can be sent up
        // to attempts times (maxRetries + 1) in total.
        for (int loop = 0; loop < attempts; loop++) {
            byte[] goon = fetchBytesAttempt(context, url, label, maxRetries, retryDelayMs);
            if (null != goon) {
                return goon;
            }
        }
        return null;
    }

    /**
     * Fetch bytes once
     */
    private static byte[] fetchBytesOnce(Context context, String url, String label,
            int sizeThreshold, boolean checkSize) {

        String oversize = XorStringCodec.xorTransform("").intern();
        String notFound = XorStringCodec.xorTransform("").intern();
        String errPrefix = XorStringCodec.xorTransform("").intern();
        String invalidPrefix = XorStringCodec.xorTransform("").intern();
        String errFinal = XorStringCodec.xorTransform("").intern();

        String TAG = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(url).toString();

        {
            String shortConnKey = XorStringCodec.xorTransform("").intern();

            Logger.d(shortConnKey, TAG);

            boolean isContinueBusiness = JCoreHelper.isContinueBusiness(context);
            Logger.w(shortConnKey, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(isContinueBusiness).toString());

            byte[] datas = null;
            HttpURLConnection connection = null;
            InputStream inputStream = null;

            if (!isContinueBusiness) {
                Logger.w(shortConnKey, XorStringCodec.xorTransform("").intern());
                return null;
            }

            // Minimum threshold
            if (sizeThreshold <= 30 * 1024) {
                sizeThreshold = 30 * 1024;
            }

            try {

                URL u = new URL(url);
                connection = (HttpURLConnection) u.openConnection();
                connection.setRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                connection.addRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                // Connecting may take up to 30 seconds, but each read stalls for at most 5 seconds
                // before a SocketTimeoutException.
                connection.setConnectTimeout(30 * 1000);

                connection.setReadTimeout(5 * 1000);

                int responseCode = connection.getResponseCode();
                // Any non-200 status ends the attempt with null; 400 and 404 get their own log
                // texts, and other codes are logged together with the url.
                if (responseCode != HttpURLConnection.HTTP_OK) {
                    if (HttpURLConnection.HTTP_BAD_REQUEST == responseCode) {
                        Logger.d(shortConnKey, invalidPrefix + url);
                    } else if (HttpURLConnection.HTTP_NOT_FOUND == responseCode) {
                        Logger.d(shortConnKey, notFound + url);
                    } else {
                        Logger.d(shortConnKey, errPrefix + responseCode + XorStringCodec.xorTransform("").intern() + url);
                    }
                    return null;
                }

                // getContentLength returns -1 when the length is unknown; -1 passes both checks
                // below, so the body is returned as read.
                int contLen = connection.getContentLength();
                inputStream = connection.getInputStream();

                if (null != inputStream) {
                    datas = readStream(inputStream);
                }

                JCoreHelper.netMonitor(context, url, label, 0, datas.length);

                // A declared length of 0 yields null even if bytes were read.
                if (null == datas || contLen == 0) {
                    Logger.d(shortConnKey, XorStringCodec.xorTransform("").intern());
                    return null;
                } else {
                    // The limit is checked against the declared length, not the bytes read: with
                    // threshold 30720 and Content-Length 50000 the body is dropped.
                    if (contLen > sizeThreshold) {
                        Logger.d(shortConnKey, oversize + sizeThreshold);
                        return null;
                    }
                    // A body shorter than the declared length counts as incomplete: 1000 bytes
                    // read against Content-Length 2000 returns null.
                    if (datas.length < contLen) {
                        Logger.d(shortConnKey, XorStringCodec.xorTransform("").intern());
                        return null;
                    }
                }
                return datas;

            } catch (ConnectTimeoutException e) {

                // Only with checkSize true is the url recorded in cachedUrls, so callers can look
                // up timed-out urls through getCached.
                if (checkSize) {
                    cachedUrls.put(url, XorStringCodec.xorTransform("").intern());
                }
            } catch (SocketTimeoutException e) {

                if (checkSize) {
                    cachedUrls.put(url, XorStringCodec.xorTransform("").intern());
                }
            } catch (Throwable th) {
                Logger.w(shortConnKey, new StringBuilder(errFinal).append(th.getMessage()).toString());
            } finally {
                // Closes the stream before disconnecting, and ignores any failure during cleanup.
                try {
                    if (null != inputStream) {
                        inputStream.close();
                    }
                    if (null != connection) {
                        connection.disconnect();
                    }
                } catch (Throwable th) {
                }
            }
            // After a caught exception this returns whatever datas holds, which is null unless the
            // failure happened after the body was read.
            return datas;
        }
    }

    /**
     * Read stream to byte array
     */
    public static byte[] readStream(InputStream inputStream) throws IOException {
        // Delegates to AdUtil.readAllBytes and lets its IOException reach the caller.
        return AdUtil.readAllBytes(inputStream);
    }

    /**
     * Remove cached URL
     */
    public static void removeCached(String url) {
        try {
            if (null != cachedUrls) {
                // Failures are swallowed, and removing a url that is not present changes nothing.
                cachedUrls.remove(url);
            }
        } catch (Throwable th) {
        }
    }

    /**
     * Fetch bytes, retrying with increasing delay
     */
    public static byte[] fetchBytesAttempt(Context context, String url, String label,
            int maxRetries, long retryDelayMs) {
        boolean isContinueBusiness = JCoreHelper.isContinueBusiness(context);
        String shortConnKey = XorStringCodec.xorTransform("").intern();
        Logger.w(shortConnKey, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(isContinueBusiness).toString());

        if (!isContinueBusiness) {
            Logger.w(shortConnKey, XorStringCodec.xorTransform("").intern());
            return null;
        }

        // Same defaults as fetchString: maxRetries outside 1 to 10 becomes 1, and retryDelayMs
        // outside 200 to 60000 becomes 2000.
        if (maxRetries < 1 || maxRetries > 10) {
            maxRetries = 1;
        }
        if (retryDelayMs < 200 || retryDelayMs > 60 * 1000) {
            retryDelayMs = 2 * 1000;
        }
        String debugMsg = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(url).toString();

        Logger.d(shortConnKey, debugMsg);
        byte[] goon = null;
        URL u = null;
        HttpURLConnection con = null;
        InputStream is = null;
        int state = -1;
        int resumeSize = 0;
        int retryCount = 0;
        // is and con are declared outside the loop, so each iteration's finally block closes
        // whatever the latest attempt left in them.
        do {
            try {
                u = new URL(url);
                con = (HttpURLConnection) u.openConnection();
                con.setRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
                con.addRequestProperty(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());

                state = con.getResponseCode();
                Logger.v(shortConnKey, XorStringCodec.xorTransform("").intern() + state);
                // A 200 response ends the loop at once, even before the length checks run; the
                // content length is kept in resumeSize for those checks.
                if (state == 200) {
                    resumeSize = con.getContentLength();
                    is = con.getInputStream();
                    if (null != is) {
                        goon = readStream(is);
                    }
                    break;
                }
            } catch (SSLHandshakeException e) {
                Logger.dd(shortConnKey, XorStringCodec.xorTransform("").intern() + e.getMessage());
                goon = null;
                break;
            } catch (SSLPeerUnverifiedException e) {
                // A peer verification failure or any other Exception is logged and then retried.
                Logger.ee(shortConnKey, XorStringCodec.xorTransform("").intern());
            } catch (Exception e) {
                Logger.d(shortConnKey, XorStringCodec.xorTransform("").intern() + e.getMessage());
            } finally {
                if (null != is) {
                    try {
                        is.close();
                    } catch (IOException e1) {
                    }
                }
                if (null != con) {
                    con.disconnect();
                }
            }
            retryCount++;
            // Exhausting the retries returns null straight away, so netMonitor is not called on
            // this path.
            if (retryCount > maxRetries) {
                return null;
            }

            try {

                // The delay grows linearly: with retryDelayMs 2000 the sleeps are 2000, 4000 and
                // 6000 ms for retries one to three.
                long sleepTime = retryCount * retryDelayMs;

                Thread.sleep(sleepTime);
            } catch (InterruptedException e) {
            }
        } while (retryCount <= maxRetries);

        // The traffic report uses 0 as the length when no body was read.
        JCoreHelper.netMonitor(context, url, label, 0, null != goon ? goon.length : 0);

        if (200 == state) {
            try {
                // A declared length of 0 gives null; -1 (unknown length) is non-zero and passes
                // the shortfall check, so the body is returned as read.
                if (resumeSize != 0) {

                    // If no stream was opened, goon is null, the length access throws, and the
                    // catch below logs it before the method returns null.
                    if (goon.length < resumeSize) {
                        Logger.d(shortConnKey, XorStringCodec.xorTransform("").intern());
                        return null;
                    }
                    return goon;
                } else {

                    Logger.d(shortConnKey, XorStringCodec.xorTransform("").intern());
                    return null;
                }
            } catch (Exception e) {
                Logger.d(shortConnKey, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(e.getMessage()).toString());
            }
        } else if (HttpURLConnection.HTTP_BAD_REQUEST == state) {
            Logger.d(shortConnKey, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(url).toString());
        } else if (HttpURLConnection.HTTP_NOT_FOUND == state) {
            Logger.d(shortConnKey, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(url).toString());
        } else {
            Logger.d(shortConnKey, new StringBuilder(XorStringCodec.xorTransform("").intern()).append(state).append(XorStringCodec.xorTransform("").intern()).append(url).toString());

        }
        return null;
    }

}
