/*
 * Fetches one string value on a short-lived worker thread and caches it in static state for the
 * process. fetchValue posts message 11 to a ResultHandler on a fresh HandlerThread and waits on
 * the shared lock for up to two seconds. Whatever then sits in pendingValue becomes cachedValue,
 * and the worker is stopped after each attempt. A flag read once, on the first getInstance, gates
 * the whole feature.
 */
package cn.jiguang.commons.config;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.SystemClock;

import apkmanager.stringen.v1.XorStringCodec;

public class SharedInfoManager {
   private static SharedInfoManager instance;
   static ContentQueryHelper helper;
   private static String tagName = null;
   private static String tagValue = null;
   private static Context appContext;
   private static String cachedValue = null;
   private static boolean enabled = false;
   private static Handler workerHandler;
   private static HandlerThread workerThread;
   static Object lock = new Object();
   static String pendingValue = null;

   private SharedInfoManager() {
   }

   /**
    * Creation uses double-checked locking, so the context and helper from the first call are kept
    * and later contexts are ignored.
    */
   public static SharedInfoManager getInstance(Context context) {
      if (instance == null) {
         synchronized (SharedInfoManager.class){
            if (instance == null) {
               instance = new SharedInfoManager();
               appContext = context;
               helper = new ContentQueryHelper(context);
               // enabled is true only when the reflected lookup equals the expected decoded
               // string, and a null lookup result keeps it false.
               enabled = XorStringCodec.xorTransform("").intern().equals(SsidUtils.reflectInvoke(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern()));
            }
         }
      }

      return instance;
   }

   /**
    * quitSafely lets queued messages finish before the looper stops. The fields are cleared even
    * if quitting throws, so the next fetch builds a new thread.
    */
   private static void stopWorker() {
      if (workerThread != null && workerThread.isAlive()) {
         try {
            workerThread.quitSafely();
         } catch (Throwable e) {
            String message = (new StringBuilder()).append(XorStringCodec.xorTransform("").intern()).append(e.getMessage()).toString();
            Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message);
         }
      }

      workerThread = null;
      workerHandler = null;
   }

   /**
    * The method is synchronized on the instance, so only one fetch waits at a time. When disabled
    * it returns null, and once a value is cached, later calls return it with no thread work.
    */
   public final synchronized String fetchValue() {
      if (!enabled) {
         return null;
      } else if (cachedValue != null) {
         return cachedValue;
      } else {
         // After each attempt the finally clears the worker, so every uncached call starts a new
         // thread.
         if (workerThread == null || !workerThread.isAlive()) {
            workerThread = new HandlerThread(XorStringCodec.xorTransform("").intern());
            workerThread.start();
            workerHandler = new ResultHandler(workerThread.getLooper());
         }

         try {
            synchronized (lock) {
               // The request is sent while holding lock, so a handler that synchronizes on lock to
               // notify cannot do so until wait releases it.
               Message message = workerHandler.obtainMessage();
               message.what = 11;
               Bundle data = new Bundle();
               data.putInt(XorStringCodec.xorTransform("").intern(), 0);
               message.setData(data);
               workerHandler.sendMessage(message);
               long startTime = SystemClock.uptimeMillis();

               // waits up to two seconds for the worker's reply
               try {
                  // wait can return early on notify or spuriously, and the elapsed-time check
                  // below decides what happens next.
                  lock.wait(2000L);
               } catch (InterruptedException e) {
                  Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(),
                        (new StringBuilder())
                           .append(XorStringCodec.xorTransform("").intern())
                           .append(e.getMessage())
                           .toString());
               }

               // If the reply comes at 300 ms, 300 < 2000, so pendingValue becomes the cache even
               // if it is null, and a null lets a later call retry. At 2000 ms or more the timeout
               // is logged and cachedValue stays unchanged.
               if (SystemClock.uptimeMillis() - startTime < 2000L) {
                  cachedValue = pendingValue;
                  pendingValue = null;
               } else {
                  Logger3.logDebug(XorStringCodec.xorTransform("").intern(),
                     XorStringCodec.xorTransform("").intern());
               }
            }
         } finally {
            // This runs even if sending or waiting throws, so the worker is told to quit after
            // every attempt.
            stopWorker();
         }

         // A null result here means a timeout or no answer, and the next call tries again.
         return cachedValue;
      }
   }
}
