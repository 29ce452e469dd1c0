/*
 * Hands the binder from a bound service to another thread through a one-slot blocking queue, so a
 * thread that binds the service can block on the queue until the connection arrives.
 */
package cn.jiguang.commons.config;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import apkmanager.stringen.v1.XorStringCodec;

import java.util.concurrent.LinkedBlockingQueue;

public final class BinderQueueConnection2 implements ServiceConnection {
   /**
    * Capacity one: a second connection before the first binder is taken makes put block the
    * calling thread.
    */
   public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<IBinder>(1);

   @Override
   public final void onServiceConnected(ComponentName name, IBinder binder) {
      try {
         // An interrupt while waiting to put is caught, and the failure is logged with its
         // message.
         this.binderQueue.put(binder);
      } catch (Throwable e) {
         String message = (new StringBuilder())
               .append(XorStringCodec.xorTransform("").intern())
               .append(e.getMessage())
               .toString();
         Logger3.logWarnQuiet(XorStringCodec.xorTransform("").intern(), message);
      }

   }

   @Override
   public final void onServiceDisconnected(ComponentName name) {
   }
}
