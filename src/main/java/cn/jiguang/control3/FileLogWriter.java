/*
 * Formats log entries into prefixed multi-line records and appends them, on a background task, to
 * a file under the app's files directory, with logDirName and logFileName naming the folder and
 * the file. writeLog builds one prefixed line per input line, adds any stack trace, and passes the
 * text to writeToFile, which queues the write on TaskExecutor. Inside that task, fileLock
 * serializes directory creation, rotation and the append, so concurrent writers cannot interleave.
 * deleteLogDir removes the whole folder, and both name fields are read again on every call.
 */
package cn.jiguang.control3;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.executor.TaskExecutor;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.AppUtils;
import cn.jiguang.util.FileUtils;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class FileLogWriter {

    /**
     * Public and mutable; every path is rebuilt from these fields on each call, so a change takes
     * effect on the next write or delete.
     */
    public static String logDirName = "";
    public static String logFileName = "";
    /**
     * One formatter shared by every entry's timestamp; Locale.ENGLISH keeps any month or day names
     * in the pattern the same on every device.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat(XorStringCodec._se_v1("")
            .intern(), Locale.ENGLISH);
    /**
     * Held around the whole create-rotate-append sequence in writeToFile and taken again inside
     * rotateIfOversized, which works because Java monitors are reentrant.
     */
    private static final Object fileLock = new Object();

    public static void deleteLogDir() {
        String tag = XorStringCodec._se_v1("").intern();
        try {
            Context context = AppContext.getContext(null);
            if (context == null || CountGuard.isZero(context)) {
                String dirPath = context.getFilesDir() + File.separator + logDirName + File.separator;
                // With an empty logDirName the path would resolve to the files directory itself,
                // so deletion is skipped in that case.
                if (!TextUtils.isEmpty(logDirName)) {
                    FileUtils.deleteRecursively(new File(dirPath));
                }
            } else {
                Logger2.debug(tag, XorStringCodec._se_v1("").intern());
            }
        } catch (Throwable ex) {
            Logger2.warn(tag, XorStringCodec._se_v1("").intern() + ex.getMessage());
        }
    }

    /**
     * Returns at once and writes later on a TaskExecutor task, so callers never block on disk I/O;
     * a failure to queue or to write is logged, not thrown.
     */
    private static void writeToFile(final String content) {
        try {
            TaskExecutor.execute(XorStringCodec._se_v1("").intern(), new Runnable() {
                @Override
                public void run() {
                    String tag = XorStringCodec._se_v1("").intern();
                    try {
                        synchronized (fileLock) {
                            Context context = AppContext.getContext(null);
                            // Without a context there is no files directory, so the entry is
                            // dropped.
                            if (context == null) {
                                return;
                            }
                            String dirPath = context.getFilesDir() + File.separator + logDirName + File.separator;
                            File file = new File(dirPath + logFileName);
                            File dir = file.getParentFile();
                            // The parent is created first because createNewFile throws when the
                            // directory is missing.
                            if (!dir.exists()) {
                                dir.mkdirs();
                            }
                            if (!file.exists()) {
                                file.createNewFile();
                                Logger2.verbose(XorStringCodec._se_v1("").intern(), tag + file.getName());
                            }

                            // Rotation runs before the append, so a file over the limit is emptied
                            // and this entry becomes its first content.
                            rotateIfOversized(file);
                            // writeLog trimmed trailing whitespace, so a fixed terminator is added
                            // here after each entry.
                            FileUtils.appendFileText(file, content + XorStringCodec._se_v1("").intern());
                        }
                    } catch (Throwable ex) {
                        Logger2.warn(XorStringCodec._se_v1("").intern(),
                                XorStringCodec._se_v1("").intern() + ex.getMessage());
                    }
                }
            });
        } catch (Throwable ex) {
            String tag = XorStringCodec._se_v1("").intern();
            Logger2.warn(XorStringCodec._se_v1("").intern(), tag + ex.getMessage());
        }
    }

    public static void writeLog(String tag, String level, String filePath, String content, Throwable tr) {
        String newline = XorStringCodec._se_v1("").intern();
        String separator = XorStringCodec._se_v1("").intern();
        String noClassInfo = XorStringCodec._se_v1("").intern();
        String classInfo = null;
        // A null, empty or blank filePath falls back to the noClassInfo placeholder.
        if (filePath != null && !filePath.trim().equals("")) {
            classInfo = filePath;
        } else {
            classInfo = noClassInfo;
        }

        // Null content writes nothing, even when a throwable is given.
        if (content == null) {
            return;
        }
        try {
            StringBuilder sb = new StringBuilder();
            String dateStr = dateFormat.format(new Date());
            String app = AppUtils.getProcessName(AppContext.getContext());
            int pid = android.os.Process.myPid();
            long tid = Thread.currentThread().getId();
            // split treats its argument as a regular expression and drops trailing empty strings,
            // so blank lines at the end of content produce no prefixed lines.
            String[] lines = content.split(newline);
            boolean firstLine = true;
            for (String line : lines) {
                // The separator goes only between lines, never before the first; two input lines
                // give two prefixed lines joined by one separator.
                if (firstLine) {
                    firstLine = false;
                } else {
                    sb.append(newline);
                }
                sb.append(dateStr).append(separator);
                // pid and thread id share one field, so lines from different processes or threads
                // in the same file can be told apart.
                sb.append(pid).append(XorStringCodec._se_v1("").intern()).append(tid).append(separator);
                sb.append(app).append(separator);
                sb.append(level).append(separator);
                sb.append(tag).append(separator);
                sb.append(XorStringCodec._se_v1("").intern()).append(classInfo)
                        .append(XorStringCodec._se_v1("").intern()).append(line);
            }

            // The stack trace is appended once as it is, without the per-line prefix; closing the
            // PrintWriter leaves sw's text intact.
            if (tr != null) {
                StringWriter sw = new StringWriter();
                try (PrintWriter pw = new PrintWriter(sw)) {
                    tr.printStackTrace(pw);
                }
                String throwableStr = sw.toString();
                sb.append(newline).append(throwableStr);
            }

            if (!TextUtils.isEmpty(sb)) {
                // trim also strips the trailing line break that printStackTrace leaves.
                writeToFile(sb.toString().trim());
            }
        } catch (Throwable ex) {
            Log.w(noClassInfo, XorStringCodec._se_v1("").intern() + ex.getMessage());
        }
    }

    // Starts the log file over once it grows beyond 10 MB
    private static void rotateIfOversized(File logFile) {
        try {
            // 10 * 1024 * 1024 = 10,485,760 bytes; this first check avoids taking the lock while
            // the file is small.
            if (logFile.exists() && logFile.length() > 10 * 1024 * 1024) {
                synchronized (fileLock) {
                    // Checked again under the lock because another writer may have rotated the
                    // file between the first check and acquiring fileLock.
                    if (logFile.exists() && logFile.length() > 10 * 1024 * 1024) {
                        // Old contents are discarded, not archived; the new empty file keeps the
                        // same name, so later appends go to the same path.
                        FileUtils.deleteRecursively(logFile);
                        logFile.createNewFile();
                        Logger2.debug(XorStringCodec._se_v1("").intern(),
                                XorStringCodec._se_v1("").intern());
                    }
                }
            }
        } catch (Exception ex) {
            Log.w(XorStringCodec._se_v1("").intern(),
                    XorStringCodec._se_v1("").intern() + ex.getMessage());
        }
    }
}
