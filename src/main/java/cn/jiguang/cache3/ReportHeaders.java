/*
 * Turns a payload's values into five header strings. prepare must run before the getters, which
 * otherwise return "". A null payload leaves all five empty, and a null envelope leaves the fourth
 * and fifth empty.
 */
package cn.jiguang.cache3;

import android.content.Context;
import android.util.Base64;

import cn.jiguang.util.CryptoUtil;

// The signature headers of an HTTP report: app id, time, checksum and the envelope's wrapped key and
// digest (Base64).
class ReportHeaders {
    private final Context context;
    private final ReportManager.ReportPayload payload;
    private String first = "";
    private String second = "";
    private String third = "";
    private String fourth = "";
    private String fifth = "";

    ReportHeaders(Context context, ReportManager.ReportPayload payload) {
        this.context = context;
        this.payload = payload;
    }

    /**
     * Timestamp and checksum become decimal text, and the envelope's byte arrays become Base64
     * with NO_WRAP so each fits on one header line; a null array gives "" rather than failing.
     */
    void prepare() {
        if (payload == null) return;
        first = payload.getAppId() == null ? "" : payload.getAppId();
        second = String.valueOf(payload.getTimestamp());
        third = String.valueOf(payload.getChecksum());
        CryptoUtil.Envelope env = payload.getRequestInfo();
        if (env != null) {
            fourth = env.getIv() == null ? "" : Base64.encodeToString(env.getIv(), Base64.NO_WRAP);
            fifth = env.getPayload() == null ? "" : Base64.encodeToString(env.getPayload(), Base64.NO_WRAP);
        }
    }

    String firstValue() {
        return first;
    }

    String secondValue() {
        return second;
    }

    String thirdValue() {
        return third;
    }

    String fourthValue() {
        return fourth;
    }

    String fifthValue() {
        return fifth;
    }
}
