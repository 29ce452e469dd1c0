/*
 * Wraps the extras bundle of a delivered intent and reads its data, intent URI, notification id,
 * title and body under the keys HmsMessageService declares.
 */
package com.huawei.hms.push;

import android.os.Bundle;

// A message the mobile services app delivered, with its notification part.
public class RemoteMessage {
    private final Bundle data;

    public RemoteMessage(Bundle data) {
        // A null bundle is replaced with an empty one, so the getters return null, or 0 for the
        // id, instead of throwing.
        this.data = data == null ? new Bundle() : data;
    }

    public String getData() {
        return data.getString(HmsMessageService.KEY_DATA);
    }

    public Notification getNotification() {
        return new Notification(data);
    }

    public static class Notification {
        private final Bundle data;

        public Notification(Bundle data) {
            this.data = data == null ? new Bundle() : data;
        }

        public String getIntentUri() {
            return data.getString(HmsMessageService.KEY_INTENT_URI);
        }

        public int getNotifyId() {
            // Bundle.getInt returns 0 when the id is absent or stored under another type.
            return data.getInt(HmsMessageService.KEY_NOTIFY_ID);
        }

        public String getTitle() {
            return data.getString(HmsMessageService.KEY_TITLE);
        }

        public String getBody() {
            return data.getString(HmsMessageService.KEY_BODY);
        }
    }
}
