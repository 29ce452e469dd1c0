/*
 * Tracks pending tag, alias and property requests by sequence number and turns their broadcast
 * responses into callback calls or JPushMessage objects. Callers store an entry with addCallBack
 * and call registerReceiver. Responses enter through onResponse, which sends them either to the
 * error path or to handleIntentResult; both remove the entry and call dispatchResult, and
 * onResponse then tries unregisterReceiver. The receiver stays registered until the callback map
 * is empty, and adding or unregistering first expires stale entries with the TIMEOUT code.
 * buildMessage is a separate path that consumes an entry and returns a message instead of calling
 * back.
 */
package cn.jpush.android.tagalias;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.receiver.ReceiverRegistrar;
import cn.jpush.android.api.CallBackParams;
import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.TagAliasReceiver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class TagAliasManager {

    /**
     * Declared volatile so the double-checked locking in getInstance never hands another thread a
     * partly built instance.
     */
    private static volatile TagAliasManager instance;

    /**
     * Pending requests keyed by sequence; whichever path handles a sequence first removes it, so a
     * later response for the same sequence finds nothing and only logs.
     */
    private ConcurrentHashMap<Long, CallBackParams> callBacks = new ConcurrentHashMap<>();
    private TagAliasReceiver receiver;
    private AtomicBoolean registered = new AtomicBoolean(false);
    private static final Object lock = new Object();

    private TagAliasManager() {

    }

    /**
     * The first null check skips locking once the instance exists; the second, inside the lock,
     * stops two threads that both saw null from each creating one.
     */
    public static TagAliasManager getInstance() {

        if (instance == null) {
            synchronized (lock) {
                if (instance == null) {
                    instance = new TagAliasManager();
                }
            }
        }

        return instance;
    }

    public void registerReceiver(Context context) {

        // Uses the same monitor as the synchronized unregisterReceiver, so registering and
        // unregistering never interleave.
        synchronized (this) {
            if (!registered.get()) {
                try {
                    IntentFilter filter = new IntentFilter();
                    // The package name as category limits matching to intents that carry this
                    // app's package as a category.
                    filter.addCategory(context.getPackageName());
                    filter.addAction(XorStringCodec._se_v1("").intern());
                    filter.addAction(XorStringCodec._se_v1("").intern());
                    // Reuses an existing receiver object rather than replacing it.
                    if (receiver == null) {
                        receiver = new TagAliasReceiver();
                    }

                    ReceiverRegistrar.registerReceiver(context, receiver, filter, context.getPackageName() + XorStringCodec._se_v1("").intern(), null);

                    // Set only after registration succeeds; if it throws, the flag stays false and
                    // the next call tries again.
                    registered.set(true);
                } catch (Exception e) {
                    Logger.e(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
                }
            } else {
                Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
            }
        }
    }

    public synchronized void unregisterReceiver(Context context) {

        // Expiring stale entries first keeps abandoned requests from holding the map non-empty and
        // the receiver registered indefinitely.
        removeTimedOutCallBacks(context);

        // Unregisters only when nothing is pending; otherwise the receiver stays for the remaining
        // responses.
        if (registered.get() && callBacks != null && callBacks.isEmpty()) {
            try {
                if (receiver != null) {
                    context.unregisterReceiver(receiver);
                    receiver = null;
                }
            } catch (IllegalArgumentException iae) {
                Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), iae);
            } catch (Exception e) {
                Logger.ww(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern(), e);
            }
            // Cleared even when unregistering threw, so a later registerReceiver builds a fresh
            // registration.
            registered.set(false);
            Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        } else {
            Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        }
    }

    /**
     * Entry point for a received response: one specific action means failure with no payload, and
     * any other action is parsed for results.
     */
    public void onResponse(Context context, long sequence, int errorCode, Intent intent) {

        Logger.v(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + sequence + XorStringCodec._se_v1("").intern() + getInstance().getCallBackMap());

        String action = intent.getAction();

        if (XorStringCodec._se_v1("").intern().equals(action)) {
            onErrorResult(context, errorCode, sequence);
        } else {
            handleIntentResult(context, errorCode, sequence, intent);
        }

        // Runs after every response so the receiver is released once the last pending request has
        // been answered.
        unregisterReceiver(context);
    }

    public void addCallBack(Context context, Long sequence, CallBackParams callBack) {

        // Expiring before inserting makes timeouts fire whenever new requests arrive, even if no
        // responses come.
        removeTimedOutCallBacks(context);
        // put replaces any entry with the same sequence, and the replaced entry is never notified.
        callBacks.put(sequence, callBack);
    }

    public CallBackParams getCallBackParams(long sequence) {

        return callBacks.get(sequence);
    }

    public ConcurrentHashMap<Long, CallBackParams> getCallBackMap() {

        return callBacks;
    }

    public void removeCallBack(long sequence) {

        callBacks.remove(sequence);
    }

    public JPushMessage buildMessage(Context context, Intent intent) {

        // A missing sequence reads as -1 and a missing error code as 0, so an intent without them
        // is treated as success for sequence -1.
        long sequence = intent.getLongExtra(XorStringCodec._se_v1("").intern(), -1L);
        int errorCode = intent.getIntExtra(XorStringCodec._se_v1("").intern(), 0);
        String tag = XorStringCodec._se_v1("").intern();
        Logger.v(tag, XorStringCodec._se_v1("").intern() + errorCode + XorStringCodec._se_v1("").intern() + sequence);

        CallBackParams params = getCallBackParams(sequence);

        if (params == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + sequence);
            return null;
        }
        // Removed before parsing, so a parse failure cannot leave the entry behind to be answered
        // twice.
        TagAliasManager.getInstance().removeCallBack(sequence);

        boolean opResult = false;

        try {

            // A non-zero error code skips parsing entirely: params keep their original tags and
            // alias, and opResult stays false.
            if (errorCode == 0) {
                if (params.action == 5) {
                    if (params.protoType == 1) {
                        ArrayList<String> intentTags = intent.getStringArrayListExtra(XorStringCodec._se_v1("").intern());
                        if (intentTags != null) {
                            // Copying into a HashSet drops duplicate tags, so ["a","a","b"]
                            // becomes {a, b}.
                            params.tags = new HashSet<String>(intentTags);
                            Logger.d(tag, XorStringCodec._se_v1("").intern() + params.tags);
                        }
                    } else if (params.protoType == 2) {
                        params.alias = intent.getStringExtra(XorStringCodec._se_v1("").intern());
                        Logger.d(tag, XorStringCodec._se_v1("").intern() + params.tags);
                    }
                } else if (params.action == 6) {
                    opResult = intent.getBooleanExtra(XorStringCodec._se_v1("").intern(), false);
                }
            }

        } catch (Throwable t) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + t);
        }

        JPushMessage jPushMessage = new JPushMessage();

        jPushMessage.setProtoType(params.protoType);
        jPushMessage.setAction(params.action);
        jPushMessage.setErrorCode(errorCode);
        jPushMessage.setSequence(params.sequence);

        // The message content depends on protoType: type 1 gives tags or a tag check result, type
        // 3 gives properties, and anything else, type 2 included, gives the alias.
        if (params.protoType == 1) {
            if (params.action == 6) {
                jPushMessage.setCheckTag(getFirstTag(params));
                jPushMessage.setTagCheckStateResult(opResult);
                jPushMessage.setTagCheckOperator(true);
            } else {
                jPushMessage.setTags(params.tags);
            }
        } else if (params.protoType == 3) {
            try {
                String jsonString = intent.getStringExtra(XorStringCodec._se_v1("").intern());
                if (!TextUtils.isEmpty(jsonString)) {
                    HashMap<String, Object> keyValues = new HashMap<>();
                    // Every top-level key is copied as is; for example {"k":1,"m":"x"} gives a map
                    // with k→1 and m→"x".
                    JSONObject propObj= new JSONObject(jsonString);
                    Iterator keys = propObj.keys();
                    while (keys.hasNext()) {
                        String key = (String) keys.next();
                        keyValues.put(key, propObj.get(key));
                    }

                    jPushMessage.setPros(keyValues);
                } else {
                    // Falls back to the request's own properties when the response has no JSON;
                    // the catch below does the same when parsing fails.
                    jPushMessage.setPros(params.pros);
                }
            } catch (Throwable t) {
                Logger.d(tag, XorStringCodec._se_v1("").intern() + t);
                jPushMessage.setPros(params.pros);
            }
        }
        else {
            jPushMessage.setAlias(params.alias);
        }
        return jPushMessage;
    }

    private void onErrorResult(Context context, int errorCode, long sequence) {
        String tag = XorStringCodec._se_v1("").intern();
        // The log text differs for the TIMEOUT code, which removeTimedOutCallBacks passes for
        // expired entries.
        Logger.v(tag, errorCode == JPushInterface.ErrorCode.TIMEOUT ? XorStringCodec._se_v1("").intern() + sequence : XorStringCodec._se_v1("").intern());
        CallBackParams callBackParams = getCallBackParams(sequence);
        // An unknown sequence, for example one already expired or answered, is logged and ignored.
        if (callBackParams == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern() + sequence);
            return;
        }
        removeCallBack(sequence);

        // With no response data there is no check result, so false is passed.
        dispatchResult(context, callBackParams, errorCode, false);
    }

    /**
     * 移除已超时的回调，并以超时错误码通知。
     */
    private void removeTimedOutCallBacks(Context context) {

        if (callBacks == null || callBacks.isEmpty()) {
            return;
        }

        // Keys are collected into a separate list first, because onErrorResult removes entries
        // from the map while notifying.
        ArrayList<Long> toRemove = new ArrayList<>();
        for (Map.Entry<Long, CallBackParams> item : callBacks.entrySet()) {
            // An entry counts as expired when isTimeOut(20000L) returns true for it.
            if (item.getValue().isTimeOut(20000L)) {
                toRemove.add(item.getKey());
            }
        }

        for (Long sequence : toRemove) {
            Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + sequence);
            onErrorResult(context, JPushInterface.ErrorCode.TIMEOUT, sequence);
        }
    }

    /**
     * 根据广播中的结果更新回调参数并执行回调
     */
    private void handleIntentResult(Context context, int errorCode, long sequence, Intent intent) {
        String tag = XorStringCodec._se_v1("").intern();
        Logger.v(tag, XorStringCodec._se_v1("").intern() + errorCode + XorStringCodec._se_v1("").intern() + sequence);
        CallBackParams params = getCallBackParams(sequence);
        if (params == null) {
            Logger.w(tag, sequence + "");
            return;
        }
        TagAliasManager.getInstance().removeCallBack(sequence);

        boolean opResult = false;

        try {

            // A null intent skips parsing but still dispatches with the given error code and the
            // request's original values.
            if (intent != null) {

                if (params.action == 5) {
                    if (params.protoType == 1) {
                        ArrayList<String> intentTags = intent.getStringArrayListExtra("");
                        if (intentTags != null) {
                            params.tags = new HashSet<String>(intentTags);
                            Logger.d(tag, XorStringCodec._se_v1("").intern() + params.tags);
                        }
                    } else if (params.protoType == 2) {
                        params.alias = intent.getStringExtra("");
                        Logger.d(tag, XorStringCodec._se_v1("").intern() + params.tags);
                    }
                } else if (params.action == 6) {
                    opResult = intent.getBooleanExtra("", false);
                }
            }

        } catch (Throwable t) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + t);
        }

        // The entry was already removed above, so this dispatch happens at most once per sequence.
        dispatchResult(context, params, errorCode, opResult);
    }

    /**
     * 执行API回调
     */
    private void dispatchResult(Context context, CallBackParams callBackParams, int errorCode, boolean checkResult) {
        String tag = XorStringCodec._se_v1("").intern();

        Logger.d(tag, new StringBuilder()
                .append(XorStringCodec._se_v1("").intern()).append(errorCode).append(XorStringCodec._se_v1("").intern())
                .append(callBackParams)
                .toString());

        // Only protoType 0 entries with a non-null tagAliasCallBack get gotResult, with the alias
        // and tags as updated from the response; every other type is only logged.
        if (callBackParams.protoType == 0) {
            if (callBackParams.tagAliasCallBack != null)
                callBackParams.tagAliasCallBack.gotResult(errorCode, callBackParams.alias, callBackParams.tags);
        } else {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
        }
    }

    /**
     * Returns null for a null param, for null or empty tags, or when reading the set throws.
     */
    private String getFirstTag(CallBackParams param) {
        String tag = XorStringCodec._se_v1("").intern();
        if (param == null) {
            Logger.w(tag, XorStringCodec._se_v1("").intern());
            return null;
        }
        try {
            if (param.tags != null && param.tags.size() > 0) {
                // The first element follows the set's iteration order, which for a HashSet is not
                // the order the tags were added.
                return (String) param.tags.toArray()[0];
            }
        } catch (Throwable t) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + t);
        }
        return null;
    }
}
