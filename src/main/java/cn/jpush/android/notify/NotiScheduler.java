/*
 * Keeps a time-ordered list of notification tasks, each either showing a push message or
 * cancelling a notification, and runs those that are due. schedule reloads the stored list, merges
 * the new item in by time, passes every item through dispatchItem, and keeps only those still in
 * the future as the new list. Items marked in-memory-only are not written to shared preferences
 * but parked in a field list that load merges back on the next call. After saving, one alarm is
 * set for the earliest remaining item.
 */
package cn.jpush.android.notify;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jpush.android.receiver.AdTimeUtil;
import cn.jpush.android.cache.Key;
import cn.jpush.android.cache.Sp;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.service.SchedulerReceiver;

import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotiScheduler {
    
    /**
     * volatile so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile NotiScheduler instance;

    public static NotiScheduler  getInstance() {
        if (instance == null) {
            synchronized (NotiScheduler.class) {
                if (instance == null) {
                    instance = new NotiScheduler();
                }
            }
        }
        return instance;
    }

    private NotiScheduler() {
    }

    /**
     * Replaced wholesale by load and by schedule; save sorts it by ascending time.
     */
    private LinkedList<ScheduleItem> scheduleList;
    private LinkedList<ScheduleItem> pendingList; // 无法存入sp的待schedule列表

    /**
     * Ascending by time; comparing rather than subtracting avoids overflow when a long difference
     * would be narrowed to an int.
     */
    private final Comparator<ScheduleItem> timeComparator = new Comparator<ScheduleItem>() {
        @Override
        public int compare(ScheduleItem lhs, ScheduleItem rhs) {
            return lhs.time < rhs.time ? -1 : (lhs.time == rhs.time ? 0 : 1);
        }
    };
    
    /**
     * Decides one item's fate at time now: future items are deferred into pendingList, due cancel
     * items cancel by requestCode, and due message items are shown unless recorded as cancelled.
     */
    private static void dispatchItem(Context context, LinkedList<ScheduleItem> pendingList,
                              long now, ScheduleItem item) {
        final String TAG = Hd0037a65._se_v1("").intern();
        final String LOG_MSG_2 = Hd0037a65._se_v1("").intern();
        final String LOG_MSG_3 = Hd0037a65._se_v1("").intern();
        final String LOG_MSG_4 = Hd0037a65._se_v1("").intern();
        final String LOG_MSG_5 = Hd0037a65._se_v1("").intern();
        final String LOG_MSG_7 = Hd0037a65._se_v1("").intern();

        if(item == null) {
            return;
        }

        PushMessage message = item.message;
        // Items whose message carries this particular group key are dropped, neither dispatched
        // nor kept for later.
        if(message != null && TextUtils.equals(item.message.groupKey, Hd0037a65._se_v1("").intern())) {
            Logger.d(TAG, LOG_MSG_7);
            return;
        }
        if(item.time > now) {
            pendingList.add(item);
        }else if(!item.isMessage){ // cancel
            Logger.d(TAG, LOG_MSG_2 + item);
            NotificationUtils.cancelNotification(context, item.requestCode);
        }else if(item.message == null
                || NotiCache.checkCancelled(context, item.message.msgId, item.message.groupKey, item.message.maxLimit)){
            Logger.d(TAG, LOG_MSG_3 + item + LOG_MSG_5);
        }else {
            // The parsed value is treated as an expiry time; zero or less means there is none.
            final long extra = AdTimeUtil.parseTimeMillis(item.message.extraSource);
            final int id = NotificationUtils.notificationIdOf(item.message);
            if (extra <= 0) {
                // no extra info, simple notification, just show it.
                Logger.d(TAG, LOG_MSG_4 + item);
                NotificationUtils.DispatchTask.dispatch(context, item.message);
            } else if (extra <= now) {
                // already expired, cancel it
                Logger.d(TAG, LOG_MSG_2 + item);
                NotificationUtils.cancelNotification(context, id);
            } else {
                // show now and schedule its cancellation
                Logger.d(TAG, LOG_MSG_4 + item);
                NotificationUtils.DispatchTask.dispatch(context, item.message);
                pendingList.add(new ScheduleItem(extra, id));
            }
        }
    }

    private void setAlarm(Context cxt, ScheduleItem item) {
        final String TAG = Hd0037a65._se_v1("").intern();
        final String LOG_MSG_9 = Hd0037a65._se_v1("").intern();
        final String LOG_MSG_6 = Hd0037a65._se_v1("").intern();
        try {
            Logger.d(TAG, LOG_MSG_6 + item);
            Intent intent = new Intent(cxt, SchedulerReceiver.class);
            intent.setAction(Hd0037a65._se_v1("").intern());
            // A fixed request code and intent make every call target the same PendingIntent, so a
            // new alarm replaces any earlier one instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(cxt, 1000, intent,
                    PendingIntent.FLAG_IMMUTABLE);
            AlarmManager m = (AlarmManager) cxt.getSystemService(Hd0037a65._se_v1("").intern());
            if (m != null) {
                final long windowLengthMillis = 300;
                // RTC_WAKEUP uses wall-clock time, matching System.currentTimeMillis, and wakes
                // the device; delivery may fall anywhere in the 300 ms window after item.time.
                m.setWindow(AlarmManager.RTC_WAKEUP, item.time, windowLengthMillis, pi);
                Logger.d(TAG, LOG_MSG_9 + AdTimeUtil.getDateFormat(Hd0037a65._se_v1("").intern()).format(new Date(item.time)));
            } 
        } catch (Throwable e) {
            Logger.ww(TAG, Hd0037a65._se_v1("").intern() + e);
        }
    }

    public void load(Context context) {
        // Always starts again from the stored list; the pending field survives across loads and is
        // created only once.
        scheduleList = new LinkedList<ScheduleItem>();
        if(pendingList == null){
            pendingList = new LinkedList<ScheduleItem>();
        }

        String s = Sp.get(context, Key.NotiSchedule());
        if(!TextUtils.isEmpty(s)) {
            try {
                JSONArray array = new JSONArray(s);
                for(int i = 0; i < array.length(); ++i) {
                    scheduleList.add(new ScheduleItem(array.getJSONObject(i)));
                }
            } catch (Throwable e) {
            }
        }
        // Items parked by the last save are merged back and the list re-sorted, since they were
        // not part of the stored order.
        if(pendingList.size() > 0){
            scheduleList.addAll(pendingList);
            pendingList.clear();
            Collections.sort(scheduleList, timeComparator);
        }
    }

    /**
     * synchronized serialises whole reload, dispatch and save runs on the singleton.
     */
    public synchronized void schedule(Context context, ScheduleItem item) {
        load(context);
        // This local list shadows the field: it collects every item still in the future, plus
        // cancel items created during dispatch, and becomes the new scheduleList.
        LinkedList<ScheduleItem> pendingList = new LinkedList<ScheduleItem>();
        final long now = System.currentTimeMillis();
        boolean unhandled = item != null;
        for (ScheduleItem oldItem : scheduleList) {
            // The new item is dispatched just before the first stored item with a strictly later
            // time; with stored times 100, 200, 300 and a new item at 200, it runs after the
            // stored 200 and before 300.
            if (unhandled && oldItem.time > item.time) {
                dispatchItem(context, pendingList, now, item);
                unhandled = false;
            }
            dispatchItem(context, pendingList, now, oldItem);
        }
        // No stored item was later, or the list was empty, so the new item goes last.
        if (unhandled) {
            dispatchItem(context, pendingList, now, item);
        }

        scheduleList = pendingList;

        // save to SP
        save(context);

        // set alarm
        if (!pendingList.isEmpty()) {
            // save sorted this same list in place, so getFirst is the earliest pending time even
            // when cancel items were appended out of order.
            setAlarm(context, pendingList.getFirst());
        }
    }

    public void save(Context context) {
        if (scheduleList != null) {
            JSONArray array = new JSONArray();
            for (ScheduleItem item : scheduleList) {
                // In-memory items are parked in the pending field instead of the JSON array, so
                // the next load re-adds them; they also stay in scheduleList.
                if(item.inMemoryOnly) {
                    pendingList.add(item);
                }else{
                    array.put(item.toJson());
                }
            }
            // The array is built before the in-place sort, so the stored order is the list's order
            // at this point, while the sort serves callers that read scheduleList afterwards.
            String s = array.toString();
            Collections.sort(scheduleList, timeComparator);
            Sp.set(context, Key.NotiSchedule().set(s));
        }
    }

    /**
     * One scheduled task: a message to show at time, or, when isMessage is false, a cancellation
     * of the notification with requestCode.
     */
    public static class ScheduleItem {
        private long time;
        private boolean isMessage;
        private PushMessage message;
        private int requestCode;
        private boolean inMemoryOnly;

        public ScheduleItem(long time, int requestCode) {
            this.time = time;
            isMessage = false;
            this.requestCode = requestCode;
        }

        public ScheduleItem(long time, PushMessage message, boolean inMemoryOnly) {
            this.time = time;
            isMessage = true;
            this.message = message;
            this.inMemoryOnly = inMemoryOnly;
        }

        /**
         * If time is missing or invalid, the remaining fields are skipped and the item stays a
         * cancel of request code 0 at time 0, which schedule treats as already due.
         */
        public ScheduleItem(JSONObject object) {
            final String KEY_SCHEDULE_TIME = Hd0037a65._se_v1("").intern();
            final String KEY_SCHEDULE_IS_MESSAGE = Hd0037a65._se_v1("").intern();
            final String KEY_SCHEDULE_MESSAGE = Hd0037a65._se_v1("").intern();
            final String KEY_SCHEDULE_REQUEST_CODE = Hd0037a65._se_v1("").intern();

            try {
                time = object.getLong(KEY_SCHEDULE_TIME);
                isMessage = object.optBoolean(KEY_SCHEDULE_IS_MESSAGE);
                String msgString = object.optString(KEY_SCHEDULE_MESSAGE);
                if (!TextUtils.isEmpty(msgString)) {
                    message = PushMessage.fromJson(msgString);
                }
                requestCode = object.optInt(KEY_SCHEDULE_REQUEST_CODE);
            } catch (Throwable e) {
                // ignore
            }
        }

        public JSONObject toJson() {
            final String KEY_SCHEDULE_TIME = Hd0037a65._se_v1("").intern();
            final String KEY_SCHEDULE_IS_MESSAGE = Hd0037a65._se_v1("").intern();
            final String KEY_SCHEDULE_MESSAGE = Hd0037a65._se_v1("").intern();
            final String KEY_SCHEDULE_REQUEST_CODE = Hd0037a65._se_v1("").intern();
            try {
                JSONObject object = new JSONObject();
                object.put(KEY_SCHEDULE_TIME, time);
                object.put(KEY_SCHEDULE_IS_MESSAGE, isMessage);
                // Only the field for the item's kind is written, and inMemoryOnly is never stored,
                // so a restored item always counts as persistent.
                if (isMessage) {
                    object.put(KEY_SCHEDULE_MESSAGE, message != null ? message.toJsonString() : null);
                } else {
                    object.put(KEY_SCHEDULE_REQUEST_CODE, requestCode);
                }
                return object;
            } catch (Throwable e) {
                // Returns null on any JSON failure.
                return null;
            }
        }

        @Override
        public String toString() {
            final String LOG_MSG_10 = Hd0037a65._se_v1("").intern();
            final String LOG_MSG_11 = Hd0037a65._se_v1("").intern();
            final String LOG_MSG_12 = Hd0037a65._se_v1("").intern();
            final String LOG_MSG_13 = Hd0037a65._se_v1("").intern();
            final String LOG_MSG_14 = Hd0037a65._se_v1("").intern();

            return LOG_MSG_10 + time + LOG_MSG_11 + isMessage + LOG_MSG_12 + message
                    + LOG_MSG_13 + requestCode + LOG_MSG_14 + inMemoryOnly + '}';
        }
    }
}
