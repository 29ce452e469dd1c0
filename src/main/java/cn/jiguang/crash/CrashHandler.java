/*
 * Records uncaught exceptions into a JSON array kept in a private file, then hands them to a
 * report task before passing the crash on. install() puts this handler in front of the previous
 * default one. While enabled, uncaughtException() merges the stack trace into the stored array
 * through loadErrorArray and recordError, writes the array back, submits a ReportTask and waits up
 * to 2000 ms for it. The enabled flag is read from shared preferences when the singleton is built,
 * and enable() and disable() write it back.
 */
package cn.jiguang.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.util.ContextHolder;
import cn.jiguang.util.FileUtils;
import cn.jiguang.util.RuntimeInfo;
import cn.jiguang.util.PackageInfoCache;
import cn.jiguang.log.Logger;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.regex.PatternSyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
	/**
	 * Size budget of 1,048,576 chars for the stored array; recordError checks the stored text
	 * length plus the new entry's JSON length against it.
	 */
	private static int maxSize = 1024 * 1024;
	/**
	 * Holds the default handler that was set before install(); each crash is passed on to it after
	 * recording.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler = null;
	public boolean enabled = true;

	/**
	 * The holder class puts off building the instance until getInstance() first runs, and class
	 * initialization creates it only once.
	 */
	private static final class SingletonHolder {
		private static final CrashHandler INSTANCE = new CrashHandler();
	}

	private CrashHandler() {
		// Without an application context, or if preferences can't be read, loadEnabled returns
		// false and recording stays off.
		enabled = loadEnabled(ContextHolder.getAppContext(null));
	}

	public static CrashHandler getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * total is the length of the stored text and serves as the current size in recordError's
	 * budget check.
	 */
	private JSONArray loadErrorArray(Context context, Throwable ex) {
		JSONArray ja = null;
		int total = 0;
		String str = FileUtils.readPrivateText(XorStringCodec._se_v1("").intern());
		if (!TextUtils.isEmpty(str)) {
			// Stored text that can't be parsed is dropped: ja stays null and total stays 0, so
			// recordError starts a fresh array.
			try {
				ja = new JSONArray(str);
				total  = str.length();
			} catch (JSONException e) {
			}
		}
		ja = recordError(context, ja, total, ex);
		return ja;
	}

	/**
	 * Adds the crash to the cached list or bumps the count of an equal one.
	 * When the size limit would be exceeded, the oldest entry is replaced.
	 */
	private JSONArray recordError(Context context, JSONArray ja, int total, Throwable ex) {
		// The timestamp is the device clock shifted by the offset CoreState keeps.
		long now = System.currentTimeMillis();
		now += cn.jiguang.core.CoreState.getTimeOffset(context);
		final StringWriter sw = new StringWriter();
		final PrintWriter pw = new PrintWriter(sw);
		// The full printed stack trace identifies an entry: two crashes match only if their traces
		// are identical text.
		ex.printStackTrace(pw);
		String detail = sw.toString();

		if (ja == null) {
			ja = new JSONArray();
		}

		try {
			JSONObject jo = null;
			// Entries that aren't objects are skipped; on the first match the count goes up by one
			// and the time is refreshed, so a repeated crash adds no entry.
			for (int i = 0; i < ja.length(); i++) {
				String KEY_ERROR_DETAIL = XorStringCodec._se_v1("").intern();
				String KEY_ERROR_NUM = XorStringCodec._se_v1("").intern();
				String KEY_ERROR_SEND_TIME = XorStringCodec._se_v1("").intern();

				JSONObject obj = ja.optJSONObject(i);
				if (obj == null) {
					continue;
				}
				if (detail.equals(obj.getString(KEY_ERROR_DETAIL))) {
					obj.put(KEY_ERROR_NUM, obj.getInt(KEY_ERROR_NUM) + 1);
					obj.put(KEY_ERROR_SEND_TIME, now);
					jo = obj;
					break;
				}
			}

			if (jo == null) {
				// A new entry holds the time, trace, summary, a count of 1, runtime info and, when
				// package info is available, the version name and code.
				jo = new JSONObject();
				String KEY_ERROR_DETAIL = XorStringCodec._se_v1("").intern();
				String KEY_ERROR_NUM = XorStringCodec._se_v1("").intern();
				String KEY_ERROR_SEND_TIME = XorStringCodec._se_v1("").intern();
				jo.put(KEY_ERROR_SEND_TIME, now);
				jo.put(KEY_ERROR_DETAIL, detail);
				jo.put(XorStringCodec._se_v1("").intern(), getCrashSummary(ex));
				jo.put(KEY_ERROR_NUM, 1);
				jo.put("", RuntimeInfo.of(context));
				
				PackageInfo pi = PackageInfoCache.getPackageInfo(context, PackageManager.GET_ACTIVITIES);
				if(pi != null){
					String version_name = pi.versionName !=null ? pi.versionName :"";
					String version_code = pi.versionCode + "";
					jo.put(XorStringCodec._se_v1("").intern(), version_name);
					jo.put("", version_code);
				}
				// Example: with 1,048,000 chars stored and a 600-char entry the sum is 1,048,600,
				// which is not below 1,048,576, so the entry overwrites the oldest one instead of
				// growing the array.
				if (total + jo.toString().length() < maxSize) {
					ja.put(jo);
				} else {
					// Finds the smallest send time; -1 means none seen yet, and entries without a
					// time read as 0 and so count as oldest. If every slot is skipped, index 0 is
					// overwritten.
					int min = 0;
					long min_time = -1;
					for (int i = 0; i < ja.length(); i++) {
						JSONObject obj = ja.optJSONObject(i);
						if (obj == null) {
							continue;
						}
						long tmp_time = obj.optLong(KEY_ERROR_SEND_TIME);
						if (min_time == -1 ||  tmp_time < min_time) {
							min_time = tmp_time;
							min = i;
						}
					}
					ja.put(min, jo);
				}
			}
		} catch (Throwable th) {
		}
		// If a step throws, the array keeps the changes made so far, and the caller still writes
		// it.
		return ja;
	}

	/**
	 * apply() saves the flag asynchronously; failures such as a null context are ignored.
	 */
	private static void saveEnabled(Context context, boolean enabled) {
		try {
			context.getSharedPreferences(XorStringCodec._se_v1("").intern(), 0)
					.edit()
					.putBoolean(XorStringCodec._se_v1("").intern(), enabled)
					.apply();
		} catch (Throwable e) {
		}
	}

	/**
	 * Does nothing when disabled; without an application context it only logs a warning.
	 */
	private void saveException(Throwable ex) {
		if (!enabled) {
			return;
		}
		Context context = ContextHolder.getAppContext(null);
		if (context != null) {
			JSONArray ja = loadErrorArray(context, ex);
			// The whole merged array replaces the stored file content.
			FileUtils.writeToPrivate(XorStringCodec._se_v1("").intern(), ja);
		} else {
			Logger.warn(XorStringCodec._se_v1("").intern(),
					XorStringCodec._se_v1("").intern());
		}
	}

	/**
	 * Splits toString() and scans the pieces from the last one backward, returning the first that
	 * ends with either suffix; with one piece or no match the full string is returned.
	 */
	private String getCrashSummary(Throwable throwable) {
		String result = throwable.toString();
		try {
			String[] str = result.split(XorStringCodec._se_v1("").intern());
			if (str.length > 1) {
				for (int i = str.length - 1; i >= 0; i--) {
					if (str[i].endsWith(XorStringCodec._se_v1("").intern())
							|| str[i].endsWith(XorStringCodec._se_v1("").intern())) {
						return str[i];
					}
				}
			}
		} catch (NullPointerException e) {
		} catch (PatternSyntaxException e) {
		}
		return result;
	}

	public static JSONArray getCachedErrors(Context context) {
		return FileUtils.parseJsonArray(XorStringCodec._se_v1("").intern());
	}

	/**
	 * ReportTask.onFinish calls this on result 0, removing crashes once they are reported.
	 */
	public static void clearCachedErrors(Context context) {
		FileUtils.deletePrivate(XorStringCodec._se_v1("").intern());
	}

	/**
	 * Defaults to true when nothing was saved; any failure, including a null context, gives false.
	 */
	private static boolean loadEnabled(Context context) {
		try {
			return context
					.getSharedPreferences(XorStringCodec._se_v1("").intern(), 0)
					.getBoolean(XorStringCodec._se_v1("").intern(), true);
		} catch (Throwable e) {
			return false;
		}
	}

	/**
	 * Waits while the report task is still running; 0 waits without limit.
	 *
	 * @param timeout
	 *            Time in ms to wait
	 * @throws InterruptedException
	 */
	public final void waitForReports(long timeout) throws InterruptedException {
		// With a positive timeout, now holds the elapsed ms: for timeout 2000 with 1500 elapsed,
		// the next wait is 500 ms, and once 2000 have elapsed the loop ends even if the task still
		// runs.
		synchronized (lock) {
			long start = System.currentTimeMillis();
			if (timeout < 0) {
				throw new IllegalArgumentException("");
			}
			if (timeout == 0) {
				while (cn.jiguang.task.TaskExecutor.isRunning("")) {
					lock.wait(0);
				}
			} else {
				long now = 0;
				while (cn.jiguang.task.TaskExecutor.isRunning(XorStringCodec._se_v1("").intern())) {
					long t = timeout - now;
					if (t <= 0) {
						break;
					}
					lock.wait(t);
					now = System.currentTimeMillis() - start;
				}
			}
		}
	}

	/**
	 * Only a change from disabled is logged and saved, so enabling twice writes once.
	 */
	public void enable(Context context) {
		if (!enabled) {
			enabled = true;
			Logger.debug(XorStringCodec._se_v1("").intern(),
					XorStringCodec._se_v1("").intern());
			saveEnabled(ContextHolder.getAppContext(context), enabled);
		}
	}

	/**
	 * The previous default is captured only on the first call, so a second install() doesn't
	 * replace it with this handler.
	 */
	public void install() {
		if (defaultHandler == null) {
			defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		}
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void disable(Context context) {
		if (enabled) {
			Logger.debug(XorStringCodec._se_v1("").intern(),
					XorStringCodec._se_v1("").intern());
			enabled = false;
			saveEnabled(ContextHolder.getAppContext(context), enabled);
		}
	}

	/**
	 * Sends cached crashes outside a crash; a null context or a refusal from CoreState stops it,
	 * and submit failures are logged instead of thrown.
	 */
	public void sendCrashReport(Context context) {
		String logTag = XorStringCodec._se_v1("").intern();
		if (context == null) {
			Logger.verbose(logTag, XorStringCodec._se_v1("").intern());
			return;
		}
		if (!cn.jiguang.core.CoreState.canReport(context)) {
			return;
		}

		try {
			ReportTask task = new ReportTask();
			cn.jiguang.task.TaskExecutor.submit(XorStringCodec._se_v1("").intern(), task);
		} catch (Throwable e) {
			Logger.warn(logTag, XorStringCodec._se_v1("").intern()
					+ e);
		}
	}

	private final Object lock = new Object();

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		String logTag = XorStringCodec._se_v1("").intern();
		// Stores the crash before submitting the report, so the task's read of the file can
		// include it.
		if (enabled) {
			Logger.info(logTag,
					XorStringCodec._se_v1("").intern());
			saveException(e);
			try {
				ReportTask task = new ReportTask();
				cn.jiguang.task.TaskExecutor.submit(XorStringCodec._se_v1("").intern(), task);
				waitForReports(2000);
			} catch (Throwable th) {
				Logger.warn(logTag, XorStringCodec._se_v1("").intern()
						+ th);
			}
		} else {
			Logger.info(logTag,
					XorStringCodec._se_v1("").intern());
		}
		// The check against this keeps the handler from calling itself.
		if (defaultHandler != this && defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}
}
