/*
 * Buffers log records in memory and appends them to a log file through FileLogWriter, also copying
 * each one to logcat when debug is on. Each level method takes the entries lock, arms a delayed
 * flush if the buffer is empty, adds a timestamped LogEntry, and flushes once the buffer reaches
 * its limit. flush snapshots and clears the buffer under that lock, cancels the pending timer,
 * then writes the snapshot on a background thread or on the caller's thread.
 */
package com.meizu.cloud.pushsdk.log;

import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import apkmanager.stringen.v1.XorStringCodec;

import com.meizu.cloud.pushsdk.executor.ThreadFactoryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

class AsyncLogger implements Logger
{
  /**
   * Controls only the logcat copy; entries reach the file either way.
   */
  private boolean debugEnabled = false;
  private long flushIntervalSeconds = 60;
  private int maxBufferedEntries = 10;

  private final SimpleDateFormat dateFormat = new SimpleDateFormat(XorStringCodec._se_v1("").intern());
  /**
   * This list is also the lock that keeps timer arming, adding, size checks and snapshotting from
   * interleaving.
   */
  private final List<LogEntry> entries = Collections.synchronizedList(new ArrayList<LogEntry>());
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  private String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + XorStringCodec._se_v1("").intern();
  private final FileLogWriter fileWriter = new FileLogWriter();
  private final String processId = String.valueOf(android.os.Process.myPid());

  /**
   * One worker with an unbounded queue runs background flushes one at a time in submission order;
   * the constructor lets its thread exit after 30 idle seconds.
   */
  private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 30, TimeUnit.SECONDS,
      new LinkedBlockingQueue<Runnable>(), new ThreadFactoryBuilder().setNameFormat(XorStringCodec._se_v1("").intern()).build());

  public AsyncLogger() {
    executor.allowCoreThreadTimeOut(true);
  }

  private void addEntry(LogEntry logEntry) {
    try {
      entries.add(logEntry);
    }
    catch (Exception e) {
      String msg = XorStringCodec._se_v1("").intern() + e.getMessage();
      Log.e(XorStringCodec._se_v1("").intern(), msg);
    }
  }

  /**
   * Runs before the add, so an empty list means this is the first entry since the last flush and
   * it arms the timer. With the 60 second interval, that entry is written at most about a minute
   * later unless the buffer fills first.
   */
  private void scheduleFlush() {
    if (entries.size() == 0) {
      mainHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          flush(true);
        }
      }, flushIntervalSeconds * 1000L);
    }
  }

  private void flushIfFull() {
    // Uses exact equality: with a limit of 10, adding the tenth entry queues a flush.
    if (entries.size() == maxBufferedEntries) {
      flush(true);
    }
  }

  @Override
  public void setLogDirectory(String directory) {
    logDirectory = directory;
  }

  @Override
  public void logDebug(String tag, String message) {
    if (debugEnabled) {
      Log.d(tag, message);
    }
    synchronized (entries) {
      scheduleFlush();
      addEntry(new LogEntry(XorStringCodec._se_v1("").intern(), tag, message));
      flushIfFull();
    }
  }

  @Override
  public void logThrowable(String tag, String message, Throwable throwable) {
    if (debugEnabled) {
      Log.e(tag, message, throwable);
    }
    synchronized (entries) {
      scheduleFlush();
      // The stack trace text is appended to the message, so the whole trace is stored and written
      // as one entry.
      addEntry(new LogEntry(XorStringCodec._se_v1("").intern(), tag, message + XorStringCodec._se_v1("").intern() + Log.getStackTraceString(throwable)));
      flushIfFull();
    }
  }

  @Override
  public void flush(boolean async) {
    Runnable r = new Runnable() {
      @Override
      public void run() {
        ArrayList<LogEntry> entryCopy;
        synchronized (entries) {
          // Cancels the pending timer, since this snapshot already holds the entries it would
          // flush; the next entry arms a new one.
          mainHandler.removeCallbacksAndMessages(null);
          // Copying and clearing under the lock lets logging continue while the file writes work
          // on the copy.
          entryCopy = new ArrayList<LogEntry>(entries);
          entries.clear();
        }
        // write errors are ignored; the writer is always closed
        try {
          fileWriter.open(logDirectory);
          for (LogEntry entry : entryCopy) {
            fileWriter.write(entry.prefix, entry.tag, entry.message);
          }
        }
        catch (Exception ignore) {} finally {
          try {
            fileWriter.close();
          }
          catch (Exception ignore) {}
        }
      }
    };

    if (async && executor != null) {
      executor.execute(r);
    } else {
      r.run();
    }
  }

  @Override
  public boolean isDebugEnabled() {
    return this.debugEnabled;
  }

  @Override
  public void logInfo(String tag, String message) {
    if(debugEnabled) {
      Log.i(tag, message);
    }
    synchronized(entries) {
      scheduleFlush();
      addEntry(new LogEntry(XorStringCodec._se_v1("").intern(), tag, message));
      flushIfFull();
    }
  }

  @Override
  public void setDebugEnabled(boolean debug) {
    this.debugEnabled = debug;
  }

  @Override
  public void logWarn(String tag, String message) {
    if (debugEnabled) {
      Log.w(tag, message);
    }
    synchronized (entries) {
      scheduleFlush();
      addEntry(new LogEntry(XorStringCodec._se_v1("").intern(), tag, message));
      flushIfFull();
    }
  }

  @Override
  public void logError(String tag, String message) {
    if (debugEnabled) {
      Log.e(tag, message);
    }
    synchronized (entries) {
      scheduleFlush();
      addEntry(new LogEntry(XorStringCodec._se_v1("").intern(), tag, message));
      flushIfFull();
    }
  }

  class LogEntry
  {
    final String prefix;
    final String tag;
    final String message;

    /**
     * Built inside the entries lock, so the shared dateFormat is used by one thread at a time. The
     * timestamp and thread id are those of the logging call, not of the later flush.
     */
    public LogEntry(String level, String tag, String message) {
      String timeStamp = dateFormat.format(new Date());
      // time, process id, thread id and level
      this.prefix = timeStamp +
          XorStringCodec._se_v1("").intern() +
          processId +
          "" +
          Thread.currentThread().getId() +
          XorStringCodec._se_v1("").intern() +
          level +
          "";

      this.tag = tag;
      this.message = message;
    }
  }
}
