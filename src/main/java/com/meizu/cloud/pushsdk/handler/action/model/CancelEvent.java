/*
 * Holds a command to cancel a notification. The constructor reads the notification id and push
 * timestamp from the command's JSON and wraps them, with the task, sequence and device ids passed
 * in, into a Payload of Statistics. Every field is set in the constructor; notificationId is the
 * only one that is not final because it is assigned inside the try.
 */
package com.meizu.cloud.pushsdk.handler.action.model;

import android.text.TextUtils;

import apkmanager.stringen.v1.XorStringCodec;

import org.json.JSONObject;

// A command to cancel a shown notification: the notification's id, read from the command's JSON, and
// the ids its report carries.
public class CancelEvent {
    private final String packageName;
    private int notificationId;
    private final Payload payload;

    public CancelEvent(String message, String packageName, String taskId, String seqId, String deviceId) {
        this.packageName = packageName;
        String pushTimestamp = null;
        // A null or empty message skips parsing, leaving the id 0 and the timestamp null; a
        // malformed one ends the same way through the catch.
        if (!TextUtils.isEmpty(message)) {
            try {
                JSONObject object = new JSONObject(message);
                // optInt returns 0 when the key is absent or not a number, so an unreadable id is
                // also 0.
                notificationId = object.optInt(XorStringCodec._se_v1("").intern());
                pushTimestamp = object.optString(XorStringCodec._se_v1("").intern(), null);
            } catch (Exception ignore) {
            }
        }
        // Built outside the try, so a Payload exists even when the message could not be parsed.
        this.payload = new Payload(new Statistics(taskId, seqId, deviceId, pushTimestamp));
    }

    public String getPackageName() {
        return packageName;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public Payload getPayload() {
        return payload;
    }

    public static class Payload {
        private final Statistics statistics;

        Payload(Statistics statistics) {
            this.statistics = statistics;
        }

        public Statistics getStatistics() {
            return statistics;
        }
    }

    public static class Statistics {
        private final String taskId;
        private final String seqId;
        private final String deviceId;
        private final String pushTimestamp;

        Statistics(String taskId, String seqId, String deviceId, String pushTimestamp) {
            this.taskId = taskId;
            this.seqId = seqId;
            this.deviceId = deviceId;
            this.pushTimestamp = pushTimestamp;
        }

        public String getTaskId() {
            return taskId;
        }

        public String getSeqId() {
            return seqId;
        }

        public String getDeviceId() {
            return deviceId;
        }

        public String getPushTimestamp() {
            return pushTimestamp;
        }
    }
}
