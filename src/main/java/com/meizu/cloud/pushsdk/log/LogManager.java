/*
 * Exposes a process-wide logger that forwards every Logger call to an AsyncLogger, or to an
 * override when DelegateHolder has one. getInstance creates the instance lazily under a class
 * lock. init then sets debug mode from the app's debuggable flag and chooses the log directory,
 * and only the first init call has any effect.
 */
package com.meizu.cloud.pushsdk.log;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Environment;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.util.MzSystemUtils;

public class LogManager extends DelegateHolder<Logger> implements Logger
{
  private static LogManager instance;
  private boolean initialized = false;

  private LogManager(Logger logger) {
    super(logger);
  }

  public static LogManager getInstance() {
    if (instance == null) {
      // Double-checked so the lock is taken only while no instance exists.
      synchronized (LogManager.class) {
        if (instance == null) {
          instance = new LogManager(
              new AsyncLogger());
        }
      }
    }
    return instance;
  }

  public void init(Context context) {
    init(context, null);
  }

  public void init(Context context, String logFileDir) {
    // Later calls return here even when they pass a different directory; setLogDirectory can still
    // change it directly.
    if (initialized) {
      return;
    }
    initialized = true;
    setDebugEnabled((context.getApplicationInfo().flags
        & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    if (logFileDir == null) {
      // From Android 10 (Q) the default directory is under the documents path from MzSystemUtils,
      // and earlier versions use external storage; both end in the package name.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
        logFileDir = MzSystemUtils.getDocumentsPath(context) + XorStringCodec._se_v1("").intern() + context.getPackageName();
      } else {
        logFileDir = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + XorStringCodec._se_v1("").intern()
                    + context.getPackageName();
      }

    }
    setLogDirectory(logFileDir);
  }

  @Override
  public void setLogDirectory(String directory) {
    getDelegate().setLogDirectory(directory);
  }

  @Override
  public void logDebug(String tag, String message) {
    getDelegate().logDebug(tag, message);
  }

  @Override
  public void logThrowable(String tag, String message, Throwable throwable) {
    getDelegate().logThrowable(tag, message, throwable);
  }

  @Override
  public void flush(boolean background) {
    getDelegate().flush(background);
  }

  @Override
  public boolean isDebugEnabled() {
    return getDelegate().isDebugEnabled();
  }

  @Override
  public void logInfo(String tag, String message) {
    getDelegate().logInfo(tag, message);
  }

  @Override
  public void setDebugEnabled(boolean enabled) {
    getDelegate().setDebugEnabled(enabled);
  }

  @Override
  public void logWarn(String tag, String message) {
    getDelegate().logWarn(tag, message);
  }

  @Override
  public void logError(String tag, String message) {
    getDelegate().logError(tag, message);
  }
}
