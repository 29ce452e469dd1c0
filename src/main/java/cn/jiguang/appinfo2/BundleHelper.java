/*
 * Queues content-provider or binder calls per tag, stamps bundles with sequence values, and spots
 * bundles already seen. Callers add an action with enqueue, which rejects extras lacking a
 * required key and stores the action in a bounded per-tag queue. dispatchToProvider or
 * dispatchToShare later drain that tag in FIFO order; a failed action goes back to the head and
 * draining stops. SequenceGenerator writes two long values into a bundle, and DuplicateFilter keys
 * repeats on the pair returned by getTimestamp and getSequence, remembering up to 1000 keys.
 */
package cn.jiguang.appinfo2;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jiguang.android.IDataShare;
import cn.jiguang.control3.Logger2;
import cn.jiguang.util.BundleUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicLong;

public class BundleHelper {
   /**
    * Returns -1 for a null bundle or an absent key; isDuplicate treats -1 as meaning no value.
    */
   public static long getTimestamp(Bundle extras) {
     if (extras == null)
       return -1L; 
     return extras.getLong(XorStringCodec._se_v1("").intern(), -1L);
   }
   /**
    * Uses the same -1 convention as getTimestamp, so a missing sequence also makes isDuplicate
    * skip the bundle.
    */
   public static long getSequence(Bundle extras) {
     if (extras == null)
       return -1L; 
     return extras.getLong(XorStringCodec._se_v1("").intern(), -1L);
   }
   public static class ActionDispatcher {
     /**
      * volatile lets the unlocked first check in getInstance see a fully built instance.
      */
     private static volatile ActionDispatcher instance;
     
     /**
      * One queue per tag, created lazily by getQueue and replaced wholesale by restoreQueue.
      */
     private final ConcurrentHashMap<String, LinkedBlockingQueue<PendingAction>> queues = new ConcurrentHashMap<>();
     
     private ActionDispatcher() {}
     
     public static ActionDispatcher getInstance() {
       if (instance == null) {
         synchronized (ActionDispatcher.class) {
           if (instance == null)
             instance = new ActionDispatcher(); 
         } 
       }
       return instance;
     }
     
     /**
      * The second lookup under the map's lock makes two threads asking for a new tag share one
      * queue. The capacity of 1000 makes offer in enqueue return false once 1000 actions are
      * pending.
      */
     private LinkedBlockingQueue<PendingAction> getQueue(String tag) {
       LinkedBlockingQueue<PendingAction> queue = this.queues.get(tag);
       if (queue == null)
         synchronized (this.queues) {
           queue = this.queues.get(tag);
           if (queue == null) {
             queue = new LinkedBlockingQueue<>(1000);
             this.queues.put(tag, queue);
           } 
         }  
       return queue;
     }
     
     // Puts the failed action back at the head of the queue for this tag
     private void restoreQueue(PendingAction action, String tag) {
       try {
         LinkedBlockingQueue<PendingAction> oldQueue = getQueue(tag);
         if (oldQueue != null) {
           // A fresh queue is built because LinkedBlockingQueue only adds at the tail. The failed
           // action goes first and the remaining items follow in their old order, so the next
           // drain retries it before anything else.
           LinkedBlockingQueue<PendingAction> newQueue = new LinkedBlockingQueue<>(1000);
           newQueue.offer(action);
           PendingAction item;
           while ((item = oldQueue.poll()) != null)
             newQueue.offer(item); 
           this.queues.put(tag, newQueue);
         } 
       } catch (Exception e) {
         Logger2.error(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
       } 
     }
     
     /**
      * Uses get rather than getQueue, so polling an unknown tag creates no queue and returns null,
      * which ends the drain loops.
      */
     private PendingAction pollAction(String tag) {
       try {
         LinkedBlockingQueue<PendingAction> queue = this.queues.get(tag);
         if (queue == null)
           return null; 
         return queue.poll();
       } catch (Exception e) {
         Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
         return null;
       } 
     }
     /**
      * Calls ContentResolver.call once per queued action and returns only the last call's result.
      * The result is null for null inputs, an empty queue, or any failure. A failing action is
      * restored and rethrown to the outer catch, which logs it and returns null, leaving later
      * actions queued.
      */
     public synchronized Bundle dispatchToProvider(Context context, Uri uri, String tag) {
       Bundle result = null;
       if (context == null || tag == null) {
         Logger2.warn("", "");
         return null;
       } 
       try {
         PendingAction action = pollAction(tag);
         while (action != null) {
           try {
             Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + getTimestamp(action.getExtras()) + XorStringCodec._se_v1("").intern() + uri + XorStringCodec._se_v1("").intern() + action.getMethod() + XorStringCodec._se_v1("").intern() + action.getArg());
             result = context.getContentResolver().call(uri, action.getMethod(), action.getArg(), action.getExtras());
             // The next action is polled only after a successful call, so a failing action is
             // still held in action for restoreQueue.
             action = pollAction(tag);
           } catch (Exception e) {
             Logger2.warn("", XorStringCodec._se_v1("").intern() + e.getMessage());
             restoreQueue(action, tag);
             throw e;
           } 
         } 
         return result;
       } catch (Exception e) {
         Logger2.error("", XorStringCodec._se_v1("").intern() + e.getMessage());
         return null;
       } 
     }
     
     /**
      * Drains the queue the same way through IDataShare.onAction. Only a RemoteException triggers
      * the restore, and it then propagates to the caller instead of being swallowed.
      */
     public synchronized void dispatchToShare(IDataShare dataShare, String tag) throws RemoteException {
       if (dataShare == null || tag == null) {
         Logger2.warn("", "");
         return;
       } 
       PendingAction action = pollAction(tag);
       while (action != null) {
         try {
           Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + getTimestamp(action.getExtras()) + XorStringCodec._se_v1("").intern() + action.getMethod() + XorStringCodec._se_v1("").intern() + action.getArg());
           dataShare.onAction(action.getMethod(), action.getArg(), action.getExtras());
           action = pollAction(tag);
         } catch (RemoteException e) {
           Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
           restoreQueue(action, tag);
           throw e;
         } 
       } 
     }
     public boolean enqueue(Context context, String method, String arg, Bundle extras, String tag) {
       synchronized (this) {
         try {
           Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + method + XorStringCodec._se_v1("").intern() + arg + XorStringCodec._se_v1("").intern() + tag);
           // Checked first, so a bundle without the required key is never queued and the caller
           // sees false, just as for a full queue.
           if (!hasRequiredKey(extras, tag))
             return false; 
           PendingAction action = new PendingAction(context, method, arg, BundleUtils.copyBundle(extras), tag);
           LinkedBlockingQueue<PendingAction> queue = getQueue(tag);
           // offer does not block; with 1000 actions already pending it returns false and the size
           // is logged.
           boolean added = queue.offer(action);
           if (!added)
             Logger2.warn("", XorStringCodec._se_v1("").intern() + queue.size()); 
           return added;
         } catch (Exception e) {
           Logger2.warn("", XorStringCodec._se_v1("").intern() + e.getMessage());
           return false;
         } 
       }
     }
     
     /**
      * Returns false for a null bundle or tag, or when the key is absent. Only the key's presence
      * is tested, not its value.
      */
     public boolean hasRequiredKey(Bundle extras, String tag) {
       if (extras == null || tag == null)
         return false; 
       if (!extras.containsKey(XorStringCodec._se_v1("").intern())) {
         Logger2.warn(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
         return false;
       } 
       return true;
     }
     
     /**
      * Holds the arguments for one ContentResolver.call or onAction. Its fields are set only by
      * the constructor.
      */
     public static class PendingAction {
       private Context context;
       private String method;
       private String arg;
       private Bundle extras;
       private String tag;
       
       public PendingAction(Context context, String method, String arg, Bundle extras, String tag) {
         this.context = context;
         this.method = method;
         this.arg = arg;
         this.extras = extras;
         this.tag = tag;
       }
       
       public String getMethod() {
         return this.method;
       }
       
       public String getArg() {
         return this.arg;
       }
       
       public Bundle getExtras() {
         return this.extras;
       } }
   }
   
   public static class SequenceGenerator {
     private static volatile SequenceGenerator instance;
     /**
      * An in-memory counter that starts at 0 in each process, so the first nextSequence returns 1.
      */
     private final AtomicLong counter = new AtomicLong(0L);
     /**
      * Loaded once at construction and written into every bundle by attachSequence.
      */
     private long sessionId;
     
     /**
      * The context matters only on the first call. A null context at that point throws
      * IllegalArgumentException, and later calls ignore the argument.
      */
     public static SequenceGenerator getInstance(Context context) {
       if (instance == null)
         synchronized (SequenceGenerator.class) {
           if (instance == null)
             instance = new SequenceGenerator(context); 
         }  
       return instance;
     }
     
     private SequenceGenerator(Context context) {
       if (context == null)
         throw new IllegalArgumentException(XorStringCodec._se_v1("").intern()); 
       this.sessionId = loadPersistentCounter(context);
     }
     /**
      * Increments the stored counter and writes it back with commit, which is synchronous, before
      * construction finishes. Each new instance therefore gets a new value. For example, a stored
      * 5 returns and stores 6, while a stored 2147483647 gives 2147483648, which exceeds the bound
      * and becomes 0.
      */
     private long loadPersistentCounter(Context context) {
       SharedPreferences prefs = context.getSharedPreferences(XorStringCodec._se_v1("").intern(), 0);
       String key = XorStringCodec._se_v1("").intern();
       long current = prefs.getLong(key, 0L);
       long next = current + 1L;
       if (next > 2147483647L) {
         next = 0L;
       }
       prefs.edit().putLong(key, next).commit();
       return next;
     }
     public synchronized long nextSequence() {
       long sequence = this.counter.incrementAndGet();
       // Near Long.MAX_VALUE the counter resets to 100 and the increment then yields 101. Being
       // synchronized keeps the check and reset together with respect to other callers of this
       // method.
       if (sequence >= 9223372036854774807L) {
         this.counter.set(100L); 
         sequence = this.counter.incrementAndGet();
       }
       return sequence;
     }
     
     /**
      * Creates a new bundle only when given null; otherwise it writes into and returns the
      * caller's own bundle.
      */
     public Bundle attachSequence(Bundle extras) {
       if (extras == null)
         extras = new Bundle(); 
       extras.putLong(XorStringCodec._se_v1("").intern(), nextSequence());
       extras.putLong(XorStringCodec._se_v1("").intern(), this.sessionId);
       return extras;
     }
   }
   
   public static class DuplicateFilter {
     private static volatile DuplicateFilter instance;
     /**
      * FIFO of recent keys, capped at 1000 by evicting the oldest key.
      */
     private final ConcurrentLinkedQueue<String> recentKeys = new ConcurrentLinkedQueue<>();
     
     public static DuplicateFilter getInstance() {
       if (instance == null)
         synchronized (DuplicateFilter.class) {
           if (instance == null)
             instance = new DuplicateFilter(); 
         }  
       return instance;
     }
     private DuplicateFilter() {}
     
     public boolean isDuplicate(Bundle extras) {
       if (extras == null)
         return false; 
       long timestamp = BundleHelper.getTimestamp(extras);
       long seq = BundleHelper.getSequence(extras);
       if (timestamp == -1L || seq == -1L)
         return false; 
       // Combines the sequence and the timestamp with a separator, so only a bundle matching on
       // both values counts as a repeat.
       String key = seq + XorStringCodec._se_v1("").intern() + timestamp;
       if (this.recentKeys.contains(key)) {
         Logger2.debug(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + timestamp + XorStringCodec._se_v1("").intern() + seq + XorStringCodec._se_v1("").intern());
         return true;
       } 
       synchronized (this) {
         // Under the lock, a full list of 1000 first drops its oldest key, so the size never
         // exceeds 1000. Only keys first seen here are recorded.
         if (this.recentKeys.size() >= 1000)
           this.recentKeys.poll(); 
         this.recentKeys.offer(key);
         return false;
       } 
     }
   }
}
