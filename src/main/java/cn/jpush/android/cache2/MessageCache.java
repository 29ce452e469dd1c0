/*
 * Keeps two in-memory lists of push messages that are also saved to files: one for messages whose
 * maxLines is 40 and one for all others, each stored as a JSON array under its own cache key. push
 * sends a message to its list, evicts the oldest entries when the list is full, re-sorts by
 * codeGroup then lastUpdate, and rewrites that list's file. init must run first, because it sets
 * the Context every file call uses and reloads both lists from disk. Messages whose expireTime is
 * not after now are dropped on load, save, lookup and poll, and each drop is reported through
 * StatHelper. pollMessage picks a message to show from the secondary list by codeGroup and
 * inAppShowTarget, and otherwise falls back to the head of the primary list.
 */
package cn.jpush.android.cache2;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.helper.StatHelper;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.receiver.FileUtils;

import java.io.Closeable;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public class MessageCache {
  /**
   * Capacity shared by both lists. push overwrites it from each incoming message, so loading and
   * trimming use the value set by the latest push.
   */
  private static int maxSize = 10;

  /**
   * Static, so every caller sees the same two lists whichever instance it goes through.
   */
  private static List<PushMessage> primaryQueue = new LinkedList<>();
  private static List<PushMessage> secondaryQueue = new LinkedList<>();
  private Context context;
  /**
   * Set by loadFromFile when any stored entry has expired, which makes the file get rewritten
   * without that entry.
   */
  private AtomicBoolean expiredFlag = new AtomicBoolean(false);
  /**
   * Holds codeGroup values added by excludeType. pollMessage skips codeGroup 4 and 3 messages
   * whose group is listed here.
   */
  private List<Integer> excludedTypes = new ArrayList<>();

  private MessageCache() {}

  public static MessageCache getInstance() {
    return SingletonHolder.instance;
  }

  /**
   * Picks the stat to send. An eviction reports 2007. An expired message with maxLines 40 reports
   * 1603 through sendStat. Any other expired message reports 2002.
   */
  private void reportEvent(PushMessage message, boolean trimmed) {
    if (trimmed) {
      StatHelper.sendStatWithType(context, message.msgId, 2007, 4);
    } else if (40 == message.maxLines) {
      StatHelper.sendStat(message.msgId, 1603, context);
      return;
    } else {
      StatHelper.sendStatWithType(context, message.msgId, 2002, 4);
    }
  }

  /**
   * A message already present by msgId is ignored. Otherwise it makes room, appends, re-sorts and
   * writes the whole list, so after each insert the file matches the list order.
   */
  private void insertMessage(List<PushMessage> queue, PushMessage message, String cacheKey) {
    if (containsMessage(message, queue)) {
      Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + message.msgId);
      return;
    }
    trimQueue(queue);
    queue.add(message);
    sortByPriority(queue);
    saveToFile(cacheKey, queue);
  }

  /**
   * init passes true so that calling init again does not append the file's entries onto ones
   * already in memory.
   */
  private void reloadQueue(List<PushMessage> queue, String cacheKey, boolean shouldClear) {
    if (shouldClear) {
      queue.clear();
    }
    loadFromFile(cacheKey, queue);
    sortByPriority(queue);
  }

  /**
   * An empty list never contains anything, but a null message counts as contained in any non-empty
   * list.
   */
  private boolean containsMessage(PushMessage message, List<PushMessage> queue) {
    if (queue.size() <= 0) {
      return false;
    }
    if (message == null) {
      return true;
    }
    for (PushMessage item : queue) {
      if (item.msgId.equals(message.msgId)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads the array from its last element backwards and stops once the list reaches maxSize. With
   * maxSize 10 and 15 stored live entries, indices 14 down to 5 are kept, so the list starts
   * reversed until reloadQueue sorts it.
   */
  private void loadFromFile(String cacheKey, List<PushMessage> queue) {
    String tag = XorStringCodec._se_v1("").intern();
    Closeable closer = null;
    try {
      File cacheFile = FileUtils.getFileInDir(context, cacheKey);
      if (cacheFile != null && cacheFile.exists()) {
        String content = FileUtils.readStringFile(cacheFile);
        if (!TextUtils.isEmpty(content)) {
          JSONArray jsonArray = new JSONArray(content);
          // Reset before the scan so an expiry found by an earlier load does not force a rewrite
          // now.
          expiredFlag.set(false);
          for (int i = jsonArray.length() - 1; i >= 0; i--) {
            PushMessage message = PushMessage.fromJson(jsonArray.get(i).toString());
            if (message != null) {
              long expireTime = message.expireTime;
              if (expireTime <= System.currentTimeMillis()) {
                Logger.dd(tag, XorStringCodec._se_v1("").intern() + expireTime);
                expiredFlag.set(true);
                reportEvent(message, false);
              } else {
                queue.add(message);
                if (queue.size() == maxSize) {
                  Logger.d(tag, XorStringCodec._se_v1("").intern() + maxSize
                      + XorStringCodec._se_v1("").intern() + (jsonArray.length() - maxSize));
                  break;
                }
              }
            }
          }
        }
      }
    } catch (Throwable e) {
      Logger.w(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
      // A read or parse failure deletes the file, so a corrupt cache starts empty instead of
      // failing on every load.
      deleteFile(cacheKey);
    } finally {
      // This is in finally so expired entries are purged from disk even when the loop broke early
      // at maxSize.
      if (expiredFlag.get()) {
        saveQueue(cacheKey, queue);
      }
      AdUtil.closeQuietly(closer);
    }
    Logger.i(tag, XorStringCodec._se_v1("").intern() + queue.size());
  }

  /**
   * Called before an add. It removes entries until size is maxSize - 1, leaving exactly one free
   * slot. If maxSize drops from 10 to 5 while the list holds 9, the 5 oldest go and 4 remain, then
   * the insert makes 5. Each evicted message's directory, named by msgId, is deleted and reported
   * as an eviction.
   */
  private void trimQueue(List<PushMessage> queue) {
    if (queue.size() < maxSize) {
      return;
    }
    sortByTime(queue);
    // drop the oldest messages until there is room for a new one
    while (queue.size() >= maxSize) {
      PushMessage removed = queue.get(0);
      queue.remove(0);
      FileUtils.deleteDir(context, removed.msgId);
      reportEvent(removed, true);
    }
    // Restores the priority order that sortByTime replaced.
    sortByPriority(queue);
  }

  private static boolean isPrimaryType(int type) {
    return 40 == type;
  }

  private static List<PushMessage> queueFor(int type) {
    return isPrimaryType(type) ? primaryQueue : secondaryQueue;
  }

  /**
   * An empty list deletes the file instead of writing an empty array.
   */
  private void saveToFile(String cacheKey, List<PushMessage> queue) {
    String entryLog = XorStringCodec._se_v1("").intern();
    String tag = XorStringCodec._se_v1("").intern();
    Logger.v(tag, entryLog);
    if (queue == null || queue.size() < 0) {
      Logger.w(tag, XorStringCodec._se_v1("").intern());
      return;
    }
    if (queue.size() == 0) {
      deleteFile(cacheKey);
      return;
    }
    try {
      File cacheFile = FileUtils.getFileInDir(context, cacheKey);
      if (cacheFile == null) {
        Logger.w(tag, XorStringCodec._se_v1("").intern());
        return;
      }
      List<Object> jsonList = new ArrayList<>();
      // The index runs backwards so that removing the current expired entry does not shift entries
      // not yet visited. add(0, …) keeps the JSON order the same as the list order, and the break
      // keeps only the last maxSize live entries of the list.
      for (int i = queue.size() - 1; i >= 0; i--) {
        PushMessage message = queue.get(i);
        if (message != null) {
          if (message.expireTime <= System.currentTimeMillis()) {
            queue.remove(message);
            Logger.dd(tag, XorStringCodec._se_v1("").intern() + message.msgId);
            reportEvent(message, false);
          } else {
            jsonList.add(0, message.toJsonString());
            if (jsonList.size() == maxSize) {
              Logger.d(tag, XorStringCodec._se_v1("").intern() + maxSize
                  + XorStringCodec._se_v1("").intern() + (queue.size() - maxSize));
              break;
            }
          }
        }
      }
      JSONArray saveArray = new JSONArray(jsonList);
      FileUtils.writeString(cacheFile.getAbsolutePath(), saveArray.toString());
    } catch (Throwable e) {
      Logger.ww(tag, XorStringCodec._se_v1("").intern() + e.getMessage());
    }
  }

  /**
   * Ascending lastUpdate puts the oldest message at index 0, which trimQueue removes first.
   */
  private void sortByTime(List<PushMessage> queue) {
    if (queue == null || queue.size() <= 1)
      return;
    // oldest lastUpdate first
    Collections.sort(queue, new Comparator() {
      public int compareByLastUpdate(PushMessage a, PushMessage b) {
        return ((a.lastUpdate - b.lastUpdate > 0) ? 1 : -1);
      }

      public int compare(Object left, Object right) {
        return compareByLastUpdate((PushMessage) left, (PushMessage) right);
      }
    });
  }

  /**
   * Uses the same test as queueFor, so each list always goes with its own file.
   */
  private static String queueKey(int type) {
    return isPrimaryType(type) ? XorStringCodec._se_v1("").intern() : XorStringCodec._se_v1("").intern();
  }

  /**
   * The parameter is a cache key, not a message type. A missing file is left as is.
   */
  private void deleteFile(String type) {
    File file = FileUtils.getFileInDir(context, type);
    if (file == null) {
      Logger.w(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
      return;
    }
    if (file.exists()) {
      file.delete();
    }
  }

  /**
   * Higher codeGroup sorts first. Within a group, higher lastUpdate sorts first. With a at
   * codeGroup 4 and b at codeGroup 2, compare is 2, so -1 returns and a comes first. With equal
   * groups, a.lastUpdate 100 and b.lastUpdate 200, 100 - 200 <= 0 returns 1, so b comes first.
   */
  private void sortByPriority(List<PushMessage> queue) {
    if (queue != null && queue.size() > 1)
      // higher codeGroup first, then newer lastUpdate first
      Collections.sort(queue, new Comparator() {
        public int compareByGroupThenUpdate(PushMessage a, PushMessage b) {
          int compare = a.codeGroup - b.codeGroup;
          return compare != 0 ? compare > 0 ? -1 : 1 : (a.lastUpdate - b.lastUpdate <= 0 ? 1 : -1);
        }

        public int compare(Object obj1, Object obj2) {
          return compareByGroupThenUpdate((PushMessage) obj1, (PushMessage) obj2);
        }
      });
  }

  /**
   * Checks the primary list, then the secondary list, and returns the first msgId match or null.
   * It does not check expiry.
   */
  public PushMessage findMessage(String messageId) {
    Logger.d(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + messageId);
    for (PushMessage element : primaryQueue) {
      if (element.msgId.equals(messageId)) {
        return element;
      }
    }
    for (PushMessage element : secondaryQueue) {
      if (element.msgId.equals(messageId)) {
        return element;
      }
    }
    return null;
  }

  /**
   * Scans only the primary list and matches the category against each message's height field.
   * Expired entries are gathered and removed after the loop, because removing inside the for-each
   * would throw ConcurrentModificationException. removeMessages also rewrites the primary file.
   */
  public List<PushMessage> getMessagesByType(int messageCategory) {
    synchronized (MessageCache.primaryQueue) {
      List<PushMessage> filteredMessages = new ArrayList<>();
      List<PushMessage> expiredMessages = new ArrayList<>();
      for (PushMessage message : primaryQueue) {
        if (message == null) {
          continue;
        }
        if (message.expireTime <= System.currentTimeMillis()) {
          Logger.dd(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern() + message.expireTime);
          reportEvent(message, false);
          expiredMessages.add(message);
        } else if (message.height == messageCategory) {
          filteredMessages.add(message);
        }
      }
      removeMessages(expiredMessages);
      return filteredMessages;
    }
  }

  /**
   * Must run before any other call, since every file lookup goes through this context.
   */
  public void init(Context context) {
    this.context = context;
    reloadQueue(primaryQueue, XorStringCodec._se_v1("").intern(), true);
    reloadQueue(secondaryQueue, XorStringCodec._se_v1("").intern(), true);
  }

  public void push(PushMessage message) {
    if (message == null) {
      return;
    }
    int type = message.maxLines;
    // A message with msgIntAy of 3 sets the capacity of both lists to 3, so the next trim of
    // either list cuts it to 2 before inserting.
    MessageCache.maxSize = message.msgIntAy > 0 ? message.msgIntAy : 10;
    List<PushMessage> queue = queueFor(type);
    String cacheKey = queueKey(type);
    insertMessage(queue, message, cacheKey);
  }

  public void saveQueue(String cacheKey, List<PushMessage> queue) {
    saveToFile(cacheKey, queue);
  }

  /**
   * Always removes from the primary list and saves it under the primary key.
   */
  public void removeMessages(List<PushMessage> messages) {
    for (PushMessage message : messages) {
      primaryQueue.remove(message);
    }
    saveQueue(XorStringCodec._se_v1("").intern(), primaryQueue);
  }

  public synchronized int size() {
    return primaryQueue.size() + secondaryQueue.size();
  }

  /**
   * The secondary list is in priority order, so groups 4 and 3 are seen before group 2. A message
   * with a target matches when activityName contains that target. A non-matching group 4 or 3
   * message is skipped and the search continues, and messages of any other group are passed over.
   * The chosen message is returned without being removed.
   */
  public PushMessage pollMessage(String activityName) {
    String tag = XorStringCodec._se_v1("").intern();
    PushMessage result = null;
    try {
      for (PushMessage message : secondaryQueue) {
        if (4 == message.codeGroup) {
          if (excludedTypes.contains(message.codeGroup)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            continue;
          } else if (TextUtils.isEmpty(message.inAppShowTarget)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            result = message;
            break;
          } else if (!TextUtils.isEmpty(activityName) && activityName.contains(message.inAppShowTarget)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + activityName);
            result = message;
            break;
          }
        } else if (2 == message.codeGroup) {
          if (TextUtils.isEmpty(message.inAppShowTarget)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            result = message;
            break;
          } else if (!TextUtils.isEmpty(activityName) && activityName.contains(message.inAppShowTarget)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + activityName);
            result = message;
            break;
          } else {
            // a non-matching message of this type ends the search
            break;
          }
        } else if (3 == message.codeGroup) {
          if (excludedTypes.contains(message.codeGroup)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            continue;
          } else if (TextUtils.isEmpty(message.inAppShowTarget)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern());
            result = message;
            break;
          } else if (!TextUtils.isEmpty(activityName) && activityName.contains(message.inAppShowTarget)) {
            Logger.d(tag, XorStringCodec._se_v1("").intern() + activityName);
            result = message;
            break;
          }
        }
      }
      // If nothing in the secondary list matched, it takes the highest-priority primary message
      // whatever the activity.
      if (result == null && primaryQueue.size() > 0) {
        Logger.d(tag, XorStringCodec._se_v1("").intern() + activityName);
        result = primaryQueue.get(0);
      }
    } catch (Throwable e) {
      Logger.d(tag, XorStringCodec._se_v1("").intern() + e);
    }
    if (result != null) {
      long expireTime = result.expireTime;
      if (expireTime <= System.currentTimeMillis()) {
        Logger.dd(tag, XorStringCodec._se_v1("").intern() + expireTime);
        reportEvent(result, false);
        removeMessage(result.msgId);
        // The expired result was removed from its list, so each recursive call sees one entry
        // fewer. The recursion ends once the result is live or nothing remains.
        return pollMessage(activityName);
      }
    }
    return result;
  }

  /**
   * Duplicates are kept. A null message throws inside the try, and the exception is swallowed.
   */
  public void excludeType(PushMessage message) {
    try {
      if (excludedTypes == null) {
        excludedTypes = new ArrayList<Integer>();
      }
      excludedTypes.add(message.codeGroup);
    } catch (Throwable t) {
    }
  }

  public void clearExcluded() {
    excludedTypes.clear();
  }

  /**
   * Searches the primary list first and breaks right after removing, so the iterator is not
   * advanced after the change. It returns false with no file write when no list holds the id.
   */
  public boolean removeMessage(String messageId) {
    String logText = XorStringCodec._se_v1("").intern() + messageId;
    String tag = XorStringCodec._se_v1("").intern();
    Logger.d(tag, logText);
    String key = null;
    List<PushMessage> targetQueue = null;
    for (PushMessage message : primaryQueue) {
      if (message.msgId.equals(messageId)) {
        primaryQueue.remove(message);
        Logger.d(tag, XorStringCodec._se_v1("").intern() + messageId);
        key = XorStringCodec._se_v1("").intern();
        targetQueue = primaryQueue;
        break;
      }
    }
    if (targetQueue == null) {
      for (PushMessage message : secondaryQueue) {
        if (message.msgId.equals(messageId)) {
          secondaryQueue.remove(message);
          Logger.d(tag, XorStringCodec._se_v1("").intern() + messageId);
          key = XorStringCodec._se_v1("").intern();
          targetQueue = secondaryQueue;
          break;
        }
      }
    }
    if (key == null || targetQueue == null) {
      return false;
    }
    saveQueue(key, targetQueue);
    return true;
  }

  /**
   * The instance is created the first time getInstance runs. JVM class initialisation builds it
   * exactly once, even with concurrent callers.
   */
  private static final class SingletonHolder {
    private static final MessageCache instance = new MessageCache();
  }
}
