/*
 * Gates SDK reporting behind an on/off switch that the server decides and that is cached with an
 * expiry time. isEnabled is the entry point: it checks context, foreground and traffic limits,
 * then calls requestStatus once per query cycle. requestStatus loads the cached value from
 * SharedPreferences and, if it has expired, submits ActionTask, which posts to each action address
 * until one answers. A successful answer goes through handleResponse into updateState, which
 * persists the value, sets the expiry and replaces the in-memory flag. The static fields
 * enabledState, expireTime and queried are shared by all of these paths, and refreshState resets
 * them to force a new query.
 */
package cn.jiguang.appinfo2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.api.JCoreManager;
import cn.jiguang.cache.TrafficManager;
import cn.jiguang.cache3.LocateResult;
import cn.jiguang.cache3.RequestSender;
import cn.jiguang.control3.Logger2;
import cn.jiguang.internal.ActionManager;
import cn.jiguang.internal.JConstants;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.task.Task;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.AppState;
import cn.jiguang.util.HashUtils;
import cn.jiguang.util.StringDecoder;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * SDK上报控制类
 *
 */
public class SdkControl {
    private final static String firstAction = StringDecoder.decode(new byte[]{});

    private final static String secondAction = StringDecoder.decode(new byte[]{});

    /**
     * Current switch value, false until a cached or server value arrives; updateState and
     * loadState replace the whole AtomicBoolean rather than setting it.
     */
    private static AtomicBoolean enabledState = new AtomicBoolean(false);
    /**
     * Epoch millis after which the cached value counts as stale; 0 means no valid cache, so any
     * current time is past it.
     */
    private static long expireTime = 0;
    /**
     * Null means no query has started in this cycle; true means requestStatus or isEnabled has
     * already handled it, which stops repeat requests.
     */
    private static Boolean queried = null;
    /**
     * Addresses ActionTask tries in order; filled once in the static block below.
     */
    private static LinkedList<String> actionNames = new LinkedList<>();

    static {
        actionNames.clear();
        actionNames.add(firstAction);
        actionNames.add(secondAction);
    }

    /**
     * 保存当前状态和过期时间
     */
    private static void updateState(Context context, boolean newState, long expireTime) {
        // Persists first, so the stored pair and the in-memory fields are written from the same
        // arguments.
        saveState(context, newState, expireTime);
        SdkControl.expireTime = expireTime;
        boolean oldState = enabledState.get();
        String TAG = XorStringCodec._se_v1("").intern();
        // Listeners get event 81 only when the value actually flips, not on every refresh.
        if (oldState != newState) {
            Logger2.debug(TAG, XorStringCodec._se_v1("").intern() + newState);
            if (!newState) {
                enabledState = new AtomicBoolean(newState);
            }
            Bundle bundle = new Bundle();
            bundle.putBoolean(XorStringCodec._se_v1("").intern(), newState);
            JCoreManager.onEvent(context, "", 81, null, bundle);
        }
        if (newState) {
            Logger2.fileDebug(TAG, XorStringCodec._se_v1("").intern() + getEnvFlag());
            Logger2.error(TAG, XorStringCodec._se_v1("").intern());
        }
        // Runs in every case, so the new value is in place whether or not it changed.
        enabledState = new AtomicBoolean(newState);
        Logger2.info(TAG, XorStringCodec._se_v1("").intern() + newState
                + XorStringCodec._se_v1("").intern() + SdkControl.expireTime);
    }

    /**
     * 返回SDK状态开关，必要时发起状态请求
     */
    public static boolean isEnabled() {
        try {
            Context context = AppContext.getContext(null);
            if (context == null) {
                return false;
            }

            // Background or over-quota calls never start a request and report the switch as off,
            // even if the cached value is on.
            if (!AppState.isForeground()) {
                return false;
            }

            if (!TrafficManager.getInstance().isWithinRequestLimit(context)) {
                return false;
            }

            String appKey = AppInfo.getAppKey(context);
            if (TextUtils.isEmpty(appKey)) {
                // Without an app key no request can be built, so the last known value is returned
                // as is.
                return enabledState.get();
            }

            // The status query only happens when the running push core matches this SDK version
            // and no query has started in this cycle.
            if (PushServiceManager.sdkCode == JConstants.SDK_VERSION_INT && SdkControl.queried == null) {
                JSONObject dummy = new JSONObject();
                boolean result = ActionManager.wrapSdkTypeVersionInfo(dummy);
                if (result) {
                    if (context != null) {
                        return requestStatus(context);
                    }
                } else {
                    // If the version info cannot be built, the cycle is marked as queried so later
                    // calls stop retrying and just return the cached flag.
                    queried = true;
                }
            }
        } catch (Throwable e1) {
            String TAG = XorStringCodec._se_v1("").intern() + e1;
            Logger2.debug(XorStringCodec._se_v1("").intern(), TAG);
        }

        // Also reached after any exception, so a failure falls back to the last known value.
        return enabledState.get();
    }

    /**
     * Returns true for status 1, 3, 4 or 5; for example, 2 or 0 gives false.
     */
    public static boolean needConfig2Action(int status) {
        return status == 1 || status == 4 || status == 5 || status == 3;
    }

    public static boolean requestStatus(Context context) {
        String TAG = XorStringCodec._se_v1("").intern();
        // Holding the class lock means only the first concurrent caller loads the cache and
        // possibly submits the task; later callers see queried set.
        synchronized (SdkControl.class) {
            if (queried == null) {
                queried = true;
                // With no stored value, expireTime stays 0, so the check below always submits a
                // fetch.
                loadState(context);
                //缓存不存在或过期
                if (System.currentTimeMillis() > expireTime) {
                    // The fetch is asynchronous, so this call still returns the value from before
                    // the response.
                    TaskExecutor.submit(XorStringCodec._se_v1("").intern(), new ActionTask(context), 0, false);
                } else {
                    if (enabledState.get()) {
                        Logger2.fileDebug(XorStringCodec._se_v1("").intern(), TAG + getEnvFlag());
                        Logger2.error(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    }
                    Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                }
            }

            // Returns the cached or current value, never the result of the task just submitted.
            return enabledState.get();
        }
    }

    /**
     * Returns 1 when the push service has a non-empty version string, otherwise 0; used only in
     * log output here.
     */
    public static int getEnvFlag() {
        if (!TextUtils.isEmpty(PushServiceManager.pushVersion)) {
            return 1;
        } else {
            return 0;
        }
    }

    public static void refreshState(Context context) {
        String TAG = XorStringCodec._se_v1("").intern();
        if (null == context) {
            Logger2.warn(TAG, "");
            return;
        } else {
            // isActive is false only when no query has started and the cache has expired, i.e. a
            // fetch will happen anyway; otherwise the state is reset below.
            boolean isActive = queried == null && System.currentTimeMillis() > expireTime ? false : true;
            Logger2.debug(TAG, XorStringCodec._se_v1("").intern() + isActive
                    + XorStringCodec._se_v1("").intern() + queried
                    + XorStringCodec._se_v1("").intern() + expireTime);
            if (isActive) {
                Logger2.debug(TAG, XorStringCodec._se_v1("").intern());
                // Clearing queried and zeroing the expiry makes the next requestStatus treat the
                // cache as stale and fetch again.
                queried = null;
                expireTime = 0;
                // Persists the current value with expiry 0, so a restart also refetches.
                updateState(context, enabledState.get(), expireTime);
            }
            // Starts the new query right away if the foreground and traffic checks pass.
            SdkControl.isEnabled();
        }
    }

    private static void handleResponse(Context context, JSONObject resJson) {
        String TAG = XorStringCodec._se_v1("").intern();
        String RECORDE = XorStringCodec._se_v1("").intern();
        if (resJson == null) return;

        try {
            int cloudStatus = resJson.optInt(XorStringCodec._se_v1("").intern());
            // Only status 1 turns the switch on; any other value, or a missing field (optInt gives
            // 0), turns it off.
            boolean enable = (cloudStatus == 1) ? true : false;
            // Duration is in seconds, defaulting to 12 hours (43200) when absent.
            long duration = resJson.optLong(XorStringCodec._se_v1("").intern(), 12 * 3600);
            Logger2.debug(TAG, RECORDE + enable + XorStringCodec._se_v1("").intern() + duration);

            // Clamped to 0..86400 seconds: 100000 becomes 86400, so the expiry is now plus
            // 86,400,000 ms, and a negative value gives an expiry of now, which is stale at once.
            if ((duration <= 0)) duration = 0;
            if (duration >= 86400) duration = 86400;
            updateState(context, enable, System.currentTimeMillis() + duration * 1000);
        } catch (Throwable e) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * 将开关状态和过期时间保存到sp中，apply()为异步写入
     */
    private static void saveState(Context context, boolean newState, long expireTime) {
        String TAG = XorStringCodec._se_v1("").intern();
        String RECORDE = XorStringCodec._se_v1("").intern();
        try {
            // The stored text is the boolean followed by the expiry millis; loadState splits it
            // back into these two pieces.
            String value = newState + "" + expireTime;
            Logger2.debug(TAG, RECORDE + value);
            SharedPreferences.Editor editor = context.getSharedPreferences("", Context.MODE_PRIVATE).edit();
            editor.putString("", value).apply();
        } catch (Throwable e) {
            Logger2.warn(TAG, "" + e.getMessage());
        }

    }

    /**
     * Always returns null, so callers must handle a null result.
     */
    public static Integer getLastErrorCode() {
        return null;
    }

    private static boolean loadState(Context context) {
        String TAG = XorStringCodec._se_v1("").intern();
        String RECORDE = XorStringCodec._se_v1("").intern();
        try {
            SharedPreferences prefs = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), Context.MODE_PRIVATE);
            String value = prefs.getString(XorStringCodec._se_v1("").intern(), "");
            Logger2.info(TAG, RECORDE + value);
            if (!TextUtils.isEmpty(value)) {
                // Parsing happens before any field is assigned, so a malformed value (too few
                // pieces, non-numeric expiry) throws, is caught, and leaves the in-memory state
                // unchanged.
                String[] subString = value.split(XorStringCodec._se_v1("").intern());
                // parseBoolean gives false for any text other than "true", ignoring case.
                boolean cachedState = Boolean.parseBoolean(subString[0]);
                long cacheExpire = Long.parseLong(subString[1]);
                Logger2.debug(TAG, XorStringCodec._se_v1("").intern() + cachedState
                        + XorStringCodec._se_v1("").intern() + cacheExpire);
                expireTime = cacheExpire;
                enabledState = new AtomicBoolean(cachedState);
                return true;
            }
        } catch (Throwable e) {
            Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + e);
        }
        // False means nothing usable was stored or it could not be parsed.
        return false;
    }

    /**
     * 依次向各action地址发送SDK状态请求
     */
    private static class ActionTask extends Task {
        private Context context;

        ActionTask(Context current) {
            this.context = current;
            name = XorStringCodec._se_v1("").intern();
        }

        @Override
        public void execute() {
            String RECORDE = XorStringCodec._se_v1("").intern();
            String TAG = XorStringCodec._se_v1("").intern();
            Logger2.debug(TAG, RECORDE);
            // A non-zero result is only logged; the task does not retry, and queried stays set
            // unless a 3006 reply cleared it.
            int rsp = sendActions(context);
            if (rsp != 0) {
                Logger2.warn(TAG, XorStringCodec._se_v1("").intern() + rsp);
            }
        }

        private int sendActions(Context context) {
            try {
                String appKey = AppInfo.getAppKey(context);
                String TAG = XorStringCodec._se_v1("").intern();
                if (TextUtils.isEmpty(appKey)) {
                    Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
                    return -1;
                }

                // The shared action list is passed to HashUtils.swapPreferredFirst before the loop
                // walks it.
                HashUtils.swapPreferredFirst(context, actionNames);

                for (String actionName : actionNames) {
                    JSONObject jsonBody = new JSONObject();
                    boolean result = ActionManager.getInstance().wrapSdkTypeVersionInfo(jsonBody);
                    // Failing to build version info ends the whole attempt, not just this address.
                    if (!result) {
                        Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
                        return -1;
                    }

                    // The app key and the extra field are only added when the version info added
                    // something.
                    if (jsonBody.length() > 0) {
                        jsonBody.put(XorStringCodec._se_v1("").intern(), appKey);
                        jsonBody.put(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                    }

                    Logger2.debug(TAG,
                            XorStringCodec._se_v1("").intern() + actionName
                                    + XorStringCodec._se_v1("").intern() + jsonBody.toString());

                    if (TextUtils.isEmpty(actionName)) {
                        Logger2.warn(TAG, XorStringCodec._se_v1("").intern());
                        return -1;
                    }
                    // Posts the body encrypted to this address; the result code decides whether to
                    // stop or try the next address.
                    LocateResult result2 = RequestSender.postEncrypted(actionName, jsonBody.toString(), context,
                            false, 3, 3);

                    int code = result2.getCode();
                    String responseBody = result2.getResponseBody();

                    Logger2.debug(TAG, XorStringCodec._se_v1("").intern() + code
                            + XorStringCodec._se_v1("").intern() + responseBody);

                    code = result2.getCode();
                    // Code -3 stops at once with -2, without trying the remaining addresses.
                    if (code == -3) {
                        return -2;
                    }
                    // Code 3006 clears queried so a later isEnabled can start a new cycle, then
                    // moves on to the next address.
                    if (code == 3006) {
                        queried = null;
                        continue;
                    }
                    String errorMsg = XorStringCodec._se_v1("").intern();
                    if (code == -1) {
                        errorMsg += jsonBody.toString() + XorStringCodec._se_v1("").intern() + result2.getResponseBody();
                        Logger2.debug(TAG, errorMsg);
                        continue;
                    } else if (code == 0) {
                        // An empty body still counts as success but leaves the state untouched; a
                        // body that is not valid JSON throws and ends with -1.
                        if (!TextUtils.isEmpty(responseBody)) {
                            JSONObject responseJson = new JSONObject(responseBody);
                            handleResponse(context, responseJson);
                        }
                        return 0;
                    }

                    // Any other code is logged and the loop moves on to the next address.
                    errorMsg += jsonBody.toString() + XorStringCodec._se_v1("").intern();
                    Logger2.debug(TAG, errorMsg);
                }

            } catch (Throwable e) {
                // Any exception, including one from JSON or networking, ends the attempt with -1.
                return -1;
            }

            // Reached when every address was tried without a code 0 or -3 reply.
            return -1;
        }
    }
}
