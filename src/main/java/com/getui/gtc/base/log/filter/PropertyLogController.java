/*
 * Decides whether log lines pass based on properties files. On first use it merges keys set to
 * true from up to four locations into one process-wide list, and each controller caches whether
 * its configured name is in that list. isLoggable admits only priorities whose high nibble is 0 or
 * 0x20, and only when that cached flag is true; log strips the high nibble before handing the call
 * to the wrapped formatter. The key list is read once, so files changed later are not seen until
 * the process restarts.
 */
package com.getui.gtc.base.log.filter;

import android.content.Context;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.log.ILogController;
import com.getui.gtc.base.log.ILogFormatter;
import com.getui.gtc.base.log.wrapper.DestinationWrapper;
import com.getui.gtc.base.util.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

/**
 * 从配置文件中根据属性决定日志行是否显示
 */
public class PropertyLogController implements ILogController {

  private final Context context;
  private final ILogFormatter formatter;

  private String configName = XorStringCodec._se_v1("").intern();

  private boolean enabled;

  public PropertyLogController(Context context, ILogFormatter formatter) {
    this.context = context;
    this.formatter = DestinationWrapper.wrap(formatter);
    // setConfigName is final, so a subclass cannot redirect this constructor call; it computes
    // enabled for the default name and triggers the one-time load of the key list.
    setConfigName(configName);
  }


  /**
   * Shared by all instances and null until the first lookup; once set, it holds an unmodifiable
   * list and is never reloaded.
   */
  private static List<String> enabledKeys;

  /**
   * Loading all configuration items from the configuration file
   *
   * @param context Context
   * @return List of key names which is enabled
   */
  private static List<String> loadEnabledKeys(Context context) {
    List<String> enabledKeys = new ArrayList<>();

    String filename = context.getPackageName() + XorStringCodec._se_v1("").intern();
    File dir = CommonUtil.getExternalFilesDir(context);

    // Sources in order: i=0 the app's assets, i=1 the external files directory, i=2 the internal
    // files directory, i=3 the external directory under a second file name. A missing asset throws
    // and is swallowed; missing or unreadable files are skipped.
    int count = 4;
    for (int i = 0; i < count; i++) {
      InputStream input = null;
      try {
        File lf;
        if (i == 0) {
          input = context.getAssets().open(filename);
        } else {
          if (i == 1) {
            lf = new File(dir, filename);
          } else if (i == 2) {
            lf = new File(context.getFilesDir(), filename);
          } else {
            filename = context.getPackageName() + XorStringCodec._se_v1("").intern();
            lf = new File(dir, filename);
          }
          if (!lf.exists() || !lf.canRead()) {
            continue;
          }
          input = new FileInputStream(lf);
        }
        Properties pro = new Properties();
        pro.load(input);
        for (Enumeration<?> keys = pro.keys(); keys.hasMoreElements(); ) {
          String key = (String) keys.nextElement();
          String val = pro.getProperty(key);
          // Keys only accumulate: a key set true in any source stays enabled even if a later
          // source sets it false. Boolean.parseBoolean accepts only "true", ignoring case, so
          // "yes" or "1" leave it off.
          if (val != null && Boolean.parseBoolean(val.trim()) && !enabledKeys.contains(key)) {
             enabledKeys.add(key);
          }
        }
      } catch (Throwable ignored) {
      } finally {
        if (input != null) {
          try {
            input.close();
          } catch (IOException ignored) {
          }
        }
      }
    }
    return enabledKeys;
  }

  private static boolean isKeyEnabled(Context context, String name) {
    try {
      if (enabledKeys == null) {
        // Double-checked so concurrent first callers load the files once; any failure returns
        // false rather than throwing into logging code.
        synchronized (PropertyLogController.class) {
          if (enabledKeys == null) {
            List<String> keys = loadEnabledKeys(context);
            enabledKeys = Collections.unmodifiableList(keys);
          }
        }
      }
      return enabledKeys.contains(name);
    } catch (Throwable ignored) {
      return false;
    }
  }

  /**
   * 设置在配置文件中对应的配置名
   * @param name 配置名
   */
  public final void setConfigName(String name) {
    this.configName = name;
    this.enabled = isKeyEnabled(context, configName);
  }


  @Override
  public boolean isLoggable(int priority, String format) {
    // For priority 0x23 the level is 0x20 and the result is enabled; for 0x13 the level is 0x10
    // and the result is false.
    int level = priority & 0xf0;
    if (level != 0  && level != 32) {
      return false;
    }
    return enabled;
  }

  @Override
  public void log(int priority, String tag, String format, Throwable throwable) {
    // Priorities below 0x10 pass unchanged; 0x23 becomes 3 before it reaches the formatter.
    if ((priority & 0xf0) != 0) {
      priority = priority & 0xf;
    }
    formatter.log(priority, tag, format, throwable);
  }
}
