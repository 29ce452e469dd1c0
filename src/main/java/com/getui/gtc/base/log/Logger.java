package com.getui.gtc.base.log;

import android.content.Context;
import android.util.Log;

import com.getui.gtc.base.log.file.FileLogDestination;
import com.getui.gtc.base.log.filter.PropertyLogController;
import com.getui.gtc.base.log.format.DetailedLogFormatter;
import com.getui.gtc.base.log.format.SimpleLogFormatter;

/**
 * A logger that writes to logcat and, when the property file enables it, to a log file.
 * The high nibble of a priority picks the target: 0 both, 0x10 logcat only, 0x20 file only.
 */
public class Logger {
    private static final int FILE_ONLY = 0x20;

    private final SimpleLogFormatter logcatFormatter;
    private final FileLogDestination fileDestination;
    private final DetailedLogFormatter fileFormatter;
    private final PropertyLogController fileController;
    private volatile boolean logcatEnable = true;

    public Logger(Context context) {
        logcatFormatter = new SimpleLogFormatter();
        fileDestination = new FileLogDestination(context);
        fileFormatter = new DetailedLogFormatter(fileDestination);
        fileController = new PropertyLogController(context, fileFormatter);
    }

    public void setGlobalTag(String tag) {
        logcatFormatter.defaultTag = tag;
        fileFormatter.defaultTag = tag;
    }

    public void setFileEnableProperty(String name) {
        fileController.setConfigName(name);
    }

    public void setLogcatEnable(boolean enable) {
        logcatEnable = enable;
    }

    public void setLogFileNameSuffix(String suffix) {
        fileDestination.createLogFile(suffix);
    }

    public void setStackOffset(int offset) {
        logcatFormatter.stackIndex += offset;
        fileFormatter.stackIndex += offset;
    }

    public void logcat(int level, String tag, String message, Throwable t) {
        if (logcatEnable) {
            logcatFormatter.log(level & 0xf, tag, message, t);
        }
    }

    public void filelog(int level, String tag, String message, Throwable t) {
        int priority = level | FILE_ONLY;
        if (fileController.isLoggable(priority, message)) {
            fileController.log(priority, tag, message, t);
        }
    }

    private void println(int level, String message, Throwable t) {
        logcat(level, null, message, t);
        if (fileController.isLoggable(level, message)) {
            fileController.log(level, null, message, t);
        }
    }

    public void d(String message) {
        println(Log.DEBUG, message, null);
    }

    public void d(String message, Throwable t) {
        println(Log.DEBUG, message, t);
    }

    public void i(String message) {
        println(Log.INFO, message, null);
    }

    public void i(String message, Throwable t) {
        println(Log.INFO, message, t);
    }

    public void w(String message) {
        println(Log.WARN, message, null);
    }

    public void w(Throwable t) {
        println(Log.WARN, null, t);
    }

    public void e(String message) {
        println(Log.ERROR, message, null);
    }

    public void e(Throwable t) {
        println(Log.ERROR, null, t);
    }

    public void e(String message, Throwable t) {
        println(Log.ERROR, message, t);
    }
}
