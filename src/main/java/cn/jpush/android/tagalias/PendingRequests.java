/*
 * Tracks tag, alias, property and numeric requests sent to the push service, keyed by request id
 * in one shared singleton map, and turns each reply into a result intent or a follow-up send.
 * addRequest stores a request, and sendRequest builds its body through TagAliasHelper, sends it
 * and re-stores it. handleResult, handleResponse and takeRequest each remove the entry for a reply
 * before acting on it, so an entry that is resent appears in the map again. A reply may trigger
 * one resend for code 1, a next-page send for paged queries, or a mapped error code put into the
 * intent.
 */
package cn.jpush.android.tagalias;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.helper.Logger;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 统一管理待发送和待重试的请求
 */
public class PendingRequests {
    /**
     * Keyed by requestId; a concurrent map lets the send paths and the reply handlers touch it
     * from different threads, and put replaces any entry already held under the same id.
     */
    private ConcurrentHashMap<Long, PendingRequest> requests = new ConcurrentHashMap<>();

    private static final Object lock = new Object();
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built object
     * to other threads.
     */
    private static volatile PendingRequests instance;

    /**
     * Merges one page of a query reply into the request, and only when a field of the JSON equals
     * the expected constant; returns null when there is no request to fill.
     */
    private PendingRequest fillFromJson(JSONObject jsonObject, PendingRequest req2) {
        Logger.d(XorStringCodec._se_v1("").intern(),
                new StringBuilder(XorStringCodec._se_v1("").intern())
                        .append(jsonObject).append(XorStringCodec._se_v1("").intern()).append(req2).toString());
        if (req2 == null) {
            Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            return null;
        }

        // Any other value, or a missing field, leaves the request untouched and it is returned as
        // is.
        String str = jsonObject.optString(XorStringCodec._se_v1("").intern());

        if (TextUtils.equals(str, XorStringCodec._se_v1("").intern())) {
            // Tag requests (type 1) add the page's strings to stringArgs, so over several pages
            // the list grows to hold the full result; other types overwrite value with the single
            // string from the reply.
            if (req2.type == 1) {
                try {
                    JSONArray array = jsonObject.optJSONArray(XorStringCodec._se_v1("").intern());
                    if (array != null && array.length() != 0) {
                        ArrayList<String> list = new ArrayList<String>();
                        for (int i = 0; i < array.length(); i++) {
                            list.add(array.getString(i));
                        }
                        if (list.size() > 0) {
                            req2.stringArgs.addAll(list);
                        }
                    }
                } catch (Throwable t) {
                    // A malformed array is only logged; the strings read before the failure were
                    // not yet added, so the request keeps its earlier contents.
                    Logger.e(XorStringCodec._se_v1("").intern(),
                            new StringBuilder(XorStringCodec._se_v1("").intern()).append(t).toString());
                }
            } else {
                String alias = jsonObject.optString(XorStringCodec._se_v1("").intern());
                if (alias != null) {
                    req2.value = alias;
                }
            }
        }

        return req2;
    }

    /**
     * Lazy singleton; the second null check inside the lock stops two threads that both saw null
     * from each building an instance.
     */
    public static PendingRequests getInstance() {
        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new PendingRequests();
                }
            }
        }
        return instance;
    }

    /**
     * Returns true when the failure was handled by a new send or by an unavailable-service report,
     * so callers return null instead of a result.
     */
    private boolean tryRetry(Context context, int code, PendingRequest req2) {
        Logger.d(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(code).append(XorStringCodec._se_v1("").intern()).append(req2).toString());

        // only the first failure with code 1 is resent once
        boolean canResend = (
                (code == 1) && (req2.sendCount == 0));

        if (canResend) {
            // Counted before the send, so a second code-1 failure for the same request no longer
            // meets the sendCount == 0 condition and is passed on as an error.
            req2.sendCount += 1;

            if (handleUnavailable(context, req2.type, req2.requestId, req2.action)) {
                return true;
            }

            return sendRequest(context, req2);
        }

        return false;
    }

    /**
     * True only while retryCount is below retryLimit; both start at -1, so a request that never
     * got paging values from a reply is never sent again here.
     */
    private boolean canRetry(Context context, PendingRequest req2) {
        String tag = XorStringCodec._se_v1("").intern();
        String msg;

        if (req2 == null) {
            msg = XorStringCodec._se_v1("").intern();
        } else {
            Logger.d(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(req2).toString());

            if (req2.retryCount < req2.retryLimit) {
                return true;
            } else {
                msg = XorStringCodec._se_v1("").intern();
            }
        }

        Logger.d(tag, msg);

        return false;
    }

    /**
     * Returns true once the request was either sent or given up with a TOO_BUSY report, and false
     * for a null request, an unknown type or a null body from the helper.
     */
    private boolean sendRequest(Context context, PendingRequest req2) {
        Logger.d(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(req2).toString());

        if (req2 == null) {
            Logger.w(XorStringCodec._se_v1("").intern(), "");

            return false;
        }

        String body;

        // Only the tag body gets retryLimit and retryCount, which carry the paging position when a
        // multi-page tag query asks for the next page.
        if (req2.type == 1) {
            body = TagAliasHelper.buildTagBody(context, req2.stringArgs,
                    req2.requestId, req2.action, req2.retryLimit, req2.retryCount);
        } else if (req2.type == 2) {
            body = TagAliasHelper.buildAliasBody(context, req2.value,
                    req2.requestId, req2.action);
        } else if (req2.type == 3) {
            body = TagAliasHelper.buildPropertiesBody(context, req2.extras,
                    req2.requestId, req2.action);
        } else if (req2.type == 4) {
            // A constant that is never null, so type 4 always reaches the send step, where
            // sendNumberRequest does not take the body.
            body = XorStringCodec._se_v1("").intern();
        } else {
            Logger.d(XorStringCodec._se_v1("").intern(), "");

            return false;
        }

        if (body != null) {
            String tip;

            // give up once the request has been sent too many times
            if (req2.sendCount <= 200) {
                if (req2.type == 3) {
                    TagAliasHelper.sendStringRequest(context, req2.requestId, body, req2.action);
                } else if (req2.type == 4) {
                    TagAliasHelper.sendNumberRequest(context, req2.requestId, req2.action);
                } else {
                    TagAliasHelper.sendTagAliasRequest(context, req2.type, req2.requestId, body);
                }

                // Each send adds one; past 200 sends the request is dropped instead, which bounds
                // resends from resendAll and from paging.
                req2.sendCount += 1;
                // Re-stored because the reply handlers remove the entry before calling here;
                // without this put the next reply for the id would find nothing.
                requests.put(req2.requestId, req2);

                tip = "";
            } else {
                // Removed and reported as ERROR_CODE_TOO_BUSY so the caller still gets a final
                // result for this request id.
                requests.remove(req2.requestId);
                TagAliasHelper.reportResultDetail(context, req2.type,
                        JPushInterface.ErrorCode.ERROR_CODE_TOO_BUSY, req2.requestId, req2.action);

                tip = "";
            }

            Logger.d(XorStringCodec._se_v1("").intern(), tip);

            return true;
        }

        return false;
    }

    /**
     * Turns a server code into a JPushInterface error code; type 0 keeps the raw code, and codes
     * not listed pass through unchanged, for example 7 becomes ERROR_CODE_GET_FAILED while 42
     * stays 42.
     */
    public int mapErrorCode(int type, int code) {
        if (type == 0) {
            return code;
        }

        switch (code) {
            case 1:
            case 2:
                code = JPushInterface.ErrorCode.ERROR_CODE_TOO_BUSY;
                break;
            case 3:
                code = JPushInterface.ErrorCode.ERROR_CODE_BLACKLIST;
                break;
            case 4:
                code = JPushInterface.ErrorCode.ERROR_CODE_INVALIDUSER;
                break;
            case 5:
                code = JPushInterface.ErrorCode.ERROR_CODE_INVALIDREQ;
                break;
            case 6:
                code = JPushInterface.ErrorCode.ERROR_CODE_INTERNEL_SERVER_ERROR;
                break;
            case 7:
            case 8:
                code = JPushInterface.ErrorCode.ERROR_CODE_GET_FAILED;
                break;
            case 9:
                code = JPushInterface.ErrorCode.ERROR_CODE_TOO_MANY_TAGS;
                break;
            case 17:
                try {
                    code = JPushInterface.ErrorCode.ERROR_CODE_ALIAS_LIMIT;
                } catch (Throwable t) {
                    code = JPushInterface.ErrorCode.ERROR_CODE_INVALIDREQ;
                }
                break;
            case 1013:
                code = JPushInterface.ErrorCode.ERROR_CODE_APPKEY_NOT_AUTH_TO_SET_PROPERTY;
                break;
            case 1014:
                code = JPushInterface.ErrorCode.ERROR_CODE_PROPERTY_ERROR;
                break;
            case 100:
                code = JPushInterface.ErrorCode.ERROR_CODE_SERVER_UNAVAILABLE;
                break;
            default:
                break;
        }

        return code;
    }

    /**
     * Returns the type of the removed request, or 0 when no entry existed for the id.
     */
    public int removeRequest(long requestId) {
        Logger.d(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(requestId).toString());

        String tag = XorStringCodec._se_v1("").intern();
        PendingRequest found = requests.remove(requestId);

        Logger.d(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(found).toString());

        return found != null ? found.type : 0;
    }

    /**
     * Removes the entry for the reply first, then tries a code-1 resend; a null return means it
     * was resent or reported, otherwise the given intent is returned, with the mapped code added
     * when code is non-zero.
     */
    public Intent handleResult(Context context, long timestamp, int code, Intent intent) {
        Logger.d(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(timestamp).append(XorStringCodec._se_v1("").intern())
                .append(code).append(XorStringCodec._se_v1("").intern()).append(intent).toString());

        String tag = XorStringCodec._se_v1("").intern();
        PendingRequest req2 = requests.get(timestamp);

        Logger.d(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(req2).toString());

        requests.remove(timestamp);

        if (req2 == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());

            // With no stored request there is no type to map by, so the intent is returned without
            // an error code.
            return intent;
        }

        if (tryRetry(context, code, req2)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());

            return null;
        }

        if (code != 0) {
            int mappedCode = mapErrorCode(req2.type, code);

            intent.putExtra(XorStringCodec._se_v1("").intern(), mappedCode);

            Logger.d(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(mappedCode).toString());
        }

        return intent;
    }

    /**
     * Handles a reply carrying JSON: error codes go into the intent, success may trigger the next
     * page of a paged query, and the final result is put into the intent; null is returned
     * whenever a follow-up send or report replaced the result.
     */
    public Intent handleResponse(Context context, long requestId, int code, JSONObject data, Intent intent) {
        Logger.d(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern()).append(requestId).append(XorStringCodec._se_v1("").intern())
                .append(code).append(XorStringCodec._se_v1("").intern()).append(intent).toString());

        String tag = XorStringCodec._se_v1("").intern();
        PendingRequest req2 = requests.get(requestId);

        Logger.d(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(req2).toString());

        requests.remove(requestId);

        // A null body is checked before the request, so both cases return the intent unchanged;
        // the entry is already removed either way.
        if (data == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());

            return intent;
        }

        if (req2 == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());

            return intent;
        }

        if (tryRetry(context, code, req2)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());

            return null;
        }

        if (code != 0) {
            if (code == 100) {
                // For code 100 the reply may carry a delay, stored only when positive; -1 marks a
                // missing field and is ignored.
                long delay = data.optLong(XorStringCodec._se_v1("").intern(), -1);

                Logger.ww(tag,
                        new StringBuilder(XorStringCodec._se_v1("").intern()).append(delay)
                                .append(XorStringCodec._se_v1("").intern()).toString());
                if (delay > 0) {
                    PrefsCache.saveDelay(context, delay);
                }
            }

            code = mapErrorCode(req2.type, code);
            intent.putExtra(XorStringCodec._se_v1("").intern(), code);

            Logger.d(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(code).toString());

            return intent;
        }

        // A successful reply clears the send count, so the next page starts from zero and a code-1
        // failure on it can be resent once again.
        req2.sendCount = 0;

        // paged responses carry the total and the current page
        if (req2.action == 5) {
            // For action 5 the reply sets the page total and the current page, for example total 3
            // and current 1; canRetry then allows sends until the current page reaches 3.
            req2.retryLimit = data.optInt(XorStringCodec._se_v1("").intern(), -1);
            req2.retryCount = data.optInt(XorStringCodec._se_v1("").intern(), -1);

            fillFromJson(data, req2);
        }

        // The page counter is raised before the send, so the next request body asks for the
        // following page.
        if (canRetry(context, req2)) {
            req2.retryCount += 1;

            Logger.d(tag, new StringBuilder(XorStringCodec._se_v1("").intern())
                    .append(req2.retryCount).append(XorStringCodec._se_v1("").intern())
                    .append(req2.retryLimit).toString());
            // If the service is unavailable the error has already been reported, so no page is
            // sent and null is returned.
            if (handleUnavailable(context, req2.type, req2.requestId, req2.action)) {
                return null;
            }

            if (sendRequest(context, req2)) {
                Logger.d(tag, XorStringCodec._se_v1("").intern());

                return null;
            }
        }

        // Reached when no further page is needed or the send did not go out; the gathered tags or
        // the alias are added only when present.
        if (req2.action == 5) {
            if (req2.type == 1) {
                if (req2.stringArgs.size() > 0) {
                    intent.putStringArrayListExtra(XorStringCodec._se_v1("").intern(),
                            req2.stringArgs);
                }
            } else if (req2.type == 2) {
                if (req2.value != null) {
                    intent.putExtra(XorStringCodec._se_v1("").intern(), req2.value);
                }
            }
        } else if (req2.action == 6) {
            // Action 6 returns a boolean from the reply under the same key, false when the field
            // is missing; only tag requests are given this result.
            if (req2.type == 1) {
                String key = XorStringCodec._se_v1("").intern();
                intent.putExtra(key,
                        data.optBoolean(key, false));
            } else {
                Logger.w(tag,
                        XorStringCodec._se_v1("").intern());
            }
        }

        return intent;
    }

    /**
     * Like handleResult but without an intent: returns the removed request, or null when it is
     * missing or when a code-1 resend or report took over.
     */
    public PendingRequest takeRequest(Context context, long requestId, int code) {
        Logger.d(XorStringCodec._se_v1("").intern(), new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(requestId).append(XorStringCodec._se_v1("").intern()).append(code).toString());

        String tag = XorStringCodec._se_v1("").intern();
        PendingRequest req2 = requests.get(requestId);

        Logger.d(tag, new StringBuilder(XorStringCodec._se_v1("").intern()).append(req2).toString());

        requests.remove(requestId);

        if (req2 == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());

            return req2;
        }

        if (tryRetry(context, code, req2)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());

            return null;
        }

        return req2;
    }

    /**
     * The request is stored only and not sent; a later entry with the same requestId replaces this
     * one.
     */
    public void addRequest(int type, int action, long requestId,
                           ArrayList<String> stringArgs, String value, Map<String, Object> properties) {
        PendingRequest req2 = new PendingRequest(type, action, requestId, stringArgs,
                properties, value);

        String msg = new StringBuilder(XorStringCodec._se_v1("").intern())
                .append(req2).toString();
        String tag = XorStringCodec._se_v1("").intern();
        Logger.d(tag, msg);

        requests.put(requestId, req2);
    }

    /**
     * Sends every stored request again through sendRequest, which re-puts each entry; any
     * Throwable ends the loop without a log.
     */
    public void resendAll(Context context) {
        try {
            if ((requests != null) && (requests.size() > 0)) {
                for (Map.Entry<Long, PendingRequest> entry : requests.entrySet()) {
                    PendingRequest req2 = entry.getValue();

                    sendRequest(context, req2);
                }
            }
        } catch (Throwable t) {
        }
    }

    /**
     * True when the map is empty or holds no request of the given type.
     */
    public boolean noPendingOfType(int type) {
        if ((requests != null) && !requests.isEmpty()) {
            for (Map.Entry<Long, PendingRequest> entry : requests.entrySet()) {
                PendingRequest req2 = entry.getValue();

                if ((req2 != null) && (req2.type == type)) {
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * For types 1 to 4, when PrefsCache reports the stored state as expired, reports
     * ERROR_CODE_SERVER_UNAVAILABLE for the request and returns true so callers skip sending.
     */
    protected boolean handleUnavailable(Context context, int type, long requestId, int action) {
        boolean handled = false;

        if (((type == 1) ||
                (type == 2) ||
                (type == 3) ||
                (type == 4)) &&
                PrefsCache.isExpired(context)) {
            Logger.w(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern());

            handled = true;

            TagAliasHelper.reportResultDetail(context, type,
                    JPushInterface.ErrorCode.ERROR_CODE_SERVER_UNAVAILABLE, requestId, action);
        }

        return handled;
    }

    /**
     * Inner, non-static class, so each instance belongs to a PendingRequests object; its fields
     * are public and are changed directly by the outer class during sends and replies.
     */
    public class PendingRequest {
        public int type;
        public int action;
        public long requestId;
        public ArrayList<String> stringArgs;
        public Map<String, Object> extras;
        public String value;
        /**
         * For paged queries these hold the page total and the current page taken from the reply;
         * -1 means unset.
         */
        public int retryLimit = -1;
        public int retryCount = -1;
        /**
         * Counts sends and is cleared on a successful reply; tryRetry checks it for zero and
         * sendRequest compares it with 200.
         */
        public int sendCount = 0;
        public int ready = 0;

        /**
         * Type 1 always gets a non-null tag list and type 3 a non-null property map, so later
         * appends and body building can use them without a null check; ready is set to 1 as the
         * last step.
         */
        public PendingRequest(int type, int action, long requestId,
                        ArrayList<String> strings, Map<String, Object> properties, String alias) {
            this.type = type;
            this.action = action;
            this.requestId = requestId;

            this.stringArgs = strings;
            if ((type == 1) && (stringArgs == null)) {
                stringArgs = new ArrayList<String>();
            }

            this.extras = properties;
            if ((type == 3) && (extras == null)) {
                extras = new HashMap<String, Object>();
            }

            this.value = alias;

            ready = 1;
        }

        /**
         * Used in the debug logs; prints every field except ready.
         */
        @Override
        public String toString() {
            return new StringBuilder(XorStringCodec._se_v1("").intern()).append(type)
                    .append(XorStringCodec._se_v1("").intern()).append(action)
                    .append(XorStringCodec._se_v1("").intern()).append(requestId)
                    .append(XorStringCodec._se_v1("").intern()).append(stringArgs)
                    .append(XorStringCodec._se_v1("").intern()).append(extras)
                    .append(XorStringCodec._se_v1("").intern()).append(value)
                    .append(XorStringCodec._se_v1("").intern()).append(retryLimit)
                    .append(XorStringCodec._se_v1("").intern()).append(retryCount)
                    .append(XorStringCodec._se_v1("").intern()).append(sendCount).append('}').toString();
        }
    }
}
