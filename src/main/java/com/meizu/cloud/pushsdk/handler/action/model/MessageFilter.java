/*
 * Decides whether an incoming push message satisfies a filter rule carried inside the message's
 * own notification JSON. parseExtraField pulls the rule string out of the notification payload.
 * matches then parses that string into a MessageFilter through parseRule and tests it against the
 * message in order: expiry, title, content, task id and a target chosen by type. It logs the first
 * check that fails. A fresh MessageFilter holds defaults that let the title, content and task-id
 * checks pass, so only the expiry and type fields must be present for a rule to accept anything.
 * ExtraInfo separately parses a small label/value/detail JSON object.
 */
package com.meizu.cloud.pushsdk.handler.action.model;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageFilter {
    /**
     * The string "-1" marks no task-id restriction; matches skips the task-id comparison while
     * this default is kept.
     */
    private String taskId = String.valueOf(-1);
    /**
     * Empty title, content and target defaults make the contains checks in matches pass for any
     * message text.
     */
    private String title = "";
    private String content = "";
    /**
     * Type -1 means no target type was given; matches returns false for it.
     */
    private int type = -1;
    private String target = "";
    /**
     * Seconds value compared with the current epoch time in seconds; it stays 0 when the rule
     * omits it, so matches then treats the rule as expired.
     */
    private int expireTime;

    /**
     * Returns the rule string stored under the data key. It looks first under root, then extra,
     * then data inside the notification JSON, and next at the top level of the same JSON if that
     * yields nothing. It returns null when the notification message is empty or neither place
     * holds a readable value.
     */
    public static String parseExtraField(MessageV3 message) {
        final String KEY_ROOT = XorStringCodec._se_v1("").intern();
        final String KEY_EXTRA = XorStringCodec._se_v1("").intern();
        final String KEY_DATA = XorStringCodec._se_v1("").intern();
        final String EXCEPTION_MESSAGE = XorStringCodec._se_v1("").intern();
        final String TAG = XorStringCodec._se_v1("").intern();
        final String RESULT_PREFIX = XorStringCodec._se_v1("").intern();

        String notifyDataString = null;
        String notifyMessage = message.getNotificationMessage();
        if (!TextUtils.isEmpty(notifyMessage)) {
            try {
                // getJSONObject throws if the root object is missing or is not an object, which
                // jumps to the catch and then to the top-level fallback in finally.
                JSONObject notifyObject = new JSONObject(notifyMessage).getJSONObject(KEY_ROOT);
                if(!notifyObject.isNull(KEY_EXTRA)) {
                    notifyObject = notifyObject.getJSONObject(KEY_EXTRA);
                    if (!notifyObject.isNull(KEY_DATA)) {
                        notifyDataString = notifyObject.getString(KEY_DATA);
                    }
                }
            } catch (JSONException e) {
                DebugLogger.e(TAG, EXCEPTION_MESSAGE + e.getMessage());
            } finally {
                // Fall back to the field at the top level of the message
                if (TextUtils.isEmpty(notifyDataString)) {
                    // Runs after a parse failure and also when the nested lookup found no data or
                    // only an empty string; an error here leaves the value as it was.
                    try {
                        JSONObject jsonObject = new JSONObject(notifyMessage);
                        notifyDataString = jsonObject.getString(KEY_DATA);
                    } catch (Exception e) {
                        //do nothing
                    }
                }
            }
        }
        DebugLogger.i(TAG, RESULT_PREFIX + notifyDataString);
        return notifyDataString;
    }

    /**
     * Parses the rule and applies its checks in a fixed order, stopping at the first failure and
     * logging a reason. True comes only from the type switch, so every earlier check must pass and
     * the type must be something other than -1.
     */
    public static boolean matches(String  notifyDataString, MessageV3 message) {
        final String TAG = XorStringCodec._se_v1("").intern();
        MessageFilter filter = parseRule(notifyDataString);
        DebugLogger.e(TAG, XorStringCodec._se_v1("").intern() + filter);
        String LOG;
        // Milliseconds divided by 1000 to share the seconds unit of expireTime; for example
        // expireTime 1000 with now 1200 fails as expired, while now 900 goes on to the title
        // check.
        long now = System.currentTimeMillis() / 1000;
        if (now > filter.getExpireTime()) {//已过时
            LOG = XorStringCodec._se_v1("").intern();
        } else if (!message.getTitle().contains(filter.getTitle())) {
            LOG = XorStringCodec._se_v1("").intern();
        } else if (!message.getContent().contains(filter.getContent())) {
            LOG = XorStringCodec._se_v1("").intern();
        } else if (!String.valueOf(-1).equals(filter.getTaskId()) && !filter.getTaskId().equals(message.getTaskId())) {
            LOG = XorStringCodec._se_v1("").intern();
        } else if (filter.getType() != -1) {
            // Type 1 tests the target against the message activity, 2 against the web URL, and 3
            // against the self-defined content string built by MzPushMessage.fromMessageV3; each
            // is a substring test.
            switch (filter.getType()) {
                case 1:
                    if (!message.getActivity().contains(filter.getTarget())) {
                        LOG = XorStringCodec._se_v1("").intern();
                    } else {
                        return true;
                    }
                    break;
                case 2:
                    if (!message.getWebUrl().contains(filter.getTarget())) {
                        LOG = XorStringCodec._se_v1("").intern();
                    } else {
                        return true;
                    }
                    break;
                case 3:
                    if (!MzPushMessage.fromMessageV3(message).getSelfDefineContentString().
                            contains(filter.getTarget())) {
                        LOG = XorStringCodec._se_v1("").intern();
                    } else {
                        return true;
                    }
                    break;
                // Any type other than -1, 1, 2 or 3 accepts the message once the earlier checks
                // have passed.
                default:
                    return true;
            }
        } else {
            // Reached when type is -1, so a rule without a type never matches.
            LOG = XorStringCodec._se_v1("").intern();
        }
        // Only failure paths reach this log and the false return; the break statements in the
        // switch lead here too.
        DebugLogger.e(TAG, LOG);
        return false;
    }

    /**
     * Builds a filter from the rule JSON, setting only keys that are present and non-null. On any
     * exception, such as a malformed string or a wrongly typed value, it logs and returns the
     * filter with the fields set before the failure. It never returns null.
     */
    private static MessageFilter parseRule(String jsonString) {
        final String TAG_EXTRA_TARGET = XorStringCodec._se_v1("").intern();
        final String TAG_EXTRA_TYPE = XorStringCodec._se_v1("").intern();
        final String TAG_EXTRA_CONTENT = XorStringCodec._se_v1("").intern();
        final String TAG_EXTRA_TITLE = XorStringCodec._se_v1("").intern();
        final String TAG_EXTRA_TASK_ID = XorStringCodec._se_v1("").intern();
        final String TAG_EXPIRE_TIME = XorStringCodec._se_v1("").intern();
        MessageFilter messageFilter = new MessageFilter();
        try {
            JSONObject rule = new JSONObject(jsonString);
            if(!rule.isNull(TAG_EXPIRE_TIME)) {
                // getInt throws for a non-numeric value; expiry is read first, so such a failure
                // leaves every other field at its default.
                int expireTime = rule.getInt(TAG_EXPIRE_TIME);
                messageFilter.setExpireTime(expireTime);
            }
            if(!rule.isNull(TAG_EXTRA_TASK_ID)) {
                String taskId = rule.getString(TAG_EXTRA_TASK_ID);
                messageFilter.setTaskId(taskId);
            }
            if(!rule.isNull(TAG_EXTRA_TITLE)) {
                String title = rule.getString(TAG_EXTRA_TITLE);
                messageFilter.setTitle(title);
            }
            if(!rule.isNull(TAG_EXTRA_CONTENT)) {
                String content = rule.getString(TAG_EXTRA_CONTENT);
                messageFilter.setContent(content);
            }
            if(!rule.isNull(TAG_EXTRA_TYPE)) {
                int type = rule.getInt(TAG_EXTRA_TYPE);
                messageFilter.setType(type);
            }
            if(!rule.isNull(TAG_EXTRA_TARGET)) {
                String target = rule.getString(TAG_EXTRA_TARGET);
                messageFilter.setTarget(target);
            }
        } catch (Exception ex) {
            final String EXCEPTION_MESSAGE = XorStringCodec._se_v1("").intern();
            final String TAG = XorStringCodec._se_v1("").intern();
            DebugLogger.e(TAG, EXCEPTION_MESSAGE + ex.getMessage());
        }
        return messageFilter;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public void setExpireTime(int expireTime) {
        this.expireTime = expireTime;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }

    public String getTarget() {
        return target;
    }

    @Override
    public String toString() {
        // Concatenates every rule field between fixed labels; matches logs this right after
        // parsing.
        return XorStringCodec._se_v1("").intern()
                + expireTime
                + XorStringCodec._se_v1("").intern() + taskId
                + XorStringCodec._se_v1("").intern() + title
                + XorStringCodec._se_v1("").intern() + content
                + XorStringCodec._se_v1("").intern() + type
                + XorStringCodec._se_v1("").intern() + target
                + XorStringCodec._se_v1("").intern();
    }

    /**
     * Holds label, value and detail read from a JSON object; each stays null when its key is
     * missing or null, or when the input is empty.
     */
    public static class ExtraInfo {
        public String label;
        public String value;
        String detail;

        /**
         * Fields are set in the order label, value, detail, so a JSON error partway through keeps
         * the ones already read; the error is logged, not thrown.
         */
        public ExtraInfo(String jsonString) {
            final String TAG_EXTRA_DETAIL = XorStringCodec._se_v1("").intern();
            final String TAG_EXTRA_VALUE = XorStringCodec._se_v1("").intern();
            final String TAG_EXTRA_LABEL = XorStringCodec._se_v1("").intern();
            if(!TextUtils.isEmpty(jsonString)) {
                try {
                    JSONObject extraInfo = new JSONObject(jsonString);
                    if(!extraInfo.isNull(TAG_EXTRA_LABEL)) {
                        setLabel(extraInfo.getString(TAG_EXTRA_LABEL));
                    }
                    if(!extraInfo.isNull(TAG_EXTRA_VALUE)) {
                        setValue(extraInfo.getString(TAG_EXTRA_VALUE));
                    }
                    if(!extraInfo.isNull(TAG_EXTRA_DETAIL)) {
                        setDetail(extraInfo.getString(TAG_EXTRA_DETAIL));
                    }
                } catch (JSONException e) {
                    final String EXCEPTION_MESSAGE = XorStringCodec._se_v1("").intern();
                    final String TAG = XorStringCodec._se_v1("").intern();
                    DebugLogger.e(TAG, EXCEPTION_MESSAGE + e.getMessage());
                }
            }
        }


        public String getDetail() {
            return detail;
        }

        public void setLabel(String mLabel) {
            this.label = mLabel;
        }

        public void setValue(String mValue) {
            this.value = mValue;
        }

        public void setDetail(String mDetail) {
            this.detail = mDetail;
        }

        @Override
        public String toString() {
            return XorStringCodec._se_v1("").intern()
                    + label
                    + XorStringCodec._se_v1("").intern()
                    + value
                    + XorStringCodec._se_v1("").intern()
                    + detail
                    + XorStringCodec._se_v1("").intern();
        }

    }
}
