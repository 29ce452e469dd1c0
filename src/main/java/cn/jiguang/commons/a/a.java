/*
 * Base for keyed background tasks. A subclass names its task through a(), and each public trigger
 * wraps this object, that key, an optional JSONObject and a boolean flag in a TaskRun, then hands
 * it to the thread pool at the given priority. Before dispatch, FrequencyLimiter is asked for a
 * delay for the key, so the run either executes at once or is scheduled later through a
 * DelayedTask. Static helpers write and read millisecond timestamps in PrefsStore under keys built
 * from a task key. Any Throwable along these paths is logged and swallowed, never rethrown.
 */
package cn.jiguang.commons.a;

import apkmanager.stringen.v1.Hd0037a65;
import cn.jiguang.commons.config.FrequencyLimiter;
import cn.jiguang.commons.config.Logger3;
import cn.jiguang.commons.config.PrefsStore;
import cn.jiguang.commons.config.TaskPriority;
import cn.jiguang.commons.config.ThreadPoolManager;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public abstract class a {
  /**
   * Supplies the key passed both to the TaskRun and to FrequencyLimiter; it is called once on
   * every trigger.
   */
  public abstract String a();
  
  /**
   * The three triggers differ only in the flag and data they pass: this one passes false and null,
   * the JSONObject overload passes true and the given data, and b passes true and null.
   */
  public final void a(TaskPriority priority) {
    a(priority, false, null);
  }
  
  public final void a(TaskPriority priority, JSONObject data) {
    a(priority, true, data);
  }
  
  /**
   * Each subclass must implement this flag hook, while the variant that also takes data defaults
   * to doing nothing.
   */
  public abstract void a(boolean flag);
  
  public void a(boolean flag, JSONObject data) {}
  
  public final void b(TaskPriority priority) {
    a(priority, true, null);
  }
  
  private TaskRun a(String key, boolean flag, JSONObject data) {
    return new TaskRun(this, key, data, flag);
  }
  
  /**
   * A failure in a() or while building the TaskRun is caught here, so a failing subclass key
   * produces only a log line and no task.
   */
  private void a(TaskPriority priority, boolean flag, JSONObject data) {
    try {
      String key = a();
      TaskRun task = a(key, flag, data);
      a(key, priority, task);
    } catch (Throwable throwable) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(Hd0037a65._se_v1("").intern());
      stringBuilder.append(throwable.getMessage());
      Logger3.e(Hd0037a65._se_v1("").intern(), stringBuilder.toString());
    } 
  }
  
  private void a(String key, TaskPriority priority, Runnable runnable) {
    try {
      // Both the code and the period are looked up by the key's name, and accumulateTime combines
      // them into the wait before this run may start.
      int code = FrequencyLimiter.getCodeByName(key);
      long period = FrequencyLimiter.getLongByName(key);
      long delay = FrequencyLimiter.getInstance().accumulateTime(key, code, period);
      if (delay > 0L) {
        // a positive result means the task has to wait that many milliseconds
        DelayedTask delayedRunnable = new DelayedTask(this, runnable, priority);
        ThreadPoolManager.getInstance().schedule(delayedRunnable, delay, TimeUnit.MILLISECONDS);
      } else {
        // A zero or negative delay runs the task on the pool right away at the caller's priority.
        ThreadPoolManager.getInstance().execute(runnable, priority);
      } 
    } catch (Throwable throwable) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(Hd0037a65._se_v1("").intern());
      stringBuilder.append(key);
      stringBuilder.append("");
      stringBuilder.append(throwable.getMessage());
      Logger3.e("", stringBuilder.toString());
    } 
  }
  
  /**
   * Stores the current wall-clock time in milliseconds under key plus a fixed suffix, overwriting
   * any earlier value.
   */
  protected static void a(String key) {
    try {
      long now = System.currentTimeMillis();
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(key);
      stringBuilder.append(Hd0037a65._se_v1("").intern());
      PrefsStore.getInstance().putLong(stringBuilder.toString(), now);
    } catch (Throwable throwable) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(Hd0037a65._se_v1("").intern());
      stringBuilder.append(throwable.getMessage());
      Logger3.e(Hd0037a65._se_v1("").intern(), stringBuilder.toString());
    } 
  }
  
  /**
   * Reads a long under key plus a suffix and returns 0 both when nothing is stored and when the
   * read throws, so callers cannot tell those cases apart.
   */
  public static long b(String key) {
    try {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(key);
      stringBuilder.append(Hd0037a65._se_v1("").intern());
      return PrefsStore.getInstance().getLong(stringBuilder.toString(), 0L);
    } catch (Throwable throwable) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(Hd0037a65._se_v1("").intern());
      stringBuilder.append(throwable.getMessage());
      Logger3.e(Hd0037a65._se_v1("").intern(), stringBuilder.toString());
      return 0L;
    } 
  }
  
  /**
   * Records the current time under a key built from key alone, with no suffix call.
   */
  public static void c(String key) {
    try {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(key);
      stringBuilder.append("");
      String str = stringBuilder.toString();
      PrefsStore.getInstance().putLong(str, System.currentTimeMillis());
    } catch (Throwable throwable) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(Hd0037a65._se_v1("").intern());
      stringBuilder.append(throwable.getMessage());
      Logger3.e(Hd0037a65._se_v1("").intern(), stringBuilder.toString());
    } 
  }
  
  /**
   * Like b, this returns 0 both for a missing value and for a failed read.
   */
  public static long d(String key) {
    try {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(key);
      stringBuilder.append(Hd0037a65._se_v1("").intern());
      return PrefsStore.getInstance().getLong(stringBuilder.toString(), 0L);
    } catch (Throwable throwable) {
      StringBuilder stringBuilder = new StringBuilder();
      stringBuilder.append(Hd0037a65._se_v1("").intern());
      stringBuilder.append(throwable.getMessage());
      Logger3.e(Hd0037a65._se_v1("").intern(), stringBuilder.toString());
      return 0L;
    } 
  }
}
