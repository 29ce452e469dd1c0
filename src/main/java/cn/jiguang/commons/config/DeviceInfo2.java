/*
 * Sorts the running device into one integer type code by combining six independent probes: system
 * features, brand and property keyword matching, board and build strings, system property
 * prefixes, screen size and UI mode. collectDeviceInfo runs each collect method in turn and nests
 * each non-empty probe result under its own key through putNested. It then reads each probe's code
 * or flags back and walks a fixed precedence chain to pick one RomResult. The probes share no
 * mutable state; they read the app context from AppContext, properties through
 * SsidUtils.reflectInvoke and stored strings from ValueStore. Each collect method catches JSON
 * errors itself and logs them through Logger3, so a failing probe leaves a partial or empty object
 * instead of aborting the whole classification.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, so callers use collectDeviceInfo directly and never need an instance.
 */
public final class DeviceInfo2 {

    // Property keys checked by matchKeywords, grouped by match mode
    private static final String[] exactValueKeys = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };

    /**
     * Read by collectBrandInfo in mode 2, and only when the lowercased stored property exactly
     * equals that method's typeMarker constant.
     */
    private static final String[] altExactValueKeys = {
            XorStringCodec._se_v1("").intern()
    };

    /**
     * Read by collectBrandInfo in mode 7, and only when the lowercased stored property contains
     * the constant behind checkDefault.
     */
    private static final String[] defaultValueKeys = {
            XorStringCodec._se_v1("").intern()
    };

    /**
     * Read by collectBrandInfo on every call in mode 3, which is a substring test against the
     * value read for each key.
     */
    private static final String[] containsValueKeys = {
            XorStringCodec._se_v1("").intern()
    };

    /**
     * Mode 4 counts any non-empty property value as a match, so merely having one of these
     * properties set raises the brand flag.
     */
    private static final String[] presenceKeys = {
            XorStringCodec._se_v1("").intern()
    };

    /**
     * Read in mode 5 together with regexValueKeys, and only when the stored property contains the
     * constant behind checkLowerMatch.
     */
    private static final String[] caseInsensitiveKeys = {
            XorStringCodec._se_v1("").intern()
    };

    /**
     * Mode 6 needs the value both to contain a fragment and to match a regex over its entire
     * length, because String.matches anchors at both ends.
     */
    private static final String[] regexValueKeys = {
            XorStringCodec._se_v1("").intern()
    };

    /**
     * Read by collectSysFlags, which tests each non-empty value only with startsWith against fixed
     * prefixes.
     */
    private static final String[] prefixCheckedPropKeys = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };

    /**
     * collectBrandInfo tests each entry with contains against the lowercased device name and the
     * lowercased Build.DEVICE. The entries are compared as stored, so an entry with uppercase
     * letters can never match.
     */
    private static final String[] deviceNameKeywords = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };

    /**
     * Prefix-tested only against the lowercased device name, and only when the stored property
     * contains the constant behind checkPrefixes.
     */
    private static final String[] deviceNamePrefixes = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };

    // Keyword lists for collectBoardInfo, named by the code they yield
    private static final String[] keywordsForCode1 = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };

    /**
     * collectBoardInfo tests the lists in the order 3, 2, 4, 7, 9, 8, 1 and stops at the first
     * hit. A device whose strings match several lists therefore gets the code of the earliest list
     * in that order.
     */
    private static final String[] keywordsForCode3 = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };

    private static final String[] keywordsForCode2 = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };

    private static final String[] keywordsForCode4 = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };

    private static final String[] keywordsForCode7 = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };

    private static final String[] keywordsForCode9 = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };

    private static final String[] keywordsForCode8 = {
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern(),
            XorStringCodec._se_v1("").intern()
    };
    /**
     * Turns a numeric type code into a label that is used only inside log messages. Codes 0 to 9
     * each have their own label; -1 and any other value fall through to the default label.
     */
    private static String describeCode(int code) {
        switch (code) {
            case 0: return XorStringCodec._se_v1("").intern();
            case 1: return XorStringCodec._se_v1("").intern();
            case 2: return XorStringCodec._se_v1("").intern();
            case 3: return XorStringCodec._se_v1("").intern();
            case 4: return XorStringCodec._se_v1("").intern();
            case 5: return XorStringCodec._se_v1("").intern();
            case 6: return XorStringCodec._se_v1("").intern();
            case 7: return XorStringCodec._se_v1("").intern();
            case 8: return XorStringCodec._se_v1("").intern();
            case 9: return XorStringCodec._se_v1("").intern();
            default: return XorStringCodec._se_v1("").intern();
        }
    }
    /**
     * Returns "" for null or empty input and a lowercased copy otherwise, so callers can run
     * contains and startsWith without null checks.
     */
    private static String lowerOrEmpty(String value) {
        if (!TextUtils.isEmpty(value)) {
            return value.toLowerCase();
        }
        return "";
    }
    /**
     * Entry point that runs the probes in a fixed order and returns the object built by
     * buildResult. The order matters: the screen category has to be known before the brand flag
     * can be upgraded at the screen check, and every probe value must be final before the
     * precedence chain runs.
     */
    public static JSONObject collectDeviceInfo() {
        final String sourceKey = XorStringCodec._se_v1("").intern();
        final String startMessage = XorStringCodec._se_v1("").intern();
        final String tag = XorStringCodec._se_v1("").intern();
        Logger3.logDebug(tag, startMessage);

        JSONObject resultObj = new JSONObject();

        // The feature probe runs first because its codes 3, 2, 7, 4, 6 and 9 outrank every other
        // signal in the chain below.
        JSONObject featureResult = collectFeatureInfo();
        putNested(resultObj, XorStringCodec._se_v1("").intern(), featureResult);
        final String keyCode = XorStringCodec._se_v1("").intern();
        // A default of -1 means "no answer", which covers a missing context (the probe then
        // returns an empty object) as well as an explicit -1.
        int featureCode = featureResult.optInt(keyCode, -1);
        if (featureCode != -1) {
            String featureName = describeCode(featureCode);
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern() + featureName);
        }

        JSONObject brandResult = collectBrandInfo();
        putNested(resultObj, XorStringCodec._se_v1("").intern(), brandResult);
        final String brandFlagKey = XorStringCodec._se_v1("").intern();
        // brandFlag is the main boolean from the brand probe. The second boolean read next is used
        // later only as weaker evidence, when the screen category is 1.
        boolean brandFlag = brandResult.optBoolean(brandFlagKey, false);
        boolean brandHint = brandResult.optBoolean(XorStringCodec._se_v1("").intern(), false);
        if (brandFlag) {
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        } else if (brandHint) {
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        }

        JSONObject boardResult = collectBoardInfo();
        putNested(resultObj, XorStringCodec._se_v1("").intern(), boardResult);
        // The board probe can leave its code key out entirely; optInt then yields -1 and logCode
        // skips logging it.
        int boardCode = boardResult.optInt(keyCode, -1);
        String boardReason = XorStringCodec._se_v1("").intern();
        logCode(boardReason, boardCode);

        JSONObject sysResult = collectSysFlags();
        putNested(resultObj, XorStringCodec._se_v1("").intern(), sysResult);
        // Each flag can only have been set true inside collectSysFlags; both start false there, so
        // a missing key and "not matched" read the same.
        boolean sysGroupFlag = sysResult.optBoolean(XorStringCodec._se_v1("").intern(), false);
        boolean sysSingleFlag = sysResult.optBoolean(XorStringCodec._se_v1("").intern(), false);
        if (sysGroupFlag) {
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        }
        if (sysSingleFlag) {
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        }

        JSONObject screenResult = collectScreenInfo();
        putNested(resultObj, XorStringCodec._se_v1("").intern(), screenResult);
        // The screen category is 1, 0 or -1, as judged in collectScreenInfo; -1 also covers a
        // missing context.
        int screenCategory = screenResult.optInt(keyCode, -1);
        if (screenCategory == 0) {
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        }

        // When the screen category is 1 and the brand is not yet flagged, one system feature check
        // can set the brand flag. It writes straight into brandResult and records a source only if
        // none is stored yet.
        if (screenCategory == 1) {
            if (!brandFlag && screenCategory == 1) {
                Context ctx = AppContext.getContext();
                if (ctx != null) {
                    // Any failure of the package manager lookup is logged and ignored, so
                    // brandFlag simply stays false.
                    try {
                        PackageManager pmCheck = ctx.getPackageManager();
                        if (pmCheck.hasSystemFeature(XorStringCodec._se_v1("").intern())) {
                            try {
                                brandResult.put(brandFlagKey, true);
                                if (!brandResult.has(sourceKey)) {
                                    brandResult.put(sourceKey, XorStringCodec._se_v1("").intern());
                                }
                            } catch (JSONException je) {
                                Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + je.getMessage());
                            }
                            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                        }
                    } catch (Throwable t) {
                        Logger3.logDebug(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
                    }
                }
            }
            // Re-read because the block above may have just set the flag inside brandResult.
            brandFlag = brandResult.optBoolean(brandFlagKey, false);
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        }

        JSONObject uiModeResult = collectUiModeInfo();
        putNested(resultObj, XorStringCodec._se_v1("").intern(), uiModeResult);
        int uiModeCode = uiModeResult.optInt(keyCode, -1);
        String uiModeTag = XorStringCodec._se_v1("").intern();
        logCode(uiModeTag, uiModeCode);

        // A board code of 1 fills in a missing screen category as 1. The brand-hint promotion and
        // the screen fallback below then treat the device as category 1.
        if (boardCode == 1 && screenCategory == -1) {
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
            screenCategory = 1;
        }

        Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
        Logger3.logDebug(tag, XorStringCodec._se_v1("").intern() + featureCode
                + XorStringCodec._se_v1("").intern() + brandFlag
                + XorStringCodec._se_v1("").intern() + boardCode
                + XorStringCodec._se_v1("").intern() + sysGroupFlag
                + XorStringCodec._se_v1("").intern() + sysSingleFlag
                + XorStringCodec._se_v1("").intern() + screenCategory
                + XorStringCodec._se_v1("").intern() + uiModeCode);
        // The hint only counts when the screen category is 1. For example, hint true, brandFlag
        // false and screenCategory 1 makes brandFlag true, so the brand branch of the chain wins.
        if (!brandFlag && brandHint && screenCategory == 1) {
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
            brandFlag = true;
        }

        // Fixed precedence chain in which the first true condition decides. The priority is the
        // position of the deciding branch, from 0 to 21. Example: featureCode -1 with uiModeCode 5
        // gives type 5 and priority 6. Example: featureCode 0 with brandFlag true stops at the
        // brand branch and gives type 0 with priority 7, not 8.
        RomResult romResult;
        String featureReason = XorStringCodec._se_v1("").intern();
        if (featureCode == 3) {
            romResult = new RomResult(3, 0, featureReason);
        } else if (featureCode == 2) {
            romResult = new RomResult(2, 1, featureReason);
        } else if (featureCode == 7) {
            romResult = new RomResult(7, 2, featureReason);
        } else if (featureCode == 4) {
            romResult = new RomResult(4, 3, featureReason);
        } else if (featureCode == 6) {
            romResult = new RomResult(6, 4, featureReason);
        } else if (featureCode == 9) {
            romResult = new RomResult(9, 5, featureReason);
        } else if (uiModeCode == 5) {
            romResult = new RomResult(5, 6, uiModeTag);
        } else if (brandFlag) {
            romResult = new RomResult(0, 7, XorStringCodec._se_v1("").intern());
        } else if (featureCode == 0) {
            romResult = new RomResult(0, 8, featureReason);
        } else if (featureCode == 1) {
            romResult = new RomResult(1, 9, featureReason);
        } else if (boardCode == 7) {
            romResult = new RomResult(7, 10, boardReason);
        } else if (boardCode == 8) {
            romResult = new RomResult(8, 11, boardReason);
        } else if (boardCode == 9) {
            romResult = new RomResult(9, 12, boardReason);
        } else if (boardCode == 1) {
            romResult = new RomResult(1, 13, boardReason);
        } else if (boardCode == 0) {
            romResult = new RomResult(0, 14, boardReason);
        } else {
            // Reached only when the feature, UI mode 5, brand and board signals all gave nothing
            // usable. From here on, screen size comes before UI mode codes 0 and 1, which come
            // before the system property flags.
            String screenReason = XorStringCodec._se_v1("").intern();
            if (screenCategory == 0) {
                romResult = new RomResult(0, 15, screenReason);
            } else if (screenCategory == 1) {
                romResult = new RomResult(1, 16, screenReason);
            } else if (uiModeCode == 0) {
                romResult = new RomResult(0, 17, uiModeTag);
            } else if (uiModeCode == 1) {
                romResult = new RomResult(1, 18, uiModeTag);
            } else {
                String sysReason = XorStringCodec._se_v1("").intern();
                if (sysGroupFlag) {
                    romResult = new RomResult(0, 19, sysReason);
                } else if (sysSingleFlag) {
                    romResult = new RomResult(1, 20, sysReason);
                } else {
                    // No probe decided anything, so the type is -1 with the lowest priority, 21.
                    romResult = new RomResult(-1, 21, XorStringCodec._se_v1("").intern());
                }
            }
        }

        Logger3.logDebug(tag, XorStringCodec._se_v1("").intern() + describeCode(romResult.romType)
                + XorStringCodec._se_v1("").intern() + romResult.reason
                + XorStringCodec._se_v1("").intern());

        return buildResult(romResult.romType, romResult.priority, resultObj);
    }
    /**
     * Puts the type code and the priority into a new object and adds the probe details only when
     * at least one probe contributed. If any put throws, it logs the error and retries with just
     * the two numbers. If that also fails, it returns an empty object, so callers always get a
     * non-null result.
     */
    private static JSONObject buildResult(int romType, int priority, JSONObject detail) {
        String kPriority = XorStringCodec._se_v1("").intern();
        String code = XorStringCodec._se_v1("").intern();

        JSONObject root = new JSONObject();
        try {
            root.put(code, romType);
            root.put(kPriority, priority);
            if (detail.length() > 0) {
                root.put(XorStringCodec._se_v1("").intern(), detail);
            }
            return root;
        } catch (JSONException e) {
            String prefix = XorStringCodec._se_v1("").intern() + e.getMessage();
            String module = XorStringCodec._se_v1("").intern();
            Logger3.logWarnQuiet(module, prefix);
            // Retry without the detail object
            try {
                root.put(code, romType);
                root.put(kPriority, priority);
                return root;
            } catch (JSONException secondaryException) {
                Logger3.logWarnQuiet(module, XorStringCodec._se_v1("").intern() + secondaryException.getMessage());
                return new JSONObject();
            }
        }
    }
    /**
     * Logs the label for a probe code together with the given tag, and does nothing for -1 so that
     * undecided probes stay silent.
     */
    private static void logCode(String tag, int code) {
        if (code != -1) {
            String result = describeCode(code);
            String message = XorStringCodec._se_v1("").intern() + result
                    + XorStringCodec._se_v1("").intern() + tag;
            Logger3.logDebug(XorStringCodec._se_v1("").intern(), message);
        }
    }

    /**
     * Nests a probe result under key. A null or empty child is skipped, so probes that found
     * nothing leave no key in the detail object. A put failure is logged, not thrown, so the
     * remaining probes still run.
     */
    private static void putNested(JSONObject parent, String key, JSONObject child) {
        if (child == null || child.length() <= 0) {
            return;
        }
        try {
            parent.put(key, child);
        } catch (JSONException e) {
            String message = XorStringCodec._se_v1("").intern() + key
                    + XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), message);
        }
    }

    /**
     * Reads every key's property through SsidUtils.reflectInvoke with "" as the fallback and skips
     * empty values. Each non-empty value is recorded in a values sub-object and tested according
     * to matchMode. A match sets the flag to true and records source only if no source is stored
     * yet, so the earliest matching call decides the source. Nothing ever resets the flag to
     * false.
     */
    private static void matchKeywords(
        JSONObject out, String[] keys, int matchMode, String source) throws JSONException {
        final String keyValues = XorStringCodec._se_v1("").intern();

        // Reuses any existing values object, so successive calls with different key lists merge
        // into one map instead of replacing each other.
        JSONObject values = null;
        try {
            if (out.has(keyValues)) {
                values = out.getJSONObject(keyValues);
            }
        } catch (JSONException ignored) {
        }
        if (values == null) {
            values = new JSONObject();
        }

        boolean hasAny = false;
        for (String key : keys) {
            String val = SsidUtils.reflectInvoke(key, "");
            if (TextUtils.isEmpty(val)) {
                continue;
            }
            values.put(key, val);

            boolean match;
            String target = XorStringCodec._se_v1("").intern();
            String fragment = XorStringCodec._se_v1("").intern();

            // Modes 1, 2 and 7 test equality with a constant; 3 tests containment; 4 accepts any
            // non-empty value; 5 tests equality or containment after lowercasing; 6 tests
            // containment plus a full regex match. Any other mode never matches.
            switch (matchMode) {
                case 1:
                    target = XorStringCodec._se_v1("").intern();
                    match = target.equals(val);
                    break;
                case 2:
                    target = XorStringCodec._se_v1("").intern();
                    match = target.equals(val);
                    break;
                case 3:
                    match = val.contains(fragment);
                    break;
                case 4:
                    match = true;
                    break;
                case 5:
                    // Only the property value is lowercased; the constants are compared as stored.
                    String lowerVal = val.toLowerCase();
                    match = XorStringCodec._se_v1("").intern().equals(lowerVal) || lowerVal.contains(target);
                    break;
                case 6:
                    String versionRegex = XorStringCodec._se_v1("").intern();
                    match = val.contains(fragment) && val.matches(versionRegex);
                    break;
                case 7:
                    match = target.equals(val);
                    break;
                default:
                    match = false;
                    break;
            }

            if (match) {
                out.put(XorStringCodec._se_v1("").intern(), true);
                String keySource = XorStringCodec._se_v1("").intern();
                if (!out.has(keySource)) {
                    out.put(keySource, source);
                }
            }
            // Set whether or not the value matched, so non-matching values are still written out
            // in the values map.
            hasAny = true;
        }
        if (hasAny) {
            out.put(keyValues, values);
        }
    }

    /**
     * Turns any failure of a single feature lookup into false, so one bad lookup cannot abort
     * collectFeatureInfo.
     */
    private static boolean hasFeature(PackageManager pm, String feature) {
        try {
            return pm.hasSystemFeature(feature);
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Uses the 600dp smallest-width threshold: 600 gives true and 599 gives false. A failure while
     * reading the configuration also gives false.
     */
    private static boolean isLargeScreen(Configuration config) {
        try {
            return config.smallestScreenWidthDp >= 600;
        } catch (Throwable ignore) {
            return false;
        }
    }

    /**
     * Empty input never matches. Only the value is lowercased, so keywords must already be
     * lowercase to match.
     */
    private static boolean containsAny(String value, String[] keywords) {
        if (TextUtils.isEmpty(value)) return false;
        String lower = value.toLowerCase();
        for (String key : keywords) {
            if (lower.contains(key)) return true;
        }
        return false;
    }

    /**
     * Sets the code key to code when any of the four strings contains one of keys, and returns
     * true so that collectBoardInfo stops its chain. On no match it writes nothing and returns
     * false; a JSON failure is logged and also returns false.
     */
    private static boolean checkMatch(
            JSONObject out, String prop, String devProp,
            String build, String serial, String[] keys, int code) {
        try {
            boolean matched = containsAny(prop, keys) || 
                             containsAny(devProp, keys) || 
                             containsAny(build, keys) || 
                             containsAny(serial, keys);
            int result = matched ? code : -1;
            
            if (result != -1) {
                out.put(XorStringCodec._se_v1("").intern(), result);
                return true;
            }
        } catch (JSONException e) {
            String message = XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), message);
        }
        return false;
    }

    /**
     * Returns a lowercased stored string, or "" when the store holds nothing, so callers can use
     * contains safely.
     */
    private static String readLowerProp() {
        String propVal = ValueStore.getInstance().getString(1011, false);
        return propVal != null ? propVal.toLowerCase() : "";
    }

    /**
     * Returns the stored device name unchanged, or "" when it is null or empty. Callers lowercase
     * it themselves.
     */
    private static String readDeviceName() {
        String name = ValueStore.getInstance().getString(1013, false);
        return !TextUtils.isEmpty(name) ? name : "";
    }
    /**
     * Runs a series of independent checks, each of which can only raise the boolean at resultKey
     * to true. Observed property values are recorded alongside. The source key is written only by
     * the first check that fires, so it names the earliest one: keyword matchers first, then a
     * global setting, device name keywords, name prefixes, the flagPropKeys values, and finally
     * screen layout with a feature.
     */
    private static JSONObject collectBrandInfo() {
        String typeMarker = XorStringCodec._se_v1("").intern();
        String valuesKey = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        String resultKey = XorStringCodec._se_v1("").intern();

        JSONObject result = new JSONObject();
        try {
            // Written first so the key is always present, even when no check fires or a later put
            // throws.
            result.put(resultKey, false);
            String lowerProp = readLowerProp();
            // These three substring tests on one stored property decide which optional matcher
            // groups run below.
            boolean typeMatches      = typeMarker.equals(lowerProp);
            boolean checkLowerMatch  = lowerProp.contains(XorStringCodec._se_v1("").intern());
            boolean checkPrefixes    = lowerProp.contains(XorStringCodec._se_v1("").intern());
            boolean checkDefault     = lowerProp.contains(XorStringCodec._se_v1("").intern());
            Context ctx = AppContext.getContext();

            if (typeMatches) {
                matchKeywords(result, altExactValueKeys, 2, XorStringCodec._se_v1("").intern());
            }
            if (checkDefault) {
                matchKeywords(result, defaultValueKeys, 7, XorStringCodec._se_v1("").intern());
            }
            if (checkLowerMatch) {
                matchKeywords(result, caseInsensitiveKeys, 5, XorStringCodec._se_v1("").intern());
                matchKeywords(result, regexValueKeys, 6, XorStringCodec._se_v1("").intern());
            }

            // These three matcher groups run on every call, whatever the stored property holds.
            matchKeywords(result, exactValueKeys, 1, XorStringCodec._se_v1("").intern());
            matchKeywords(result, containsValueKeys, 3, XorStringCodec._se_v1("").intern());
            matchKeywords(result, presenceKeys, 4, XorStringCodec._se_v1("").intern());

            String firstValue = XorStringCodec._se_v1("").intern();
            String secondValue = XorStringCodec._se_v1("").intern();
            String sourceKey = XorStringCodec._se_v1("").intern();

            if (ctx != null) {
                try {
                    // The global setting is read only on API 31 and later. Any non-empty value is
                    // recorded, and the flag is raised only when the value equals one of the two
                    // constants.
                    if (Build.VERSION.SDK_INT >= 31) {
                        String settingValue = Settings.Global.getString(ctx.getContentResolver(),
                                XorStringCodec._se_v1("").intern());
                        if (!TextUtils.isEmpty(settingValue)) {
                            result.put(XorStringCodec._se_v1("").intern(), settingValue);
                            if (secondValue.equals(settingValue) || firstValue.equals(settingValue)) {
                                result.put(resultKey, true);
                                if (!result.has(sourceKey)) {
                                    result.put(sourceKey, XorStringCodec._se_v1("").intern());
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
                }
            }

            String deviceName = readDeviceName();
            // Build.DEVICE may be null, so it is normalised to "" before lowercasing.
            String deviceCode = !TextUtils.isEmpty(Build.DEVICE) ? Build.DEVICE : "";
            if (!TextUtils.isEmpty(deviceCode)) {
                result.put(XorStringCodec._se_v1("").intern(), deviceCode);
            }

            String lowerDevice  = deviceName.toLowerCase();
            String lowerBoard   = deviceCode.toLowerCase();
            String nameSource   = XorStringCodec._se_v1("").intern();
            // Stops at the first keyword that hits, since one hit is enough to set the flag.
            for (String keyword : deviceNameKeywords) {
                if (lowerDevice.contains(keyword) || lowerBoard.contains(keyword)) {
                    result.put(resultKey, true);
                    if (!result.has(sourceKey)) {
                        result.put(sourceKey, nameSource);
                    }
                    break;
                }
            }

            if (checkPrefixes) {
                for (String prefix : deviceNamePrefixes) {
                    if (lowerDevice.startsWith(prefix)) {
                        result.put(resultKey, true);
                        if (!result.has(sourceKey)) {
                            result.put(sourceKey, nameSource);
                        }
                        break;
                    }
                }
            }

            // Reuses whatever object is already stored under valuesKey, so these values join
            // earlier ones instead of replacing them.
            JSONObject propObj = null;
            try {
                if (result.has(valuesKey)) {
                    propObj = result.getJSONObject(valuesKey);
                }
            } catch (JSONException ignored) {
            }
            if (propObj == null) {
                propObj = new JSONObject();
            }
            boolean anyHit = false;
            for (String k : flagPropKeys) {
                // Keys containing the marker are only read when the marker matched
                if (k.contains(typeMarker) && !typeMatches) {
                    continue;
                }
                // Same "" fallback as matchKeywords. Empty values are neither recorded nor
                // compared.
                String val = SsidUtils.reflectInvoke(k, "");
                if (!TextUtils.isEmpty(val)) {
                    propObj.put(k, val);
                    if (firstValue.equals(val) || secondValue.equals(val)) {
                        result.put(resultKey, true);
                        if (!result.has(sourceKey)) {
                            result.put(sourceKey, XorStringCodec._se_v1("").intern());
                        }
                    }
                    anyHit = true;
                }
            }
            if (anyHit) {
                result.put(valuesKey, propObj);
            }

            if (ctx != null) {
                try {
                    // Masking with 0xf keeps the screen size class; 3 and 4 are Android's large
                    // and xlarge. Both a large layout and the feature are needed to raise the
                    // flag.
                    int layoutSize = ctx.getResources().getConfiguration().screenLayout & 0xf;
                    boolean hasScreenFeature = ctx.getPackageManager()
                            .hasSystemFeature(XorStringCodec._se_v1("").intern());
                    
                    if ((layoutSize == 3 || layoutSize == 4) && hasScreenFeature) {
                        result.put(resultKey, true);
                        if (!result.has(sourceKey)) {    
                            result.put(sourceKey, XorStringCodec._se_v1("").intern());
                        }
                    }
                } catch (Throwable e) {
                    Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
                }
            }

        } catch (JSONException e) {
            String message = XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logWarnQuiet(tag, message);
        }
        
        return result;
    }
    /**
     * Both flags start false and can only be set true. A value starting with any of the three
     * group prefixes raises one flag, and a value starting with the single prefix raises the
     * other. One value can raise both.
     */
    private static JSONObject collectSysFlags() {
        final String singlePrefixKey = XorStringCodec._se_v1("").intern();
        final String groupPrefixKey  = XorStringCodec._se_v1("").intern();

        JSONObject result = new JSONObject();
        try {
            result.put(groupPrefixKey, false);
            result.put(singlePrefixKey, false);

            for (String key : prefixCheckedPropKeys) {
                String val = SsidUtils.reflectInvoke(key, "");
                if (TextUtils.isEmpty(val)) continue;
                if (val.startsWith(XorStringCodec._se_v1("").intern())
                        || val.startsWith(XorStringCodec._se_v1("").intern())
                        || val.startsWith(XorStringCodec._se_v1("").intern())) {
                    result.put(groupPrefixKey, true);
                }
                if (val.startsWith(XorStringCodec._se_v1("").intern())) {
                    result.put(singlePrefixKey, true);
                }
            }
        } catch (JSONException e) {
            String message = XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), message);
        }
        return result;
    }
    /**
     * Judges the screen as 1, 0 or -1 in three steps, each used only while the result is still -1:
     * smallest width, then physical diagonal, then layout size. The raw inputs are stored
     * alongside the judgement so the detail object shows why it was chosen.
     */
    private static JSONObject collectScreenInfo() {
        JSONObject result = new JSONObject();
        try {
            Context ctx = AppContext.getContext();
            if (ctx == null) return result;

            Resources res = ctx.getResources();
            Configuration cfg = res.getConfiguration();
            DisplayMetrics dm = res.getDisplayMetrics();

            int layoutSize     = cfg.screenLayout & 0xf;
            result.put(XorStringCodec._se_v1("").intern(), layoutSize); 
            int smallestWidth  = cfg.smallestScreenWidthDp;
            result.put(XorStringCodec._se_v1("").intern(), smallestWidth);

            // Diagonal size in inches
            float inches;
            // Zero dpi would divide by zero, so in that case the diagonal stays 0 and the diagonal
            // step is skipped. Example: 1080x2340 px at 400 dpi on both axes gives 2.7 by 5.85
            // inches, a diagonal of about 6.44.
            if (dm.xdpi > 0.0F && dm.ydpi > 0.0F) {
                float wIn = dm.widthPixels / dm.xdpi;
                float hIn = dm.heightPixels / dm.ydpi;
                inches = (float) Math.sqrt(wIn * wIn + hIn * hIn);
                result.put(XorStringCodec._se_v1("").intern(), inches);
            } else {
                inches = 0.0F;
            }

            // Smallest width comes first: 720dp gives 1, 500dp gives 0, and 400dp leaves -1 for
            // the diagonal step.
            int judge = -1;
            if (smallestWidth >= 600) {
                judge = 1;
            } else if (smallestWidth >= 480) {
                judge = 0;
            }
            // Continuing the 6.44-inch example with a smallest width under 480, the diagonal step
            // gives 0 because 6.44 is at least 5.5 but below 7.
            if (judge == -1 && inches > 0.0F) {
                if (inches >= 7.0F) {
                    judge = 1;
                } else if (inches >= 5.5F) {
                    judge = 0;
                }
            }
            // Android layout sizes 3 and 4 (large, xlarge) give 1, and 1 and 2 (small, normal)
            // give 0. An undefined size of 0 leaves -1.
            if (judge == -1) {
                if (layoutSize == 3 || layoutSize == 4) { 
                    judge = 1;
                } else if (layoutSize == 1 || layoutSize == 2) {
                    judge = 0; 
                }
            }

            result.put(XorStringCodec._se_v1("").intern(), judge); 
        } catch (JSONException e) {
            String message = XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), message);
        }
        return result;
    }
    /**
     * Records the feature flags it finds, then picks one code by a fixed order: 3, 2, 7, 4, 9, 6,
     * and then the base feature combined with screen size. That order differs from the order the
     * flags are recorded in.
     */
    private static JSONObject collectFeatureInfo() {
        JSONObject resultObj = new JSONObject();
        try {
            Context context = AppContext.getContext();
            if (context == null) {
                return resultObj;
            }

            PackageManager pm = context.getPackageManager();
            Resources resources = context.getResources();

            // Unlike the other lookups, this one does not go through hasFeature, so a failure here
            // is not turned into false.
            boolean hasBaseFeature     = pm.hasSystemFeature(XorStringCodec._se_v1("").intern());
            boolean isLargeScreen      = isLargeScreen(resources.getConfiguration());
            boolean hasCode3Feature    = hasFeature(pm, XorStringCodec._se_v1("").intern());
            boolean hasCode2Feature    = hasFeature(pm, XorStringCodec._se_v1("").intern());
            boolean hasCode4Feature    = hasFeature(pm, XorStringCodec._se_v1("").intern());
            boolean hasCode9Feature    = hasFeature(pm, XorStringCodec._se_v1("").intern());
            boolean hasCode7Feature    = hasFeature(pm, XorStringCodec._se_v1("").intern());
            boolean hasCode6Feature    = hasFeature(pm, XorStringCodec._se_v1("").intern());
            boolean hasCode7AltFeature = hasFeature(pm, XorStringCodec._se_v1("").intern());

            resultObj.put(XorStringCodec._se_v1("").intern(), hasBaseFeature);
            resultObj.put(XorStringCodec._se_v1("").intern(), isLargeScreen);
            if (hasCode3Feature) {
                resultObj.put(XorStringCodec._se_v1("").intern(), true);
            }
            if (hasCode2Feature) {
                resultObj.put(XorStringCodec._se_v1("").intern(), true);
            }
            if (hasCode4Feature) {
                resultObj.put(XorStringCodec._se_v1("").intern(), true);
            }
            if (hasCode7Feature || hasCode7AltFeature) {
                resultObj.put(XorStringCodec._se_v1("").intern(), true);
            }
            if (hasCode6Feature) {
                resultObj.put(XorStringCodec._se_v1("").intern(), true);
            }
            if (hasCode9Feature) {
                resultObj.put(XorStringCodec._se_v1("").intern(), true);
            }

            String keyFeature = XorStringCodec._se_v1("").intern();
            if (hasCode3Feature) {
                resultObj.put(keyFeature, 3);
                return resultObj;
            }
            if (hasCode2Feature) {
                resultObj.put(keyFeature, 2);
                return resultObj;
            }
            if (hasCode7Feature || hasCode7AltFeature) {
                resultObj.put(keyFeature, 7);
                return resultObj;
            }
            if (hasCode4Feature) {
                resultObj.put(keyFeature, 4);
                return resultObj;
            }
            if (hasCode9Feature) {
                resultObj.put(keyFeature, 9);
                return resultObj;
            }
            if (hasCode6Feature) {
                resultObj.put(keyFeature, 6);
                return resultObj;
            }
            // Base feature present on a small screen gives 0, and base feature absent on a large
            // screen gives 1. The other two combinations fall through to -1.
            if (hasBaseFeature) {
                if (!isLargeScreen) {
                    resultObj.put(keyFeature, 0);
                    return resultObj;
                }
            } else if (isLargeScreen) {
                resultObj.put(keyFeature, 1);
                return resultObj;
            }

            resultObj.put(keyFeature, -1);
        } catch (JSONException e) {
            String message = XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), message);
        }
        return resultObj;
    }
    /**
     * Lowercases the build id, device name, device code and board, then tests the keyword lists in
     * a fixed order and returns at the first hit. Next it applies composite name and property
     * rules that yield 1, and then a feature check that yields 0. When nothing decides, it returns
     * without a code key, and collectDeviceInfo reads that as -1.
     */
    private static JSONObject collectBoardInfo() {
        final String tag = XorStringCodec._se_v1("").intern();

        JSONObject out = new JSONObject();
        try {
            String rawBuildId = ValueStore.getInstance().getString(1015, false);
            // A null stored id becomes "" here, and lowerOrEmpty repeats that guard.
            String buildId    = lowerOrEmpty(TextUtils.isEmpty(rawBuildId) ? "" : rawBuildId);
            String deviceName = lowerOrEmpty(readDeviceName());
            String deviceCode = lowerOrEmpty(Build.DEVICE != null ? Build.DEVICE : "");
            String boardCode  = lowerOrEmpty(Build.BOARD  != null ? Build.BOARD  : "");
            String lowerProp  = readLowerProp();

            if (!TextUtils.isEmpty(boardCode)) {
                out.put(XorStringCodec._se_v1("").intern(), boardCode);
            }
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern() + buildId
                    + XorStringCodec._se_v1("").intern() + deviceName
                    + XorStringCodec._se_v1("").intern() + deviceCode
                    + XorStringCodec._se_v1("").intern() + boardCode
                    + XorStringCodec._se_v1("").intern() + lowerProp);
            // The four strings are passed positionally. checkMatch treats all four alike, so their
            // order does not change the result.
            if (checkMatch(out, buildId, deviceName, deviceCode, boardCode, keywordsForCode3, 3)) {
                return out;
            }
            if (checkMatch(out, buildId, deviceName, deviceCode, boardCode, keywordsForCode2, 2)) {
                return out;
            }
            if (checkMatch(out, buildId, deviceName, deviceCode, boardCode, keywordsForCode4, 4)) {
                return out;
            }
            if (checkMatch(out, buildId, deviceName, deviceCode, boardCode, keywordsForCode7, 7)) {
                return out;
            }
            if (checkMatch(out, buildId, deviceName, deviceCode, boardCode, keywordsForCode9, 9)) {
                return out;
            }
            if (checkMatch(out, buildId, deviceName, deviceCode, boardCode, keywordsForCode8, 8)) {
                return out;
            }
            if (checkMatch(out, buildId, deviceName, deviceCode, boardCode, keywordsForCode1, 1)) {
                return out;
            }

            final String keyCode = XorStringCodec._se_v1("").intern();
            // Any of three alternatives gives code 1: a device name with a fixed prefix, or one of
            // two property markers paired with particular device name fragments.
            if ((!TextUtils.isEmpty(deviceName) && deviceName.startsWith(XorStringCodec._se_v1("").intern()))
                    || (!TextUtils.isEmpty(lowerProp)
                        && lowerProp.contains(XorStringCodec._se_v1("").intern())
                        && !TextUtils.isEmpty(deviceName)
                        && (deviceName.contains(XorStringCodec._se_v1("").intern())
                            || deviceName.contains(XorStringCodec._se_v1("").intern())))
                    || (!TextUtils.isEmpty(lowerProp)
                        && lowerProp.contains(XorStringCodec._se_v1("").intern())
                        && !TextUtils.isEmpty(deviceName)
                        && (deviceName.contains(XorStringCodec._se_v1("").intern())
                            || deviceName.contains(XorStringCodec._se_v1("").intern())
                            || deviceName.contains(XorStringCodec._se_v1("").intern())
                            || deviceName.contains(XorStringCodec._se_v1("").intern())))) {
                out.put(keyCode, 1);
                Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                return out;
            }

            // The negated test sends the case where the property has the marker and the device
            // name has the fragment to the code 1 return at the end. Every other case enters this
            // block.
            final String propMarker = XorStringCodec._se_v1("").intern();
            if (TextUtils.isEmpty(lowerProp)
                    || !lowerProp.contains(propMarker)
                    || TextUtils.isEmpty(deviceName)
                    || !deviceName.contains(XorStringCodec._se_v1("").intern())) {

                // This test only logs; it sets no code.
                if (!TextUtils.isEmpty(lowerProp)
                        && lowerProp.contains(propMarker)
                        && !TextUtils.isEmpty(deviceName)
                        && deviceName.matches(XorStringCodec._se_v1("").intern())) {
                    Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                }

                Context context = AppContext.getContext();
                if (context != null) {
                    try {
                        String message;
                        // The feature present on a non-large screen gives 0. Otherwise, or on any
                        // failure, no code is written.
                        if (context.getPackageManager().hasSystemFeature(XorStringCodec._se_v1("").intern())) {
                            if (!isLargeScreen(context.getResources().getConfiguration())) {
                                out.put(keyCode, 0);
                                Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                                return out;
                            }
                            message = XorStringCodec._se_v1("").intern();
                        } else {
                            message = XorStringCodec._se_v1("").intern();
                        }
                        Logger3.logDebug(tag, message);
                    } catch (Throwable t) {
                        Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + t.getMessage());
                    }
                } else {
                    Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                }
                // Logs when no code has been written. The key then stays absent.
                if (!out.has(keyCode)) {
                    Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
                }
                return out;
            }

            // Reached only when the property contains the marker and the device name contains the
            // fragment.
            out.put(keyCode, 1);
            Logger3.logDebug(tag, XorStringCodec._se_v1("").intern());
            return out;
        } catch (JSONException e) {
            Logger3.logWarnQuiet(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
            return out;
        }
    }
    /**
     * Reads the UI mode type through Android's 0xf type mask. Types 3, 4, 5 and 7 (car,
     * television, appliance, VR headset) keep their values, and type 6 (watch) becomes 2. Normal,
     * desk and undefined become -1. Any failure leaves a partial or empty object.
     */
    private static JSONObject collectUiModeInfo() {
        JSONObject result = new JSONObject();
        try {
            Context ctx = AppContext.getContext();
            if (ctx == null) {
                return result;
            }

            Configuration cfg = ctx.getResources().getConfiguration();
            int rawMode = cfg.uiMode & 0xf;

            result.put(XorStringCodec._se_v1("").intern(), rawMode);

            int mapped;
            switch (rawMode) {
                case 3:
                    mapped = 3;
                    break;
                case 4:
                    mapped = 4;
                    break;
                case 5:
                    mapped = 5;
                    break;
                case 6:
                    mapped = 2;
                    break;
                case 7:
                    mapped = 7;
                    break;
                default:
                    mapped = -1;
                    break;
            }
            result.put(XorStringCodec._se_v1("").intern(), mapped);
        } catch (Throwable e) {
            String message = XorStringCodec._se_v1("").intern() + e.getMessage();
            Logger3.logWarnQuiet(XorStringCodec._se_v1("").intern(), message);
        }
        return result;
    }
    /**
     * Declared last, but it is read only inside collectBrandInfo, which runs after class
     * initialisation, so its position in the file does not matter.
     */
    private static final String[] flagPropKeys = {
        XorStringCodec._se_v1("").intern(),
        XorStringCodec._se_v1("").intern(),
        XorStringCodec._se_v1("").intern(),
        XorStringCodec._se_v1("").intern()
    };
}
