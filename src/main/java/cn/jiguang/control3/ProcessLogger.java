/*
 * Sends log messages to a file writer and to Android logcat, adding a suffix taken from the
 * current process name to each tag. getTag works out that suffix once from the app context and
 * caches it in a static field. printLog calls getTag first and then applies its own filters. File
 * output depends only on PushServiceManager.timeCheckPassed, while logcat output must pass the
 * forced-log, debug and level checks, so the two outputs can differ for the same call.
 */
package cn.jiguang.control3;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.internal.JConstants;

import cn.jiguang.util.AppUtils;

import cn.jiguang.pushcore.PushServiceManager;

public class ProcessLogger {

    /**
     * Null until the first getTag call. After that it is reused for every tag, so the process name
     * resolved then is never computed again.
     */
    private static String tagSuffix;

    public static String getTag(String baseTag) {
        if (tagSuffix == null) {
            Context ctx = JConstants.getAppContext();
            String procName = AppUtils.getProcessName(ctx);
            String resolvedProc = parseProcessName(procName, ctx != null ? ctx.getPackageName() : null);
            String delimiter = XorStringCodec.xorTransform("").intern();
            tagSuffix = delimiter + resolvedProc;
        }
        return baseTag + tagSuffix;
    }

    // yields the part after ':' of a sub-process name, a fixed label for the main process
    private static String parseProcessName(String raw, String packageName) {
        if (raw == null || raw.isEmpty()) return "";
        int colonIdx = raw.indexOf(':');
        // Examples: "com.app:push" gives "push". "com.app:" has its colon at the last index, so it
        // falls through and comes back unchanged unless it equals the package name. A null or
        // empty name gives "".
        if (colonIdx >= 0 && colonIdx < raw.length() - 1)
            return raw.substring(colonIdx + 1);
        if (packageName != null && packageName.equals(raw))
            return XorStringCodec.xorTransform("").intern();
        return raw;
    }

    public static void printLog(String logLevel, String tag,
                                boolean isDebug, int level,
                                String msg, Throwable e) {
        try {
            // If the tag cannot be resolved, the call returns without writing to the file or to
            // logcat.
            tag = getTag(tag);
        } catch (Throwable ignored) {
            return;
        }

        String sep1 = XorStringCodec.xorTransform("").intern();

        // Any Throwable from here on is swallowed, so logging never throws to the caller.
        try {
            // Levels 2 to 6 match the android.util.Log priorities VERBOSE to ERROR; any other
            // level writes nothing to the file.
            if (PushServiceManager.timeCheckPassed) {
                switch (level) {
                    case 2:
                        FileLogWriter.writeLog(XorStringCodec.xorTransform("").intern(),
                                sep1 + logLevel, tag, msg, null);
                        break;
                    case 3:
                        FileLogWriter.writeLog(XorStringCodec.xorTransform("").intern(),
                                sep1 + logLevel, tag, msg, null);
                        break;
                    case 4:
                        FileLogWriter.writeLog(XorStringCodec.xorTransform("").intern(),
                                sep1 + logLevel, tag, msg, null);
                        break;
                    case 5:
                        FileLogWriter.writeLog(XorStringCodec.xorTransform("").intern(),
                                sep1 + logLevel, tag, msg, null);
                        break;
                    case 6:
                        FileLogWriter.writeLog(XorStringCodec.xorTransform("").intern(),
                                sep1 + logLevel, tag, msg, null);
                        break;
                    default:
                        break;
                }
            }

            boolean forceLog = false;
            // Read inside its own try, so a failure leaves forceLog false and the normal filters
            // below still apply.
            try {
                forceLog = JConstants.CMD_TO_PRINT_ALL_LOG;
            } catch (Throwable ignored) {
            }

            // Trace: with forceLog false and DEBUG_MODE false, level 4 stops here while 5 and 6 go
            // on. If isDebug is true, the next check then lets only level 6 through.
            if (!forceLog && !JConstants.DEBUG_MODE && level < 5)
                return;

            if (!forceLog && isDebug && (level < 6))
                return;

            if (!forceLog && !isLoggable(level))
                return;

            String separator = XorStringCodec.xorTransform("").intern();
            String msgPrefix = XorStringCodec.xorTransform("").intern();
            switch (level) {
                case 2:
                    Log.v(sep1 + logLevel,
                            msgPrefix + tag + separator + msg);
                    break;
                case 3:
                    Log.d(sep1 + logLevel,
                            msgPrefix + tag + separator + msg);
                    break;
                case 4:
                    Log.i(sep1 + logLevel,
                            msgPrefix + tag + separator + msg);
                    break;
                case 5:
                    Log.w(sep1 + logLevel,
                            msgPrefix + tag + separator + msg);
                    break;
                case 6:
                    Log.e(sep1 + logLevel,
                            msgPrefix + tag + separator + msg);
                    break;
                default:
                    break;
            }
        } catch (Throwable ignored) {
        }
    }

    private static boolean isLoggable(int level) {
        return level >= 2;
    }
}
