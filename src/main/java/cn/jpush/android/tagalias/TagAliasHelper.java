/*
 * Builds tag, alias, property and push-status requests, sends them to the server, and turns server
 * replies and local failures into result intents for the app. dispatchToService packs the caller's
 * alias, tags, callback parameters and a new sequence number into a Bundle and hands it to a
 * service action. handleTagAliasAction later unpacks that Bundle, applies the stop, rate,
 * availability and one-pending-per-type checks, builds a body with one of the build*Body methods
 * and sends it with a send*Request method. Replies come back through dispatchAction, and failures
 * at any step go through reportResult or reportResultDetail, keyed by the same sequence. The
 * static recentTimes queue is shared by every call and caps accepted calls at ten per ten seconds.
 */
package cn.jpush.android.tagalias;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.cache.PrefsCache;
import cn.jpush.android.helper.IntentDispatcher;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.TimeHelper;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.protocol.PacketEncoder;
import cn.jpush.android.receiver.InputValidator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagAliasHelper {

    /**
     * Timestamps of the most recent accepted calls, oldest at the head, never more than ten; only
     * checkRate reads or changes it, and rejected calls are not recorded.
     */
    private static ConcurrentLinkedQueue<Long> recentTimes = new java.util.concurrent.ConcurrentLinkedQueue();

    // 0: call allowed, 1: too many calls within 10 seconds, 2: system time went backwards
    private static int checkRate(long now) {
        int rt = 0;
        if (recentTimes.size() < 10) {
            recentTimes.offer(Long.valueOf(now));
        } else {
            // Once ten calls are recorded, the new call is measured against the oldest of them, so
            // it passes only if more than 10000 ms have gone by since that one.
            long elapsed = now - recentTimes.element().longValue();
            // A negative gap means the clock moved back; clearing the queue lets the following
            // calls start a fresh window, while this one is rejected with 2.
            if (elapsed < 0) {
                recentTimes.clear();
                rt = 2;
            } else if (elapsed > 10000) {
                while (recentTimes.size() >= 10) {
                    recentTimes.poll();
                }
                recentTimes.offer(Long.valueOf(now));
            } else {
                rt = 1;
            }
        }
        return rt;
    }

    /**
     * Turns one server reply into a result intent: the error and sequence are read from the reply
     * JSON unless the action is 3, and PendingRequests may rewrite or drop the intent before it is
     * dispatched. Returns the sequence used, or -1 when anything throws, including a failed
     * receiver class lookup.
     */
    public static long dispatchAction(Context context, String resp, int action, long seq, int error) {
        String message = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        Logger.d(tag, message);

        try {
            // Push-status replies (action 4) go straight to PushStatusSync with the caller's error
            // and are not wrapped in an intent here.
            if (action == 4) {
                PushStatusSync.dispatchPushStatus(context, seq, error);
                return seq;
            }
            JSONObject jsonResp = null;
            // Action 3 replies are not parsed: the given error is kept and resp is attached to the
            // intent as-is, which is how buildPropertiesBody reports rejected property values.
            if (action != 3) {
                jsonResp = new JSONObject(resp);
                // A reply without an error field counts as UNKNOWN_ERROR; for action 0 the
                // sequence is also replaced by the one in the reply.
                error = jsonResp.optInt(XorStringCodec._se_v1("").intern(), JPushInterface.ErrorCode.UNKNOWN_ERROR);
                if (action == 0) {
                    seq = jsonResp.optLong("");
                }
            }
            Intent intent = new Intent();
            if (action == 0) {
                intent.setAction(XorStringCodec._se_v1("").intern());
            } else {
                // Actions other than 0 target the app's configured message receiver class when one
                // is set, and otherwise stay an implicit intent.
                String messageReceiverClass = JPushConstants.getMessageReceiverClass(context);
                if (!TextUtils.isEmpty(messageReceiverClass)) {
                    intent = new Intent(context, Class.forName(messageReceiverClass));
                }
                intent.setAction(XorStringCodec._se_v1("").intern());
                String actionKey = XorStringCodec._se_v1("").intern();
                // Any action other than 1 and 3 is marked with sub-type 2, the same mapping
                // reportResultDetail uses.
                if (action == 1) {
                    intent.putExtra(actionKey, 1);
                } else if (action == 3) {
                    intent.putExtra(actionKey, 3);
                    intent.putExtra(XorStringCodec._se_v1("").intern(), resp);
                } else {
                    intent.putExtra(actionKey, 2);
                }
            }
            intent.addCategory(context.getPackageName());
            intent.putExtra(XorStringCodec._se_v1("").intern(), action);
            // Both the category and the package are the app's own package name, so the intent is
            // restricted to this app.
            intent.setPackage(context.getPackageName());
            intent.putExtra(XorStringCodec._se_v1("").intern(), error);
            intent.putExtra(XorStringCodec._se_v1("").intern(), seq);
            // PendingRequests receives the parsed JSON (null for action 3) and returns the intent
            // to send; a null return means nothing is dispatched but the sequence is still
            // returned.
            if (action != 3) {
                intent = PendingRequests.getInstance().handleResponse(context, seq, error, jsonResp, intent);
            } else {
                intent = PendingRequests.getInstance().handleResult(context, seq, error, intent);
            }
            if (intent != null) {
                IntentDispatcher.dispatch(context, intent);
            }
            return seq;
        } catch (Throwable e) {
            // falls through to the warning below
        }
        Logger.w(tag, "" + resp);
        return -1;
    }

    /**
     * Builds the JSON body for alias-side operations; only actions 2, 3 and 5 are accepted, and
     * only action 2 carries the alias itself, so 3 and 5 send just the base fields. Every failure
     * is reported on channel 2 with the sequence and yields null.
     */
    protected static String buildAliasBody(Context context, String alias, long seq, int action) {
        String message = XorStringCodec._se_v1("").intern();
        boolean supported = isSupportedOperation(action);
        String tag = XorStringCodec._se_v1("").intern();
        if (!supported) {
            Logger.e(tag, XorStringCodec._se_v1("").intern());
        } else {
            try {
                JSONObject jsonObject = buildBaseJson(action);
                if (isAliasOperation(2, action)) {
                    // An empty alias for action 2 is reported as NULL_TAGANDALIAS; validateAlias
                    // reports its own error code, so both paths return without falling through to
                    // UNKNOWN_ERROR.
                    if (TextUtils.isEmpty(alias)) {
                        Logger.ee(tag, XorStringCodec._se_v1("").intern());
                        reportResult(context, 2, JPushInterface.ErrorCode.NULL_TAGANDALIAS, seq);
                        return null;
                    } else if (!validateAlias(context, 2, alias, seq)) {
                        return null;
                    } else {
                        jsonObject.put(XorStringCodec._se_v1("").intern(), alias);
                    }
                }
                String body = jsonObject.toString();
                Logger.d(tag, message + body);
                if (!TextUtils.isEmpty(body)) {
                    return body;
                }
                Logger.d(tag, XorStringCodec._se_v1("").intern());
                return null;
            } catch (Throwable e) {
                Logger.w(tag, XorStringCodec._se_v1("").intern() + e);
            }
        }
        // Reached for unsupported actions and for exceptions while building the JSON.
        reportResult(context, 2, JPushInterface.ErrorCode.UNKNOWN_ERROR, seq);
        return null;
    }

    /**
     * Builds the JSON body for tag-side operations on channel 1; action 0 is refused. Actions 1,
     * 2, 3 and 6 need a non-empty tag list, while other actions such as 5 send only the base
     * fields plus their extra value. The tagOperate argument is not read.
     */
    protected static String buildTagBody(Context context, List<String> list, long sequence, int action, int tagOperate, int offset) {
        String message = XorStringCodec._se_v1("").intern();
        if (action != 0) {
            try {
                JSONObject jsonObject = buildBaseJson(action);
                if (isTagOperation(1, action)) {
                    if (list == null || list.isEmpty()) {
                        Logger.ee(message, XorStringCodec._se_v1("").intern());
                        reportResult(context, 1, JPushInterface.ErrorCode.NULL_TAGANDALIAS, sequence);
                        return null;
                    } else {
                        // Duplicates are collapsed into a set before validation, joining and the
                        // length check.
                        Set<String> tagSet = new HashSet<>(list);
                        if (!validateTags(context, 1, tagSet, sequence)) {
                            return null;
                        } else {
                            String temp = joinTags(tagSet);
                            Object forJson;
                            // The length check runs with action 1, so the joined tags must fit in
                            // 5000 bytes once validateTagAliasLength has stripped its pattern.
                            if (!validateTagAliasLength(context, temp, sequence, 1)) {
                                return null;
                            }
                            String tagsKey = XorStringCodec._se_v1("").intern();
                            // Action 6 sends the tags as one joined string; if joinTags rejected
                            // every tag the result is null and is reported as NULL_TAGANDALIAS.
                            if (action == 6) {
                                if (!TextUtils.isEmpty(temp)) {
                                    forJson = temp;
                                } else {
                                    Logger.ee(message, XorStringCodec._se_v1("").intern());
                                    reportResult(context, 1, JPushInterface.ErrorCode.NULL_TAGANDALIAS, sequence);
                                    return null;
                                }
                            } else {
                                // Other tag actions send a JSON array holding every element of the
                                // original list, in list order.
                                JSONArray array = new JSONArray();
                                forJson = array;
                                for (String tagItem : list) {
                                    array.put(tagItem);
                                }
                            }
                            jsonObject.put(tagsKey, forJson);
                        }
                    }
                }

                if (action == 5) {
                    // An offset of -1, which handleTagAliasAction always passes, is sent as 1.
                    jsonObject.put(XorStringCodec._se_v1("").intern(), offset == -1 ? 1 : offset);
                }

                String jsonStr = jsonObject.toString();
                Logger.d(message, XorStringCodec._se_v1("").intern() + jsonStr);
                if (!TextUtils.isEmpty(jsonStr)) {
                    return jsonStr;
                }
                Logger.d(message, XorStringCodec._se_v1("").intern());
                return null;
            } catch (Throwable e) {
                Logger.w(message, XorStringCodec._se_v1("").intern() + e);
            }
        } else {
            Logger.e(message, XorStringCodec._se_v1("").intern());
        }
        reportResult(context, 1, JPushInterface.ErrorCode.UNKNOWN_ERROR, sequence);
        return null;
    }

    /**
     * Builds the body for the combined tag-and-alias request (channel 0). A null alias or null tag
     * list is simply left out, but at least one must be present. Example: alias set and tags null
     * gives a body with the fixed field and the alias only.
     */
    private static String buildTagAliasBody(Context context, List<String> list, String alias, long seq) {
        String message = XorStringCodec._se_v1("").intern();
        Set<String> set = null;
        if (list != null) {
            set = new HashSet<>(list);
        }
        // Each part is validated only when it is present; a failing validator has already reported
        // its own error code.
        if (alias != null && !validateAlias(context, 0, alias, seq)) {
            return null;
        } else if (set != null && !validateTags(context, 0, set, seq)) {
            return null;
        } else {
            String tagString = joinTags(set);
            // With action 0 the joined tags use the 7000-byte limit instead of the 5000-byte one.
            if (!validateTagAliasLength(context, tagString, seq, 0)) {
                return null;
            }
            String str = XorStringCodec._se_v1("").intern();
            // An empty tag list joins to an empty string rather than null, so it passes this check
            // and is sent as an empty tag string.
            if (tagString == null && alias == null) {
                Logger.ee(str, XorStringCodec._se_v1("").intern());
                reportResult(context, 0, JPushInterface.ErrorCode.NULL_TAGANDALIAS, seq);
                return null;
            } else {
                Logger.dd(str, XorStringCodec._se_v1("").intern() + alias + XorStringCodec._se_v1("").intern() + tagString);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    if (alias != null) {
                        jsonObject.put(XorStringCodec._se_v1("").intern(), alias);
                    }
                    if (set != null) {
                        jsonObject.put(XorStringCodec._se_v1("").intern(), tagString);
                    }
                    String jsonStr = jsonObject.toString();
                    Logger.d(str, message + jsonStr);
                    if (!TextUtils.isEmpty(jsonStr)) {
                        return jsonStr;
                    }
                    Logger.d(str, XorStringCodec._se_v1("").intern());
                    return null;
                } catch (Throwable e) {
                    Logger.w(str, XorStringCodec._se_v1("").intern() + e);
                    // Unlike the other builders, an exception here is reported and returns at
                    // once.
                    reportResult(context, 0, JPushInterface.ErrorCode.UNKNOWN_ERROR, seq);
                    return null;
                }
            }
        }
    }

    /**
     * Builds the body for property requests (channel 3) for actions 0, 1 and 2. Action 2 sends an
     * empty JSON object without looking at the map. Otherwise each value must be a String,
     * Integer, Boolean or Date, and is sent as a string; a null map throws and is reported as
     * UNKNOWN_ERROR.
     */
    protected static String buildPropertiesBody(Context context, Map<String, Object> properties, long seq, int action) {
        boolean supported = isRawOperation(action);
        String str = XorStringCodec._se_v1("").intern();
        if (!supported) {
            Logger.e(str, "");
        } else {
            try {
                JSONObject jsonObject = new JSONObject();
                JSONObject raw = new JSONObject();
                if (action == 2) {
                    return jsonObject.toString();
                }

                // An empty map or any empty key rejects the whole request with NULL_TAGANDALIAS.
                if (properties.isEmpty()) {
                    Logger.ee(str, "");
                    reportResult(context, 3, JPushInterface.ErrorCode.NULL_TAGANDALIAS, seq);
                    return null;
                }

                for (Map.Entry<String, Object> entry : properties.entrySet()) {
                    String key = entry.getKey();
                    if (TextUtils.isEmpty(key)) {
                        Logger.ee(str, "");
                        reportResult(context, 3, JPushInterface.ErrorCode.NULL_TAGANDALIAS, seq);
                        return null;
                    }

                    Object value = entry.getValue();
                    // Integers and booleans become their text form and a Date becomes its epoch
                    // milliseconds as text, so a Date of 1000 ms is sent as the string 1000.
                    if ((value instanceof Integer) || (value instanceof Boolean)) {
                        value = "" + value;
                    } else if (value instanceof Date) {
                        value = "" + ((Date) value).getTime();
                    } else if (!(value instanceof String)) {
                        // Values of any other type, such as Long or Double, are collected in raw
                        // instead of the body.
                        raw.put(key, value);
                        continue;
                    }
                    jsonObject.put(key, value);
                }

                String pJson = raw.toString();
                if (TextUtils.isEmpty(pJson) || pJson.equals("")) {
                    if (TextUtils.isEmpty(jsonObject.toString())) {
                        Logger.d(str, "");
                        return null;
                    }
                    return jsonObject.toString();
                } else {
                    // The collected values are passed as an action 3 reply with
                    // ERROR_CODE_PROPERTY_ERROR, so the app's result intent carries them as text,
                    // and no request body is returned.
                    dispatchAction(context, pJson, 3, seq, JPushInterface.ErrorCode.ERROR_CODE_PROPERTY_ERROR);
                    return null;
                }
            } catch (Throwable e) {
                Logger.w(str, XorStringCodec._se_v1("").intern() + e);
            }
        }
        reportResult(context, 3, JPushInterface.ErrorCode.UNKNOWN_ERROR, seq);
        return null;
    }

    /**
     * Returns the tags that are non-empty and pass InputValidator.isValidTag, in iteration order,
     * stopping after the 1000th valid tag. Null gives null and an empty set is returned as the
     * same instance, not a copy.
     */
    public static Set<String> filterValidTags(Set<String> tags) {
        if (tags == null) {
            return null;
        } else if (tags.isEmpty()) {
            return tags;
        } else {
            Set<String> result = new LinkedHashSet<String>();
            int validTagCount = 0;
            for (String tag : tags) {
                boolean empty = TextUtils.isEmpty(tag);
                String str = XorStringCodec._se_v1("").intern();
                if (!empty && InputValidator.isValidTag(tag)) {
                    result.add(tag);
                    validTagCount++;
                    if (validTagCount >= 1000) {
                        Logger.ww(str, XorStringCodec._se_v1("").intern());
                        return result;
                    }
                } else {
                    // Invalid tags are logged and skipped, not reported as an error.
                    Logger.ee(str, XorStringCodec._se_v1("").intern() + tag);
                }
            }
            return result;
        }
    }

    /**
     * Starts every tag and alias body with a fixed field plus the operation name; actions outside
     * 1 to 6 get a null name from getActionName.
     */
    private static JSONObject buildBaseJson(int action) throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        jsonObject.put(XorStringCodec._se_v1("").intern(), getActionName(action));
        return jsonObject;
    }

    /**
     * Shorthand for reportResultDetail with phase -1, which only push-status (action 4) results
     * pass on.
     */
    public static void reportResult(Context context, int action, int error, long seq) {
        reportResultDetail(context, action, error, seq, -1);
    }

    /**
     * Broadcasts a local failure for a request that never reached the server. The intent is built
     * like the one in dispatchAction, with the same action split and sub-types 1, 3 or 2, but it
     * skips PendingRequests. Push-status results (action 4) go to PushStatusSync with error and
     * phase instead. Exceptions are only logged.
     */
    public static void reportResultDetail(Context context, int action, int error, long seq, int phase) {
        Intent callbackIntent;
        try {
            if (action == 4) {
                PushStatusSync.reportPushStatus(context, error, phase);
                return;
            }
            callbackIntent = new Intent();
            callbackIntent.addCategory(context.getPackageName());
            callbackIntent.setPackage(context.getPackageName());
            if (action == 0) {
                callbackIntent.setAction(XorStringCodec._se_v1("").intern());
            } else {
                callbackIntent.setAction(XorStringCodec._se_v1("").intern());
                String messageReceiverClass = JPushConstants.getMessageReceiverClass(context);
                if (!TextUtils.isEmpty(messageReceiverClass)) {
                    callbackIntent.setClass(context, Class.forName(messageReceiverClass));
                }
                String actionKey = XorStringCodec._se_v1("").intern();
                if (action == 1) {
                    callbackIntent.putExtra(actionKey, 1);
                } else if (action == 3) {
                    callbackIntent.putExtra(actionKey, 3);
                } else {
                    callbackIntent.putExtra(actionKey, 2);
                }
            }

            callbackIntent.putExtra(XorStringCodec._se_v1("").intern(), error);
            callbackIntent.putExtra(XorStringCodec._se_v1("").intern(), seq);
            IntentDispatcher.dispatch(context, callbackIntent);
        } catch (Throwable e) {
            String message = XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger.ww(XorStringCodec._se_v1("").intern(), message);
        }
    }

    /**
     * Sends a tag or alias body; handleTagAliasAction routes only actions 0, 1 and 2 here. Action
     * 0 uses command 10 and mode 4, action 1 uses 28 and 1, and any other action uses 29 and 2,
     * each with a 20000 ms timeout.
     */
    protected static void sendTagAliasRequest(Context context, int action, long seq, String body) {
        String strWithAction = XorStringCodec._se_v1("").intern() + body;
        String tag = XorStringCodec._se_v1("").intern();
        Logger.dd(tag, strWithAction);

        // A null body means the builder has already reported the failure, so nothing is sent and
        // nothing more is reported.
        if (body != null) {
            int cmd = 0;
            int mode = 0;
            if (action == 0) {
                cmd = 10;
            } else if (action == 1) {
                cmd = 28;
            } else {
                cmd = 29;
            }

            if (action == 0) {
                mode = 4;
            } else if (action == 1) {
                mode = 1;
            } else {
                mode = 2;
            }

            byte[] payload = PacketEncoder.encodeConditional(JCoreHelper.getAppKey(context), cmd, body);
            JCoreHelper.sendRequest(context, XorStringCodec._se_v1("").intern(), cmd, mode, seq, 20000L, payload);
        } else {
            Logger.w(tag, "");
        }
    }

    /**
     * Sends a push-status request that carries only the numeric code, on command 40 and mode 1
     * with a 20000 ms timeout; there is no body to check.
     */
    protected static void sendNumberRequest(Context context, long seq, int opic) {
        String strWithOpic = XorStringCodec._se_v1("").intern() + opic;
        Logger.dd(XorStringCodec._se_v1("").intern(), strWithOpic);

        byte[] payload = PacketEncoder.encodeCode(opic);
        JCoreHelper.sendRequest(context, XorStringCodec._se_v1("").intern(), 40, 1, seq, 20000L, payload);
    }

    /**
     * Sends a property body together with its numeric code on command 38 and mode 0; a null body
     * is only logged, as in sendTagAliasRequest.
     */
    protected static void sendStringRequest(Context context, long seq, String body, int opic) {
        String strWithAction = XorStringCodec._se_v1("").intern() + body + XorStringCodec._se_v1("").intern() + opic;
        String tag = XorStringCodec._se_v1("").intern();
        Logger.dd(tag, strWithAction);

        if (body != null) {
            byte[] payload = PacketEncoder.encodeCodeAndString(opic, body);
            JCoreHelper.sendRequest(context, XorStringCodec._se_v1("").intern(), 38, 0, seq, 20000L, payload);
        } else {
            Logger.w(tag, "");
        }
    }

    /**
     * Runs on the service side for each Bundle made by dispatchToService. The order is parse, stop
     * check, rate limit, server availability, body build, one-pending-per-type check, pending
     * registration, then send. Every early exit reports on the request's sequence.
     */
    public static void handleTagAliasAction(Context context, Bundle bundle) {
        String alias;
        ArrayList<String> tags;
        CallBackParams callBackParams;
        long seq;
        int action = 0;
        int errCode = 0;
        String tag = XorStringCodec._se_v1("").intern();
        String aliasKey = XorStringCodec._se_v1("").intern();
        alias = bundle.getString(aliasKey);
        tags = bundle.getStringArrayList(XorStringCodec._se_v1("").intern());
        callBackParams = (CallBackParams) bundle.getSerializable(XorStringCodec._se_v1("").intern());
        seq = bundle.getLong(XorStringCodec._se_v1("").intern(), 0);
        try {
            // The first number selects the channel (0 to 4); if it cannot be parsed the failure is
            // reported and handling continues with channel 0.
            action = Integer.parseInt(bundle.getString(XorStringCodec._se_v1("").intern()));
        } catch (Throwable e) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + e);
            reportResult(context, 0, JPushInterface.ErrorCode.UNKNOWN_ERROR, seq);
        }

        try {
            // The second number is the sub-operation that the build methods receive as their
            // action, and reportResultDetail receives it as the phase; a parse failure leaves it
            // at 0 and the request continues.
            errCode = Integer.parseInt(bundle.getString(XorStringCodec._se_v1("").intern()));
        } catch (Throwable e) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + e);
            reportResult(context, action, JPushInterface.ErrorCode.UNKNOWN_ERROR, seq);
        }

        // A push-status request whose PrefsCache.checkWarning call returns true skips everything
        // below and is answered with status 1.
        if (action != 4 || !PrefsCache.checkWarning(context, 0)) {
            if (PrefsCache.checkStatus(context)) {
                reportResultDetail(context, action, JPushInterface.ErrorCode.PUSH_STOPED, seq, errCode);
                return;
            }

            long currentTime = System.currentTimeMillis();
            // The rate check comes after the stop check, so requests refused because the service
            // is stopped never use a slot in the ten-call window.
            int rateStatus = checkRate(currentTime);
            if (rateStatus != 0) {
                Logger.w(tag, rateStatus == 1 ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern());
                reportResultDetail(context, action,
                        rateStatus == 1 ? JPushInterface.ErrorCode.INVOKE_TOO_SOON : JPushInterface.ErrorCode.INCORRECT_TIME,
                        seq, errCode);
                return;
            }

            // PendingRequests decides whether the server is currently unavailable for this channel
            // and sub-operation.
            if (PendingRequests.getInstance().handleUnavailable(context, action, seq, errCode)) {
                reportResultDetail(context, action, JPushInterface.ErrorCode.ERROR_CODE_SERVER_UNAVAILABLE, seq, errCode);
                return;
            }
            String body = null;

            if (action == 0) {
                Logger.d(tag, XorStringCodec._se_v1("").intern());
                body = buildTagAliasBody(context, tags, alias, seq);
            } else if (action == 1) {
                body = buildTagBody(context, tags, seq, errCode, -1, -1);
            } else if (action == 2) {
                body = buildAliasBody(context, alias, seq, errCode);
            } else if (action == 3) {
                body = buildPropertiesBody(context, callBackParams.pros, seq, errCode);
            }

            Logger.d(tag, XorStringCodec._se_v1("").intern() + body);
            // Only one tag request and one alias request may be pending at a time; a second one
            // while the first is in flight gets the matching OPERATORING error and is not sent. A
            // null body registers nothing.
            if (body != null && (action == 1 || action == 2)) {
                if (!PendingRequests.getInstance().noPendingOfType(action)) {
                    Logger.w(tag, (action == 1 ? XorStringCodec._se_v1("").intern() : aliasKey)
                            .concat(XorStringCodec._se_v1("").intern()));

                    reportResult(context, action,
                            action == 1 ? JPushInterface.ErrorCode.ERROR_CODE_TAG_OPERATORING
                                    : JPushInterface.ErrorCode.ERROR_CODE_ALIAS_OPERATORING, seq);

                    return;
                }

                PendingRequests.getInstance().addRequest(action, errCode, seq, tags, alias, null);
            }

            // Property requests follow the same single-pending rule and also store the property
            // map with the pending entry.
            if (body != null && action == 3) {
                if (!PendingRequests.getInstance().noPendingOfType(action)) {
                    Logger.w(tag, XorStringCodec._se_v1("").intern());
                    reportResult(context, action, JPushInterface.ErrorCode.ERROR_CODE_PROPERTIES_OPERATORING, seq);
                    return;
                }

                PendingRequests.getInstance().addRequest(action, errCode, seq, tags, alias, callBackParams.pros);
            }

            // Push-status requests register as pending whether or not a body exists, since they
            // send only a code.
            if (action == 4) {
                if (!PendingRequests.getInstance().noPendingOfType(action)) {
                    Logger.w(tag, XorStringCodec._se_v1("").intern());
                    reportResultDetail(context, action, JPushInterface.ErrorCode.ERROR_CODE_PROPERTIES_OPERATORING, seq, errCode);
                    return;
                }

                PendingRequests.getInstance().addRequest(action, errCode, seq, null, null, null);
            }

            // Channels 3 and 4 send callBackParams.action as the numeric code; all other channels,
            // including ones the build step did not handle, go through sendTagAliasRequest, which
            // drops a null body.
            if (action == 3) {
                sendStringRequest(context, seq, body, callBackParams.action);
            } else if (action == 4) {
                sendNumberRequest(context, seq, callBackParams.action);
            } else {
                sendTagAliasRequest(context, action, seq, body);
            }
        } else {
            PushStatusSync.reportPushStatus(context, 1, errCode);
        }
    }

    /**
     * Caller-side entry: gives the request a new sequence, registers the callback under it, and
     * passes everything to the service action as a Bundle for handleTagAliasAction. The callback
     * is registered with the context as given, before it is swapped for the application context.
     */
    public static void dispatchToService(Context context, String alias, Set<String> tags, CallBackParams callBackParams) {
        long seq;
        ArrayList<String> list;

        seq = TimeHelper.nextSequence();

        if (callBackParams != null) {
            TagAliasManager.getInstance().addCallBack(context, seq, callBackParams);
        }
        if (!(context instanceof Application)) {
            context = context.getApplicationContext();
        }
        if (callBackParams != null && callBackParams.protoType == 0) {
            // Prototype 0 requests register the TagAliasManager receiver on the application
            // context.
            TagAliasManager.getInstance().registerReceiver(context);
        }

        Bundle bundle = new Bundle();
        bundle.putString(XorStringCodec._se_v1("").intern(), alias);

        if (tags != null) {
            // Tags are copied into a list in the set's iteration order; no tags gives a null list,
            // which the combined builder treats as absent.
            list = new ArrayList<String>(tags);
        } else {
            list = null;
        }

        bundle.putStringArrayList(XorStringCodec._se_v1("").intern(), list);

        // The callback parameters are placed in the Bundle only for property requests that carry a
        // map and for push-status requests, the only channels whose handling reads them.
        if (callBackParams != null && (callBackParams.protoType == 3 && callBackParams.pros != null || callBackParams.protoType == 4)) {
            bundle.putSerializable(XorStringCodec._se_v1("").intern(), callBackParams);
        }
        bundle.putLong(XorStringCodec._se_v1("").intern(), seq);
        // The channel and sub-operation are stored as strings, so handleTagAliasAction parses them
        // back with Integer.parseInt; both are 0 without callback parameters.
        int action = callBackParams != null ? callBackParams.protoType : 0;
        bundle.putString(XorStringCodec._se_v1("").intern(), action + "");

        action = callBackParams != null ? callBackParams.action : 0;
        bundle.putString(XorStringCodec._se_v1("").intern(), action + "");

        String message = XorStringCodec._se_v1("").intern() + bundle;
        Logger.d(XorStringCodec._se_v1("").intern(), message);
        JCoreHelper.runActionWithService(context, XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), bundle);
    }

    /**
     * True only when toCheck is 1 and the action is 1, 2, 3 or 6, the tag actions that require a
     * tag list.
     */
    private static boolean isTagOperation(int toCheck, int action) {
        return toCheck == 1
                && (action == 1
                || action == 2
                || action == 3 || action == 6);
    }

    /**
     * Checks the alias with InputValidator, and on a non-zero code reports that code on the given
     * channel and returns false, so callers just return null.
     */
    private static boolean validateAlias(Context context, int action, String alias, long seq) {
        int errCode = InputValidator.validateAlias(alias);
        if (errCode != 0) {
            String str2 = XorStringCodec._se_v1("").intern() + alias + XorStringCodec._se_v1("").intern();
            Logger.dd(XorStringCodec._se_v1("").intern(), str2);
            reportResult(context, action, errCode, seq);
            return false;
        }

        return true;
    }

    /**
     * Same pattern as validateAlias for a tag set: any non-zero validator code is reported and
     * ends the request.
     */
    private static boolean validateTags(Context context, int action, Set<String> tags, long seq) {
        int errCode = InputValidator.validateTags(tags);
        if (errCode != 0) {
            Logger.dd(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            reportResult(context, action, errCode, seq);
            return false;
        }

        return true;
    }

    /**
     * Measures the text in bytes of the platform default charset, not characters, with null or
     * empty counting as 0. The alias limit is 5000 bytes and the other limit is 7000, so 5001
     * bytes fails when isAlias is true and passes when it is false.
     */
    private static boolean isLengthValid(String rawStr, boolean isAlias) {
        int length = TextUtils.isEmpty(rawStr) ? 0 : rawStr.getBytes().length;
        String str2 = XorStringCodec._se_v1("").intern() + length;
        Logger.v(XorStringCodec._se_v1("").intern(), str2);
        if (isAlias) {
            if (length > 5000) {
                return false;
            }
            return true;
        }

        if (length > 7000) {
            return false;
        }
        return true;
    }

    /**
     * Maps actions 1 to 6 to the operation name written by buildBaseJson; any other action gives
     * null.
     */
    private static String getActionName(int action) {
        switch (action) {
            case 1:
                return XorStringCodec._se_v1("").intern();

            case 2:
                return XorStringCodec._se_v1("").intern();

            case 3:
                return XorStringCodec._se_v1("").intern();

            case 4:
                return XorStringCodec._se_v1("").intern();

            case 5:
                return XorStringCodec._se_v1("").intern();

            case 6:
                return XorStringCodec._se_v1("").intern();

            default:
                return null;
        }
    }

    /**
     * Joins the valid tags in the set's iteration order, separated by a fixed separator, and stops
     * after 1000 valid tags. Null gives null, an empty set gives an empty string, and a set with
     * no valid tag gives null. Example: a, an empty tag, b gives a, separator, b.
     */
    public static String joinTags(Set<String> tags) {
        if (tags == null) {
            return null;
        } else if (tags.isEmpty()) {
            return "";
        }

        String joined = null;
        int validCount = 0;
        for (String tag : tags) {
            // Invalid tags are skipped with a log line and do not count toward the 1000 limit.
            if (TextUtils.isEmpty(tag) || !InputValidator.isValidTag(tag)) {
                String message = XorStringCodec._se_v1("").intern() + tag;
                Logger.ee(XorStringCodec._se_v1("").intern(), message);
                continue;
            }

            if (joined != null) {
                joined = joined + XorStringCodec._se_v1("").intern() + tag;
            } else {
                joined = tag;
            }

            validCount++;
            if (validCount >= 1000) {
                return joined;
            }
        }
        return joined;
    }

    /**
     * True only when both toCheck and action are 2, so in buildAliasBody only the alias-setting
     * action carries an alias.
     */
    private static boolean isAliasOperation(int toCheck, int action) {
        return toCheck == 2 && action == 2;
    }

    /**
     * Checks joined tags against a byte limit after removing every match of a fixed pattern.
     * Channel 0 uses the 7000-byte limit and any other channel the 5000-byte one. Null tags pass.
     * On failure it reports TOO_LONG_TAGALIAS on the given channel and logs the limit that
     * applied.
     */
    private static boolean validateTagAliasLength(Context context, String tagString, long seq, int action) {
        if (tagString != null) {
            int limit;
            if (!isLengthValid(tagString.replaceAll(XorStringCodec._se_v1("").intern(), ""), action != 0)) {
                reportResult(context, action, JPushInterface.ErrorCode.TOO_LONG_TAGALIAS, seq);

                if (action != 0) {
                    limit = 5000;
                } else {
                    limit = 7000;
                }

                String str = XorStringCodec._se_v1("").intern() + limit + XorStringCodec._se_v1("").intern();
                Logger.ww(XorStringCodec._se_v1("").intern(), str);
                return false;
            }
        }

        return true;
    }

    /**
     * The actions that buildAliasBody accepts: 2, 3 and 5.
     */
    private static boolean isSupportedOperation(int action) {
        return action == 2 || action == 3
                || action == 5;
    }

    /**
     * The actions that buildPropertiesBody accepts: 0, 1 and 2.
     */
    private static boolean isRawOperation(int action) {
        return action == 0 || action == 1
                || action == 2;
    }

}
