/*
 * Stores typed settings in SharedPreferences, driven by Setting objects that carry a file name
 * (key), an entry name (group), a default or current value, and encrypted and cached flags. find
 * opens the file once through a memoizing map, then reads the entry with a getter chosen by the
 * runtime type of the default value, or decrypts it. When the cached flag is set, it retries
 * against a legacy handle and copies any value it finds back into the Setting. put groups writes
 * into one Editor per file: on the main thread the batch goes to MainThreadQueue, elsewhere it
 * runs at once. Opening a file for the first time calls initSettings, which stores 1 in an integer
 * version setting.
 */
package cn.jiguang.cache2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.control3.Logger2;
import cn.jiguang.pushcore.PushServiceManager;
import cn.jiguang.task.Task;
import cn.jiguang.task.TaskExecutor;
import cn.jiguang.util.AppContext;
import cn.jiguang.util.CryptoUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PrefsStore {

   /**
    * Maps a preferences file name to its opened SharedPreferences, so each name is opened and
    * initialized once per process.
    */
   private static final Map<String, SharedPreferences> prefsCache = new ConcurrentHashMap();


   public static <T> T get(Context c, Setting<T> s) {
      T r = find(c, s);
      // find returns null when nothing is stored, and the Setting's value then serves as the
      // default.
      return r != null?r:s.value;
   }

   private static <T> T decodeValue(SharedPreferences prefs, String key, T v) {
      if(prefs != null && prefs.contains(key)) {
         try {
            String t = prefs.getString(key, null);
            if(t != null && t.length() > 0) {
               // Empty strings are left as they are. This matches writeValue, which stores an
               // empty string without encrypting it.
               t = CryptoUtil.decryptString(t, PushServiceManager.emptyBytes);
            }

            if(t == null) {
               return v;
            }

            // The runtime type of the default value decides how the decrypted text is parsed. A
            // parse failure is caught and yields null, and so does any other type.
            if(v instanceof Boolean) {
               return (T) Boolean.valueOf(t);
            }

            if(v instanceof String) {
               return (T) t;
            }

            if(v instanceof Integer) {
               return (T) Integer.valueOf(t);
            }

            if(v instanceof Long) {
               return (T) Long.valueOf(t);
            }

            if(v instanceof Float) {
               return (T) Float.valueOf(t);
            }
         } catch (Throwable e) {
            ;
         }
      }

      // Returning null instead of the default lets find tell "not stored" apart from a stored
      // value, and move on to its fallback.
      return null;
   }

   private static <T> T readValue(SharedPreferences prefs, String key, T v, boolean encrypted) {
      if(prefs != null && prefs.contains(key)) {
         try {
            if(encrypted) {
               return decodeValue(prefs, key, v);
            }

            // If the stored type differs from the default's type, the getter throws
            // ClassCastException. The exception is caught and the method returns null.
            if(v instanceof Boolean) {
               return (T) Boolean.valueOf(prefs.getBoolean(key, ((Boolean)v).booleanValue()));
            }

            if(v instanceof String) {
               return (T) prefs.getString(key, (String)v);
            }

            if(v instanceof Integer) {
               return (T) Integer.valueOf(prefs.getInt(key, ((Integer)v).intValue()));
            }

            if(v instanceof Long) {
               return (T) Long.valueOf(prefs.getLong(key, ((Long)v).longValue()));
            }

            if(v instanceof Float) {
               return (T) Float.valueOf(prefs.getFloat(key, ((Float)v).floatValue()));
            }
         } catch (Throwable e) {
            ;
         }
      }

      return null;
   }

   /**
    * Moves a value from src to dst only while dst has no stored value. Writing null to src
    * afterwards removes the old entry, so a repeated call finds dst set and does nothing.
    */
   private static <T> void migrate(Context c, Setting<T> dst, Setting<T> src) {
      if(find(c, dst) == null) {
         T v = find(c, src);
         if(v != null) {
            put(c, new Setting[]{dst.setValue(v)});
            put(c, new Setting[]{src.setValue(null)});
         }
      }
   }

   private static void writeAll(final Context context, boolean allowAsync, final Setting<?>... settings) {
      try {
         Task task = new Task() {
            @Override
            public void execute() {
               try {
                  // Settings that share a file name share one Editor, so each file gets a single
                  // apply for the whole batch. If the file cannot be opened, the editor stays null
                  // and writeValue ignores that setting.
                  HashMap<String, SharedPreferences.Editor> editors = new HashMap<>();
                  SharedPreferences.Editor editor = null;

                  for(Setting s : settings) {
                     editor = editors.get(s.key);
                     if(editor == null) {
                        SharedPreferences pref = PrefsStore.openCached(context, s.key);
                        if(pref != null) {
                           editor = pref.edit();
                           editors.put(s.key, editor);
                        }
                     }

                     PrefsStore.writeValue(editor, s.group, s.value, s.encrypted);
                  }

                  for(Map.Entry<String, SharedPreferences.Editor> en : editors.entrySet()) {
                     String key = en.getKey();
                     SharedPreferences.Editor e1 = en.getValue();
                     if(e1 != null) {
                        e1.apply();
                     }
                  }
               } catch (Throwable t) {
                  String msg = XorStringCodec.xorTransform("").intern() + t.getMessage();
                  Logger2.warn(XorStringCodec.xorTransform("").intern(), msg);
               }

            }
         };
         // When allowAsync is true the write is queued for MainThreadQueue; otherwise it runs on
         // the calling thread.
         if(allowAsync) {
            MainThreadQueue.post(task, false);
         } else {
            task.run();
         }
      } catch (Throwable e) {
         ;
      }

   }

   public static void put(Context context, Setting<?>... settings) {
      if(settings != null && settings.length > 0) {
         // Writes made on the main thread are queued with no delay. Writes made on other threads
         // run at once through putAsync.
         if(isMainThread()) {
            Logger2.debug(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            writeAll(context, true, settings);
         } else {
            putAsync(context, settings);
         }

      }
   }

   private static boolean isMainThread() {
      try {
         return Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId();
      } catch (Throwable t) {
         String msg = XorStringCodec.xorTransform("").intern() + t.getMessage();
         Logger2.warn(XorStringCodec.xorTransform("").intern(), msg);
         // If the check fails, the method assumes the main thread, so put queues the write rather
         // than running it inline.
         return true;
      }
   }

   public static <T> T find(Context c, Setting<T> s) {
      // The memoized file is tried first. The legacy handle is consulted only when nothing was
      // found there and the cached flag is set.
      T v = readValue(openCached(c, s.key), s.group, s.value, s.encrypted);
      if(v == null && s.cached) {
         v = readValue(openLegacy(c, s.key), s.group, s.value, s.encrypted);
      }

      if(v != null) {
         // A found value is copied into the Setting itself, so later reads of s.value return it.
         s.setValue(v);
         return v;
      } else {
         return null;
      }
   }

   private static void initSettings(Context context, String key) {
      String oldVerName = get(context, Setting.stringOption24());
      if(!TextUtils.isEmpty(oldVerName)) {
         oldVerName.startsWith(XorStringCodec.xorTransform("").intern());
      }

      int version = get(context, Setting.intOption10()).intValue();
      if(version == 0) {
         migrate(context, ((Setting.Presets.PresetFactory)null).longPresetA(), ((Setting.Presets.PresetFactory)null).longPresetB());
         migrate(context, ((Setting.Presets.PresetFactory)null).stringPresetC(), ((Setting.Presets.PresetFactory)null).stringPresetD());
      }

      // This runs each time a file is opened for the first time in the process, and always writes
      // version 1.
      put(context, new Setting[]{Setting.intOption10().setValue(Integer.valueOf(1))});
   }

   public static void putAsync(Context context, Setting<?>... settings) {
      if(settings != null && settings.length > 0) {
         writeAll(context, false, settings);
      }

   }

   private static <T> void writeValue(SharedPreferences.Editor editor, String key, T value, boolean encrypted) {
      if(editor != null) {
         // A null value removes the entry; migrate depends on this to clear its source setting.
         if(value == null) {
            editor.remove(key);
         } else {
            if(encrypted) {
               // Encrypted settings are always stored as the string form of the value, and
               // decodeValue parses them back by type. Values of types other than the five handled
               // here are skipped without any error.
               String t = value + "";
               if(t.length() > 0) {
                  t = CryptoUtil.encryptString(t, PushServiceManager.emptyBytes);
               }

               editor.putString(key, t);
               return;
            }

            if(value instanceof Boolean) {
               editor.putBoolean(key, ((Boolean)value).booleanValue());
            } else if(value instanceof String) {
               editor.putString(key, (String)value);
            } else if(value instanceof Integer) {
               editor.putInt(key, ((Integer)value).intValue());
            } else if(value instanceof Long) {
               editor.putLong(key, ((Long)value).longValue());
            } else if(value instanceof Float) {
               editor.putFloat(key, ((Float)value).floatValue());
            }
         }

      }
   }

   private static SharedPreferences openLegacy(Context context, String key) {
      if(context != null) {
         context.getSharedPreferences(key, 4);
         // Returns the handle opened with mode 0 (private).
         return context.getSharedPreferences(key, 0);
      } else {
         return null;
      }
   }

   private static SharedPreferences openCached(Context context, String key) {
      if(TextUtils.isEmpty(key)) {
         return null;
      } else {
         if(context == null) {
            context = AppContext.getContext();
         }

         Map m = prefsCache;
         SharedPreferences pref = (SharedPreferences)m.get(key);
         if(pref == null && context != null) {
            pref = context.getSharedPreferences(key, 0);
            // The handle is cached before initSettings runs. A nested lookup of the same file name
            // therefore finds it and does not start initialization again.
            m.put(key, pref);
            initSettings(context, key);
         }

         return pref;
      }
   }

   /**
    * Batches Runnables on the main looper. pending is guarded by handlerLock, and message 1
    * signals that a drain is needed.
    */
   private static class MainThreadQueue {

      private static volatile Handler handler = null;
      private static final Object handlerLock = new Object();
      private static final LinkedList<Runnable> pending = new LinkedList();
      private static boolean useDelay = true;
      private static final Object queueLock = new Object();

      public static void post(Runnable runnable, boolean allowDelay) {
         try {
            Handler h = getHandler();
            if(h != null) {
               synchronized(handlerLock) {
                  pending.add(runnable);
                  // The 100 ms delay applies only when the caller allows it and useDelay is set;
                  // put passes false, so its writes are signalled immediately.
                  if(allowDelay && useDelay) {
                     h.sendEmptyMessageDelayed(1, 100L);
                  } else {
                     h.sendEmptyMessage(1);
                  }
               }
            }
         } catch (Throwable t) {
            Logger2.warn("", XorStringCodec.xorTransform("").intern() + t.getMessage());
         }

      }

      private static Handler getHandler() {
         if(handler == null) {
            synchronized(handlerLock) {
               if(handler == null) {
                  // Double-checked creation on the volatile field means only one handler is ever
                  // bound to the main looper.
                  handler = new PrefsStore.MainThreadQueue.DrainHandler(Looper.getMainLooper());
               }
            }
         }

         return handler;
      }

      private static void drain() {
         try {
            System.currentTimeMillis();
            LinkedList runnables = null;
            synchronized(queueLock) {
               synchronized(handlerLock) {
                  LinkedList q = pending;
                  // The queue is copied and cleared under handlerLock, and any pending message 1
                  // is removed, so several posts lead to a single pass. The Runnables then run
                  // outside handlerLock, so new posts are not blocked. queueLock makes two drains
                  // run one after the other.
                  runnables = (LinkedList)q.clone();
                  pending.clear();
                  Handler h = getHandler();
                  if(h != null) {
                     h.removeMessages(1);
                  }
               }

               if(runnables.size() > 0) {
                  for(Runnable r : (LinkedList<Runnable>)runnables) {
                     r.run();
                  }
               }
            }
         } catch (Throwable t) {
            Logger2.warn(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern() + t.getMessage());
         }

      }

      private static class DrainHandler extends Handler {

         DrainHandler(Looper looper) {
            super(looper);
         }

         @Override
         public void handleMessage(Message msg) {
            if(msg.what == 1) {
               // The drain is handed to TaskExecutor instead of running in handleMessage on the
               // main looper.
               Task task = new Task() {
                  @Override
                  public void execute() {
                     PrefsStore.MainThreadQueue.drain();
                  }
               };
               TaskExecutor.submit(XorStringCodec.xorTransform("").intern(), task, false);
            }

         }
      }
   }
}
