/*
 * Opens an address taken from a push action in an external activity. parseAction builds an
 * AddressBuilder from JSON holding the address, the two action ids and two boolean flags, each set
 * only when its key holds a fixed expected value. executeAction removes one query parameter from
 * the address with extractPackageParam and uses that parameter's value as the intent's target
 * package. It then starts the intent with the address returned by buildAddress and reports a
 * non-empty do-action id. startUrlActivity performs the same launch for a raw URL string, without
 * any feedback.
 */
package com.igexin.push.core.action.handler;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.config.PushConfig;
import com.igexin.push.core.PushGlobals;
import com.igexin.push.core.task.ActionFeedbackHelper;
import com.igexin.push.core.bean.AddressBuilder;
import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.push.extension.mod.PushMessageInterface;
import com.igexin.push.extension.mod.PushTaskBean;

import org.json.JSONException;
import org.json.JSONObject;

public final class UrlAction implements PushMessageInterface {
    private static final String logTag;

    /**
     * Removes the parameter named by key from the address and stores its value as the suffix.
     */
    public static void extractPackageParam(AddressBuilder addressBuilder, String key) {
        // A null address, or one that does not contain the key, leaves both fields untouched,
        // including any suffix set earlier.
        String address = addressBuilder.address;
        if (address == null) {
            return;
        }

        // indexOf returns the first occurrence of the key anywhere in the string, not only at a
        // parameter boundary.
        int paramStart = address.indexOf(key);
        if (paramStart == -1) {
            return;
        }

        String paramDelimiter = XorStringCodec._se_v1("").intern();
        // Searches the whole address for the delimiter, and whether one is found chooses between
        // the two branches below.
        int nextParamStart = address.indexOf(paramDelimiter);
        String valueDelimiter = XorStringCodec._se_v1("").intern();
        String appId = null;
        String newAddress;
        String param;
        if (nextParamStart == -1) {
            // With no delimiter the key is treated as the last parameter. For example, with the
            // key at index 20, the new address keeps indices 0 to 18 and drops the separator at
            // index 19.
            newAddress = address.substring(0, paramStart - 1);
            param = address.substring(paramStart);
            // Without a value delimiter the suffix stays null, so the intent gets no package.
            if (param.contains(valueDelimiter)) {
                appId = param.substring(param.indexOf(valueDelimiter) + 1);
            }
        } else {
            int prefixEnd = paramStart - 1;
            // The character just before the key decides how the parameter is removed. After '?' it
            // is spliced out up to the next delimiter. After '&' the head before the '&' is kept
            // and joined to any remaining tail. Any other character empties the address entirely.
            if (address.charAt(prefixEnd) != '?') {
                char precedingChar = address.charAt(prefixEnd);
                String tail = "";
                if (precedingChar == '&') {
                    String head = address.substring(0, prefixEnd);
                    String rest = address.substring(paramStart);
                    // Here the delimiter is searched only within the remainder, so the value ends
                    // where this parameter ends.
                    int tailIndex = rest.indexOf(paramDelimiter);
                    if (tailIndex != -1) {
                        tail = rest.substring(tailIndex);
                        rest = rest.substring(0, tailIndex);
                    }

                    // If rest has no value delimiter, indexOf gives -1, and adding 1 makes the
                    // whole remainder the suffix.
                    appId = rest.substring(rest.indexOf(valueDelimiter) + 1);
                    newAddress = head + tail;
                } else {
                    newAddress = "";
                }
            } else {
                // Keeps everything up to and including the '?', then resumes after the next
                // delimiter, so the following parameter moves up to sit right after the '?'.
                newAddress = address.substring(0, paramStart) + address.substring(nextParamStart + 1);
                param = address.substring(paramStart, nextParamStart);
                if (param.contains(valueDelimiter)) {
                    appId = param.substring(param.indexOf(valueDelimiter) + 1);
                }
            }
        }

        // Both fields are overwritten only when the key was found, and the suffix written here may
        // be null.
        addressBuilder.address = newAddress;
        addressBuilder.suffix = appId;
    }

    /**
     * A null or empty URL does nothing, and any failure while building or starting the intent is
     * only logged.
     */
    private static void startUrlActivity(String url, Context context) {
        try {
            if (TextUtils.isEmpty(url)) {
                return;
            }

            AddressBuilder addressBuilder = new AddressBuilder();
            addressBuilder.address = url;
            extractPackageParam(addressBuilder, XorStringCodec._se_v1("").intern());
            Intent intent = new Intent();
            intent.setAction(XorStringCodec._se_v1("").intern());
            intent.addCategory(XorStringCodec._se_v1("").intern());
            intent.setFlags(268435456);
            // setPackage with the extracted suffix limits the target to that app, while a null
            // suffix leaves the intent unrestricted.
            intent.setPackage(addressBuilder.suffix);
            intent.setData(Uri.parse(addressBuilder.buildAddress()));
            context.startActivity(intent);
        } catch (Exception e) {
            PushLogger.logException(e);
        }
    }

    @Override
    public final boolean executeAction(PushTaskBean bean, BaseActionBean actionBean) {
        AddressBuilder addressBuilder = (AddressBuilder) actionBean;
        // Changes the parsed bean in place, so its address no longer contains the extracted
        // parameter after this call.
        extractPackageParam(addressBuilder, XorStringCodec._se_v1("").intern());
        Intent intent = new Intent();
        intent.setAction(XorStringCodec._se_v1("").intern());
        intent.addCategory(XorStringCodec._se_v1("").intern());
        intent.setFlags(268435456);
        intent.setPackage(addressBuilder.suffix);
        intent.setData(Uri.parse(addressBuilder.buildAddress()));

        // Only startActivity is guarded. If it fails, the failure is logged and feedback is still
        // reported.
        try {
            PushGlobals.appContext.startActivity(intent);
        } catch (Exception e) {
            PushLogger.logException(e);
        }

        addressBuilder.buildAddress();
        // Feedback is sent only for a non-empty do-action id; parseAction always reads that id
        // from a required key.
        if (!actionBean.getDoActionId()
                      .equals("")) {
            ActionFeedbackHelper.prepare();
            ActionFeedbackHelper.reportResult(bean.getTaskId(), bean.getMessageId(), actionBean.getDoActionId());
        }

        return true;
    }

    @Override
    public final BaseActionBean parseAction(JSONObject json) {
        String param = XorStringCodec._se_v1("").intern();
        String append = XorStringCodec._se_v1("").intern();
        String actionId = XorStringCodec._se_v1("").intern();
        String doActionId = XorStringCodec._se_v1("").intern();
        String address = XorStringCodec._se_v1("").intern();

        try {
            // The address and both action ids are required, and an empty address also yields null.
            if (json.has(address) && json.has(doActionId) && json.has(actionId)) {
                String addr = json.getString(address);
                if (addr.equals("")) {
                    return null;
                } else {
                    AddressBuilder addressBuilder = new AddressBuilder();
                    addressBuilder.setType(XorStringCodec._se_v1("").intern());
                    addressBuilder.setActionId(json.getString(actionId));
                    addressBuilder.setDoActionId(json.getString(doActionId));
                    addressBuilder.address = addr;
                    // Each flag becomes true only on an exact match with its expected value. Any
                    // other value, or a missing key, leaves the flag at its default.
                    if (json.has(append)) {
                        String expression = XorStringCodec._se_v1("").intern();
                        String value = json.getString(append);
                        if (expression.equals(value)) {
                            addressBuilder.appendAppId = true;
                        }
                    }

                    if (json.has(param)) {
                        String expression = XorStringCodec._se_v1("").intern();
                        String value = json.getString(param);
                        if (expression.equals(value)) {
                            addressBuilder.appendClientId = true;
                        }
                    }

                    return addressBuilder;
                }
            } else {
                return null;
            }
        } catch (JSONException e) {
            PushLogger.logException(e);
            return null;
        }
    }

    @Override
    public final PushMessageInterface.ActionPrepareState prepareExecuteAction(PushTaskBean bean, BaseActionBean actionBean) {
        // Performs no check before execution and returns success unconditionally.
        return PushMessageInterface.ActionPrepareState.success;
    }

    static {
        logTag = PushConfig.logTag;
    }
}
