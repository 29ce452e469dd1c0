/*
 * Runs actions sent as JSON: it pulls an array of action items and, for each item, checks an
 * optional version range against an integer read from PrefsStore before mapping the action name to
 * one of three operations. Those operations refresh RemoteConfigCache with a RemoteConfigTask,
 * refresh ConfigCache with a ConfigTask, or start NetworkReporter with the application context.
 * Failures are contained at each level: a bad item, an unknown name or a throwing operation only
 * logs and counts as not handled, and a malformed version range lets the action run. The number of
 * handled items is logged at the end.
 */
package cn.jiguang.commons.config;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ActionHandler {
    /**
     * Compiled once; checkVersion expects group 1 to hold the lower bound and group 2 the upper
     * bound.
     */
    private static final Pattern versionPattern;

    static {
        versionPattern = Pattern.compile(XorStringCodec._se_v1("").intern());
    }

    /**
     * A null object, or a missing or empty array, only logs a warning and returns.
     */
    public static void handleActions(JSONObject data) {
        String TAG = XorStringCodec._se_v1("").intern();
        if (data == null) {
            Logger3.logWarnQuiet(TAG, XorStringCodec._se_v1("").intern());
            return;
        }
        JSONArray array = data.optJSONArray(XorStringCodec._se_v1("").intern());
        if (array == null || array.length() == 0) {
            Logger3.logWarnQuiet(TAG, XorStringCodec._se_v1("").intern());
            return;
        }
        Logger3.logDebug(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(array.length()).toString());
        int successCnt = 0;
        // Each item is tried on its own, so a later item still runs when an earlier element is not
        // an object (getJSONObject throws) or its action throws.
        for (int i = 0; i < array.length(); i++) {
            try {
                if (dispatchAction(array.getJSONObject(i))) {
                    successCnt++;
                }
            } catch (Throwable error) {
                Logger3.logError(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(i).append(XorStringCodec._se_v1("").intern()).toString(), error);
            }
        }
        // Logs the handled count against the total; for example, 2 of 3 when one item had an
        // unknown name.
        Logger3.logDebug(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(successCnt).append(XorStringCodec._se_v1("").intern()).append(array.length()).toString());
    }

    // An empty or unreadable range always matches; otherwise the stored version must lie within its bounds
    private static boolean checkVersion(String versionRange) {
        String TAG = XorStringCodec._se_v1("").intern();
        if (TextUtils.isEmpty(versionRange)) {
            return true;
        }
        try {
            // Trimmed so surrounding spaces do not defeat the match, since matches() requires the
            // whole string to fit the pattern.
            Matcher matcher = versionPattern.matcher(versionRange.trim());
            if (matcher.matches()) {
                String minVersion = matcher.group(1);
                String maxVersion = matcher.group(2);
                // Defaults to 0 when nothing is stored, so in that case any positive lower bound
                // rejects the action.
                int currentVersion = PrefsStore.getInstance().getInt(XorStringCodec._se_v1("").intern(), 0);
                String mismatchPrefix = XorStringCodec._se_v1("").intern();
                try {
                    // Bounds are inclusive and each is optional. With a current value of 300, a
                    // range of 200 to 250 fails the upper check, 300 to 300 passes, and a range
                    // with only a lower bound of 100 passes.
                    if (!TextUtils.isEmpty(minVersion)) {
                        int minVer = Integer.parseInt(minVersion);
                        if (currentVersion < minVer) {
                            Logger3.logDebug(TAG, new StringBuilder(mismatchPrefix).append(currentVersion).append(XorStringCodec._se_v1("").intern()).append(minVer).toString());
                            return false;
                        }
                    }
                    if (!TextUtils.isEmpty(maxVersion)) {
                        int maxVer = Integer.parseInt(maxVersion);
                        if (currentVersion > maxVer) {
                            Logger3.logDebug(TAG, new StringBuilder(mismatchPrefix).append(currentVersion).append(XorStringCodec._se_v1("").intern()).append(maxVer).toString());
                            return false;
                        }
                    }
                    return true;
                } catch (NumberFormatException e) {
                    Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(versionRange).toString());
                    return true;
                }
            }
            // Text that does not match the pattern is also treated as no restriction.
            Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(versionRange).toString());
            return true;
        } catch (NumberFormatException e) {
            Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(versionRange).toString());
            return true;
        }
    }

    private static boolean dispatchAction(JSONObject item) {
        // optString returns an empty string for a missing key, so an item without a name is
        // rejected before any version check.
        String actionName = item.optString(XorStringCodec._se_v1("").intern());
        if (TextUtils.isEmpty(actionName)) {
            return false;
        }
        String versionRule = item.optString(XorStringCodec._se_v1("").intern());
        // A missing rule field also yields an empty string, which checkVersion accepts.
        boolean versionMatched = checkVersion(versionRule);
        String TAG = XorStringCodec._se_v1("").intern();
        if (!versionMatched) {
            Logger3.logDebug(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(actionName).append(XorStringCodec._se_v1("").intern()).toString());
            return false;
        }
        try {
            int actionIndex = -1;
            // Selects by hash first and confirms with equals, so a different name that shares a
            // hash still ends at the default branch with index -1.
            switch (actionName.hashCode()) {
                case -363875687:
                    if (actionName.equals(XorStringCodec._se_v1("").intern())) {
                        actionIndex = 1;
                    }
                    break;
                case 3327218:
                    if (actionName.equals(XorStringCodec._se_v1("").intern())) {
                        actionIndex = 0;
                    }
                    break;
                case 3582119:
                    if (actionName.equals(XorStringCodec._se_v1("").intern())) {
                        actionIndex = 2;
                    }
                    break;
                default:
                    break;
            }
            // Returning true means only that the operation was called without throwing; the call's
            // own outcome is not checked here.
            switch (actionIndex) {
                case 0:
                    RemoteConfigCache.fetchData().refresh(new RemoteConfigTask());
                    Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern());
                    break;
                case 1:
                    ConfigCache.fetchData().refresh(new ConfigTask());
                    Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern());
                    break;
                case 2:
                    NetworkReporter.getInstance().start(AppContext.getContext());
                    Logger3.logDebug(TAG, XorStringCodec._se_v1("").intern());
                    break;
                default:
                    Logger3.logWarnQuiet(TAG, new StringBuilder(XorStringCodec._se_v1("").intern()).append(actionName).toString());
                    return false;
            }
            return true;
        } catch (Throwable actionError) {
            Logger3.logError(TAG, new StringBuilder(actionName).append(XorStringCodec._se_v1("").intern()).toString(), actionError);
            return false;
        }
    }
}
