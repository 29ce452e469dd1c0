/*
 * Coordinates in-app message actions on the main thread. Callers post a PushMessage as JSON in a
 * Bundle, with a numeric code, through sendDelayedMessage; ActionHandler later rebuilds the
 * message and routes the code to InAppMessageManager or to a service start. A lazily created
 * singleton holds the handler, the message currently being dispatched and a pending id.
 * setPendingId sets the id that dispatchCurrent polls from MessageCache, and finishCurrent works
 * on the message dispatchCurrent last polled. Cached messages are delivered through
 * MessageHandler, and click targets are opened as activities with a fallback intent.
 */
package cn.jpush.android.action2;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.inappmessage.InAppMessageManager;
import cn.jpush.android.location.LocationPushMessage;
import cn.jpush.android.location2.GeoCache;
import cn.jpush.android.cache2.MessageCache;
import cn.jpush.android.popup.ConfigCache;
import cn.jpush.android.data.MessageHandler;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.local.JPushConstants;
import cn.jpush.android.notify.NotificationUtils;
import cn.jpush.android.receiver.ActionUtil;
import cn.jpush.android.receiver.FileUtils;

import java.util.List;

public class ActionManager2 {
  /**
   * Volatile so that the double-checked locking in getInstance publishes a fully constructed
   * object to other threads.
   */
  private static volatile ActionManager2 instance;
  /**
   * Created lazily under the instance lock in getHandler and bound to the main looper, so every
   * posted code is handled on the UI thread.
   */
  private ActionHandler handler;
  /**
   * Set by dispatchCurrent from the cache and read by finishCurrent; it stays null until a poll
   * succeeds.
   */
  private PushMessage currentMessage;
  /**
   * The id passed to MessageCache.pollMessage; setPendingId replaces it, and several methods log
   * it.
   */
  private String pendingId;

  public static ActionManager2 getInstance() {
        // The unlocked check skips the lock once an instance exists, and the check inside the lock
        // stops two racing threads from each building one.
        if (instance == null) {
            synchronized (ActionManager2.class) {
                if (instance == null) {
                    instance = new ActionManager2();
                }
            }
        }
        return instance;
    }
  
  private Handler getHandler() {
        String tag = XorStringCodec._se_v1("").intern();
        // Locking on this makes concurrent first callers share a single handler.
        synchronized (this) {
            if (handler == null) {
                try {
                    handler = new ActionHandler(Looper.getMainLooper());
                } catch (Throwable e) {
                    Logger.w(XorStringCodec._se_v1("").intern(), tag + e.getMessage());
                    try {
                        handler = new ActionHandler(Looper.getMainLooper());
                    } catch (Throwable t) {
          
                    }
                }
            }
            return handler;
        }
    }
  
  static class ActionHandler extends Handler {
        public ActionHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            String tag = XorStringCodec._se_v1("").intern();
            String defaultTag = XorStringCodec._se_v1("").intern();
            super.handleMessage(msg);
            try {
                Logger.d(tag, defaultTag + msg.what);
                // The message is rebuilt from the JSON string the sender stored; an absent or
                // empty string leaves pushMessage null, and it is passed on to the routed call as
                // is.
                Bundle b = msg.getData();
                PushMessage pushMessage = null;
                if (b != null) {
                    String dataStr = b.getString(XorStringCodec._se_v1("").intern());
                    if (!TextUtils.isEmpty(dataStr)) {
                        pushMessage = PushMessage.fromJson(dataStr);
                    }
                }
                // The application context is read from a static field when the message is handled;
                // it is not carried in the message.
                Context context = JPushConstants.mApplicationContext;
                // Codes 1001 to 1005 and 1007 each go to one InAppMessageManager call, and 1003
                // ignores the message. Code 1006 starts the service only when it is enabled and no
                // in-app message is showing. Other codes are dropped.
                switch (msg.what) {
                    case 1001: 
                        InAppMessageManager.getInstance().showInApp(context, pushMessage);
                        break;
                    case 1002: 
                        InAppMessageManager.getInstance().handleMessage(context, pushMessage);
                        break;
                    case 1003: 
                        InAppMessageManager.getInstance().dismiss(context);
                        break;
                    case 1004: 
                        InAppMessageManager.getInstance().onDismissed(context, pushMessage);
                        break;
                    case 1005: 
                        InAppMessageManager.getInstance().onMessageExpired(context, pushMessage);
                        break;
                    case 1006: 
                        if (ActionUtil.isServiceEnabled(context)) {
                          if (!InAppMessageManager.getInstance().isShowing()) {
                            Logger.d(tag, XorStringCodec._se_v1("").intern());
                             // Passes a null Bundle, which startService replaces with an empty
                             // one.
                             ActionManager2.getInstance().startService(context, null, XorStringCodec._se_v1("").intern());
                          } else {
                            Logger.d(tag, XorStringCodec._se_v1("").intern());
                            
                          }  
                        } else {
                             Logger.d(tag, XorStringCodec._se_v1("").intern());
                        }
                        break;
                    case 1007: 
                        InAppMessageManager.getInstance().onCurrentClosed(context, pushMessage);
                        break;
                    default: 
                        break;
                }
            } catch (Throwable e) {
                // Any failure in parsing or routing is logged and swallowed, so no exception
                // leaves handleMessage on the main looper.
                Logger.w(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
            }
        }
    }
  
  /**
   * Removes every queued message with this code, logging and removing only when one is pending.
   * sendDelayedMessage uses it so that a new 1002 replaces any earlier one.
   */
  public void cancelMessage(int what) {
    if (getHandler().hasMessages(what))  {
      String log = XorStringCodec._se_v1("").intern() + what;
      Logger.d(XorStringCodec._se_v1("").intern(), log);
        getHandler().removeMessages(what);
    }
  }
  
  /**
   * Delivers every cached type-104 message as a notification, then removes that batch from the
   * cache. Nothing happens unless the notification state equals 1, so in that case the messages
   * stay cached for a later call.
   */
  private void dispatchStoredMessages(Context context) {
        List<PushMessage> list = MessageCache.getInstance().getMessagesByType(104);
        if (list != null && !list.isEmpty() && 1 == NotificationUtils.getNotificationEnabledState(context)) {
          String tag = XorStringCodec._se_v1("").intern();
          String defaultTag = XorStringCodec._se_v1("").intern();
            Logger.d(defaultTag, tag);
            for (PushMessage message: list) {
              String log = XorStringCodec._se_v1("").intern() + message.msgId;
                Logger.d(defaultTag, log);
                showNotification(context, message);
            }
            // The batch is removed after the loop, so the list is not changed while it is
            // iterated.
            MessageCache.getInstance().removeMessages(list);
        }
    }
  
  /**
   * Returns early on an empty cache. Otherwise it first flushes the stored notification messages,
   * then polls the message for pendingId, keeps it as currentMessage and hands it to a
   * DelayedDispatch job.
   */
  public void dispatchCurrent(Context context) {
    int size = MessageCache.getInstance().size();
    String tag = XorStringCodec._se_v1("").intern();
        if (size <= 0) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            return;
        }
        dispatchStoredMessages(context);
        String log = XorStringCodec._se_v1("").intern() + pendingId;
        Logger.d(tag, log);
        currentMessage = MessageCache.getInstance().pollMessage(pendingId);
        if (currentMessage != null) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            // Runs through the major executor, using the log tag as the action name.
            JCoreHelper.majorExecutor(context, tag, new InAppMessageManager.DelayedDispatch(context, currentMessage));
        } else {
            String log1 = XorStringCodec._se_v1("").intern();
            Logger.d(tag, log1);
        }
    }
  
  /**
   * Does nothing without a context; a null Bundle becomes an empty one, so the service call always
   * gets extras.
   */
  public void startService(Context context, Bundle b, String what) {
        if (context == null) {
            return;
        }
        if (b == null) {
            b = new Bundle();
        }
        JCoreHelper.runActionWithService(context, XorStringCodec._se_v1("").intern(), what, b);
    }
  
  public void showNotification(Context context, PushMessage msg) {
        if (context != null && msg != null) {
          String tag = XorStringCodec._se_v1("").intern();
          String defaultTag = XorStringCodec._se_v1("").intern();
            Logger.d(tag, defaultTag);
            MessageHandler.deliver(context, msg);
        }
    }
  
  /**
   * Thin alias for sendDelayedMessage.
   */
  public void scheduleAction(Context context, PushMessage msg, int what) {
    sendDelayedMessage(context, msg, what);
  }
  
  /**
   * A null message is only reported, with the action name and code 2004, and goes no further. A
   * non-null one is reported with code 2005 when maxLines is not 40. It is then pushed into the
   * cache before it is dispatched to the receiver, so the cache already holds it at dispatch.
   */
  public void processMessage(Context context, PushMessage msg, String actionName) {
      String log = XorStringCodec._se_v1("").intern() + pendingId;
      String defaultTag = XorStringCodec._se_v1("").intern();
        Logger.d(defaultTag, log);
        if (msg == null) {
          Logger.d(defaultTag, "");
            StatHelper.reportStatus(context, actionName, 2004L, 4);
            return;
        }
        
    if (40 != msg.maxLines) {
        StatHelper.reportStatus(context, msg.msgId, 2005L, 4);
       }
       
        MessageCache.getInstance().push(msg);
        getInstance().dispatchToReceiver(context, msg, XorStringCodec._se_v1("").intern());
    }
  
  /**
   * Forwards the action name as the id argument of handleMessagesByIds.
   */
  public void runAction(Context context, String actionName) {
    InAppMessageManager.getInstance().handleMessagesByIds(context, actionName);
  }
  /**
   * Works on currentMessage as left by dispatchCurrent, so it must follow a successful poll. On
   * success the message's directory is deleted and its type is excluded in the cache. In both
   * cases the cache entry for msgId is removed.
   */
  public void finishCurrent(Context context, boolean success) {
         if (success) {
             FileUtils.deleteDir(context, currentMessage.msgId);
             MessageCache.getInstance().excludeType(currentMessage);
         }
         
         MessageCache.getInstance().removeMessage(currentMessage.msgId);
     }
  
  /**
   * Serializes the message into a Bundle and posts it to the main-thread handler after a computed
   * delay; arg1 carries the same delay cast to int. Errors are logged, never thrown.
   */
  public void sendDelayedMessage(Context mContext, PushMessage pushMessage, int what) {
    String prefix = XorStringCodec._se_v1("").intern();
        String tag = XorStringCodec._se_v1("").intern();
        try {
            // A new 1002 or a 1003 first drops any queued 1002, so at most one 1002 waits in the
            // handler at a time.
            if (what == 1003 || what == 1002) {
                cancelMessage(1002);
            }
            // Only message 1002 gets a computed delay; the base value depends on the code group
            long delay = 0;
            long baseDelay;
            // Group 1 takes msgTimeoutAR as the base and computes with the flag true. Group 4 uses
            // the remaining interval time only while InAppMessageManager has a pending message,
            // else 0. Any other group uses the remaining interval when a message is pending, else
            // delayTime.
            if (pushMessage != null && 1 == pushMessage.codeGroup) {
              baseDelay = (pushMessage == null ? 0 : pushMessage.msgTimeoutAR);
          if (what == 1002) {
                
              delay = ConfigCache.computeDelay(mContext, baseDelay, true);
            }
            } else if (pushMessage != null && 4 == pushMessage.codeGroup) {
                baseDelay = (pushMessage == null || !InAppMessageManager.getInstance().hasPending()
                        ? 0 : ConfigCache.getRemainingTime(mContext, pushMessage.intervalTime));
                if (what == 1002) {
                  delay = ConfigCache.computeDelay(mContext, baseDelay, false);
                }
            } else {
              baseDelay = (pushMessage == null ? 0
                      : InAppMessageManager.getInstance().hasPending()
                      ? ConfigCache.getRemainingTime(mContext, pushMessage.intervalTime)
                      : pushMessage.delayTime);
                if (what == 1002) {
                  delay = ConfigCache.computeDelay(mContext, baseDelay, false);
              }
            }
            // 1005 overrides whatever was computed: a 1005 for a group-4 message still waits
            // exactly 1000 ms. Codes other than 1002 and 1005 are posted with no delay.
            if (what == 1005) {
                delay = 1000L;
            }
            Bundle b = new Bundle();
            // A null message is stored as an empty string, which handleMessage treats as no
            // message.
            b.putString(XorStringCodec._se_v1("").intern(), pushMessage != null ? pushMessage.toJsonString() : "");
            Message m = new Message();
            m.what = what;
            // Narrowing cast: a delay above Integer.MAX_VALUE ms wraps in arg1, while the post
            // itself uses the full long.
            m.arg1 = (int) delay;
            m.setData(b);
            getHandler().sendMessageDelayed(m, delay);
            Logger.dd(tag, prefix + delay + "" + what);
        } catch (Throwable e) {
            Logger.w(tag, "" + e.getMessage());
        }
    }
  
  public void dispatchToReceiver(Context context, PushMessage message, String actionName) {
        NotificationUtils.dispatchAction(context, actionName, message, (Intent) null);
    }
  
  public void setPendingId(Context context, String id) {
    String log = XorStringCodec._se_v1("").intern() + pendingId + XorStringCodec._se_v1("").intern() + id;
    Logger.d(XorStringCodec._se_v1("").intern(), log);
        pendingId = id;
         MessageCache.getInstance().clearExcluded();
    }

  // Opens a click target (a URI or intent URI) of an in-app message; the fallback intent when it cannot be opened.
  public boolean handleAction(Context context, int flags, String data, Intent fallback, Bundle extras) {
        if (context == null) {
            return false;
        }
        try {
            if (!TextUtils.isEmpty(data)) {
                // A parse failure or a failed startActivity drops into the catch and then to the
                // fallback; an empty data string goes straight to the fallback.
                Intent intent = ActionUtil.parseIntentUri(data, 0);
                if (extras != null) {
                    intent.putExtras(extras);
                }
                if (flags > 0) {
                    intent.addFlags(flags);
                }
                // NEW_TASK is added on top of the caller's flags because the context passed in may
                // not be an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return true;
            }
        } catch (Throwable e) {
            Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
        }
        if (fallback != null) {
            try {
                fallback.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(fallback);
                return true;
            } catch (Throwable e) {
                Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + e.getMessage());
            }
        }
        // False when there is neither data nor a fallback, or when both launches failed.
        return false;
    }

  // A location message: its fence is kept by the geofence store, whose listener watches for it.
  public void dispatchAction(LocationPushMessage message) {
        // A null message is ignored.
        if (message != null) {
            GeoCache.getInstance().add(message);
        }
    }
}
