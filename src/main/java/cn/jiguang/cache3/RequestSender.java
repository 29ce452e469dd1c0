/*
 * Builds and sends report POSTs and maps HTTP status codes to LocateResult codes. 200 gives 0 and
 * 401 gives -3. 404, 410, 429 and the other codes of 500 or above give -1. 503, unlisted codes
 * below 500 and every failure give -2. postWithRetry sends a ReportPayload body unchanged, with
 * headers from setupRequest. postEncrypted optionally gzips a string body, and
 * setupEncryptedRequest transforms it with CryptoUtil and picks headers by a level number. Both
 * build the request once and resend the same object only while the server answers 3005 and
 * attempts remain.
 */
package cn.jiguang.cache3;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.control3.Logger2;
import cn.jiguang.net.HttpRequest;
import cn.jiguang.net.HttpResponse;
import cn.jiguang.net.HttpUtils;
import cn.jiguang.net.JGTrustManager;
import cn.jiguang.stats2.AnalyticsHelper;
import cn.jiguang.util.CommonUtils;
import cn.jiguang.util.CryptoUtil;
import cn.jiguang.util.HashUtils;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Set;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class RequestSender {

    /**
     * Created lazily by the setup methods and attached to every later request; while it stays
     * null, requests go out without a custom trust manager.
     */
    public static JGTrustManager sslTrustManager = null;

    /**
     * maxAttempts counts requests, not retries. With 3, the answers 3005, 3005, 200 give code 0,
     * while three answers of 3005 end the loop with the fallback -2. A value of 0 or less sends
     * nothing. retryableErrors only supplies the request type text through toString.
     */
    public static LocateResult postWithRetry(Context context, String url, ReportManager.ReportPayload payload, int maxAttempts, Set<String> retryableErrors) {
        String errorMsg = XorStringCodec._se_v1("").intern();

        try {
            HttpRequest request = new HttpRequest(url);
            request.setType(retryableErrors.toString());
            setupRequest(request, context, payload);

            HttpResponse response;
            int statusCode;

            while (maxAttempts > 0) {
                // The count is decremented before sending, so the logged value is the number of
                // attempts left after this one.
                maxAttempts--;
                response = HttpUtils.httpPost(context, request);
                statusCode = response.getResponseCode();

                Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + statusCode + XorStringCodec._se_v1("").intern() + maxAttempts);

                if (statusCode == 200) {
                    return new LocateResult(0, response.getResponseBody());
                } else if (statusCode == 401) {
                    return new LocateResult(-3, response.getResponseBody());
                } else if (statusCode == 404 || statusCode == 410 || statusCode == 429) {
                    return new LocateResult(-1, response.getResponseBody());
                } else if (statusCode == 503) {
                    return new LocateResult(-2, response.getResponseBody());
                } else if (statusCode == 3005) {
                    // 3005: try again while attempts remain
                    continue;
                } else if (statusCode >= 500) {
                    return new LocateResult(-1, response.getResponseBody());
                } else {
                    // Codes below 500 that are not listed above, such as 400 or 302, give -2, the
                    // same as a failure.
                    return new LocateResult(-2, response.getResponseBody());
                }
            }
        } catch (final AssertionError e) {
            // AssertionError gets its own message prefix. Any other error, including one thrown
            // inside setupRequest, ends as -2 with its message appended.
            return new LocateResult(-2, XorStringCodec._se_v1("").intern() + e.getMessage());
        } catch (final Exception e) {
            return new LocateResult(-2, errorMsg + e.getMessage());
        } catch (final Throwable e) {
            return new LocateResult(-2, errorMsg + e.getMessage());
        }

        // Reached only when every attempt got 3005 or no attempt was made.
        return new LocateResult(-2, XorStringCodec._se_v1("").intern());
    }

    /**
     * Uses the same loop and status mapping as postWithRetry, with one extra case: 3006 is
     * returned as the result code itself. errorType selects the key and the headers in
     * setupEncryptedRequest.
     */
    public static LocateResult postEncrypted(String url, String originalBody, Context context, boolean compress, int maxAttempts, int errorType) {
        String gzipErrorMsg = XorStringCodec._se_v1("").intern();
        String errorMsg = XorStringCodec._se_v1("").intern();

        try {
            // The bytes use a charset name from XorStringCodec; an unsupported name reaches the
            // generic catch and returns -2.
            byte[] body = originalBody.getBytes(XorStringCodec._se_v1("").intern());

            try {
                // Compression is applied to the plain bytes, before setupEncryptedRequest
                // transforms them. A gzip IOException returns -2 at once, without sending
                // anything.
                body = compress ? CommonUtils.gzip(body) : body;
            } catch (final IOException e) {
                return new LocateResult(-2, gzipErrorMsg
                        + e.getMessage()
                );
            }

            HttpRequest request = new HttpRequest(url);
            // The crypto exceptions declared by this setup call fall into the catch blocks below
            // and become -2.
            setupEncryptedRequest(request, context, body, errorType);

            HttpResponse response;
            int statusCode;

            while (maxAttempts > 0) {
                maxAttempts--;
                response = HttpUtils.httpPost(context, request);
                statusCode = response.getResponseCode();

                Logger2.fileDebug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + statusCode + XorStringCodec._se_v1("").intern() + maxAttempts);

                if (statusCode == 200) {
                    return new LocateResult(0, response.getResponseBody());
                } else if (statusCode == 401) {
                    return new LocateResult(-3, response.getResponseBody());
                } else if (statusCode == 404 || statusCode == 410 || statusCode == 429) {
                    return new LocateResult(-1, response.getResponseBody());
                } else if (statusCode == 503) {
                    return new LocateResult(-2, response.getResponseBody());
                } else if (statusCode == 3005) {
                    // 3005: try again while attempts remain
                    continue;
                } else if (statusCode == 3006) {
                    // Only this method maps 3006 specially; postWithRetry treats it as a code of
                    // 500 or above and returns -1.
                    return new LocateResult(3006, response.getResponseBody());
                } else if (statusCode >= 500) {
                    return new LocateResult(-1, response.getResponseBody());
                } else {
                    return new LocateResult(-2, response.getResponseBody());
                }
            }
        } catch (final AssertionError e) {
            return new LocateResult(-2, XorStringCodec._se_v1("").intern() + e.getMessage());
        } catch (final Exception e) {
            return new LocateResult(-2, errorMsg + e.getMessage());
        } catch (final Throwable e) {
            return new LocateResult(-2, errorMsg + e.getMessage());
        }

        return new LocateResult(-2, XorStringCodec._se_v1("").intern());
    }

    /**
     * Adds a header carrying AnalyticsHelper's device number as Base64 of its decimal text, so 42
     * becomes the characters 42 before encoding. NO_WRAP keeps line breaks out of the value. A
     * null request or an id of 0 or less adds nothing, and any error is only logged, so request
     * building continues.
     */
    public static void addUidHeader(final HttpRequest request, final Context context) {
        if (request == null) {
            return;
        }

        try {
            long id = AnalyticsHelper.getDeviceLongValue(context);

            if (id <= 0) {
                return;
            }

            String uidValue = Base64.encodeToString(String.valueOf(id).getBytes(XorStringCodec._se_v1("").intern()), Base64.NO_WRAP);
            if (!TextUtils.isEmpty(uidValue)) {
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), uidValue);
            }
        } catch (final Throwable e) {
            Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * The host header depends on request.getUrl(), so the URL must be set before this runs, as the
     * HttpRequest constructor in postWithRetry does. Connect and read timeouts are both 30000 ms.
     */
    private static void setupRequest(HttpRequest request, Context context, ReportManager.ReportPayload payload) {
        request.setConnectTimeout(30000);
        request.setReadTimeout(30000);
        request.setDoOutPut(true);
        request.setDoInPut(true);
        request.setUseCaches(false);

        final byte[] body = payload.getBody();
        request.setBody(body);
        // The length header is computed from the same array passed to setBody, so the two stay
        // consistent.
        final String length = String.valueOf(body.length);
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), length);

        request.setNeedRetryIfHttpsFailed(true);


        if (sslTrustManager == null) {
            try {
                if (!TextUtils.isEmpty("")) {
                    sslTrustManager = new JGTrustManager("");
                }
            } catch (final Throwable e) {
            }
        }
        if (sslTrustManager != null) {
            request.setSslTrustManager(sslTrustManager);
        }

        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), AnalyticsHelper.getDeviceInfo(context));
        addUidHeader(request, context);
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

        String host;
        String url = request.getUrl();

        // The host header comes from ReportManager, chosen by a marker in the URL. In the test
        // environment the URL's own host replaces both.
        if (url.contains(XorStringCodec._se_v1("").intern())) {
            host = ReportManager.secondaryHost;
        } else {
            host = ReportManager.primaryHost;
        }
        if (JCoreManager.isTestEnv()) {
            host = Uri.parse(url).getHost();
        }
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), host);

        // This path expects a response body and does not ask for zipped responses, unlike levels
        // 2, 3 and 4 of the encrypted path.
        request.setHaveRspData(true);
        request.setRspDatazip(false);
        request.setNeedErrorInput(true);


        // The five getters are read only after prepare(), and each fills its own header.
        ReportHeaders headers = new ReportHeaders(context, payload);
        headers.prepare();
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), headers.firstValue());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), headers.secondValue());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), headers.thirdValue());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), headers.fourthValue());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), headers.fifthValue());
    }

    /**
     * encryptionLevel 2 and 3 use defaultKeyA and take the header value from ReportManager's
     * decrypt helpers. Every other level uses defaultKeyB and a header built from a digest of the
     * transformed body, and among those only level 4 asks for a zipped response.
     */
    private static void setupEncryptedRequest(HttpRequest request, Context context, byte[] body, int encryptionLevel) throws UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        request.setConnectTimeout(30000);
        request.setReadTimeout(30000);
        request.setDoOutPut(true);
        request.setDoInPut(true);
        request.setUseCaches(false);


        // keyA is generated fresh for each request and feeds both the body transform and the
        // header value, so the two match within one request.
        String keyA = CryptoUtil.encodeNumber(CryptoUtil.nextRandomId());
        String key = (encryptionLevel == 2 || encryptionLevel == 3) ? ReportManager.defaultKeyA : ReportManager.defaultKeyB;

        byte[] encryptedBody = CryptoUtil.aesProcess(body, keyA, key, true);
        request.setBody(encryptedBody);
        final String length = String.valueOf(encryptedBody.length);
        // The length is taken from the transformed bytes, not from the original body.
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), length);

        request.setNeedRetryIfHttpsFailed(true);


        if (sslTrustManager == null) {
            try {
                if (!TextUtils.isEmpty("")) {
                    sslTrustManager = new JGTrustManager("");
                }
            } catch (final Throwable e) {
            }
        }
        if (sslTrustManager != null) {
            request.setSslTrustManager(sslTrustManager);
        }

        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), AnalyticsHelper.getDeviceInfo(context));
        addUidHeader(request, context);

        String headerKey = XorStringCodec._se_v1("").intern();
        String headerValue;

        if (encryptionLevel == 2 || encryptionLevel == 3) {
            request.setHaveRspData(true);
            request.setRspDatazip(true);
            request.setNeedErrorInput(true);

            request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());

            // Level 3 adds one more fixed header and passes keyA to decryptWithKeyB; level 2 uses
            // decryptWithKeyA instead.
            if (encryptionLevel == 3) {
                request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                headerValue = ReportManager.decryptWithKeyB(keyA);
            } else {
                headerValue = ReportManager.decryptWithKeyA(keyA);
            }
        } else {
            // For example, level 1 expects no response body and no zipped response, while level 4
            // turns both on.
            boolean zipEnabled = (encryptionLevel == 4);
            request.setHaveRspData(zipEnabled);
            request.setRspDatazip(zipEnabled);

            // The digest covers the transformed body, so it has to be computed after aesProcess,
            // as it is here.
            final String hash = HashUtils.secondaryDigestHex(encryptedBody);
            String encodedHeader = ReportManager.encodeHeader(context, hash, keyA, zipEnabled);
            headerValue = XorStringCodec._se_v1("").intern() + encodedHeader;
        }

        // headerKey is set once for all levels, with whichever value the branch above produced.
        request.setRequestProperty(headerKey, headerValue);
        request.setRequestProperty(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
    }
}
