/*
 * Fans update events out to registered listeners. The notify methods map update, cancel and error
 * to codes 1, 0 and 2 and pass them with the intent to one shared broadcaster. The broadcaster
 * keeps a single listener list guarded by its own monitor, so adding, removing and dispatching
 * from different threads happen one at a time. Dispatch runs on the caller's thread and calls
 * listeners in registration order.
 */
package com.huawei.updatesdk.event;

import apkmanager.stringen.v1.XorStringCodec;
import com.huawei.updatesdk.intent.SafeIntent2;
import com.huawei.updatesdk.log.UpdateLog;

import java.util.ArrayList;
import java.util.List;

public final class EventDispatcher {
   private static EventDispatcher instance = new EventDispatcher();
   
   /**
    * Shared by every caller, so listeners registered here receive events from all three notify
    * methods.
    */
   private static Broadcaster broadcaster = new Broadcaster() {
      private final List<EventListener> listeners = new ArrayList<EventListener>();
      
       @Override
       public void dispatch(int event, SafeIntent2 safeIntent) {
           // The lock is held while each listener runs, so a slow listener delays other threads
           // that register, remove or dispatch.
           synchronized (listeners) {
            for (EventListener el : listeners) {
               el.onEvent(event, safeIntent);
            }
         }
      }
      
       @Override
       public void addListener(EventListener eventlistener) {
           synchronized (listeners) {
          if (eventlistener == null) {
            return;
          } else if (!listeners.contains(eventlistener)) {
         	  try {
                listeners.add(eventlistener);
         	  } catch (UnsupportedOperationException e) {
         		  UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
         	  } catch (ClassCastException e) {
                  UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
              } catch (IllegalArgumentException e) {
                  UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
              }
          }
         }
      }
      
       @Override
       public void removeListener(EventListener eventlistener) {
           // Removing a listener that was never added leaves the list unchanged.
           synchronized (listeners) {
        	   try {
        		   listeners.remove(eventlistener);
        	   } catch (UnsupportedOperationException e) {
        		   UpdateLog.logError(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
        	   }
          }
      }
   };

   public static Broadcaster getBroadcaster() {
      return broadcaster;
   }

   public static EventDispatcher getInstance() {
      return instance;
   }
   
   private EventDispatcher(){
       
   }
   
    public void notifyUpdate(SafeIntent2 safeintent) {
     broadcaster.dispatch(1, safeintent);
   }
   
    public void notifyCancel(SafeIntent2 safeintent) {
     broadcaster.dispatch(0, safeintent);
   }
   
    public void notifyError(SafeIntent2 safeintent) {
       broadcaster.dispatch(2, safeintent);
   }
}
