/*
 * The host app fills the fields through setters, and toJSON gives the stored string. equals and
 * hashCode depend only on notificationId. Two notifications with the same id therefore count as
 * one in a set or map, even when their other fields differ.
 */
package cn.jpush.android.data;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

// A notification the host app schedules itself: shown at broadcastTime, stored until then.
public class JPushLocalNotification implements Serializable {
    private static final long serialVersionUID = 1L;

    private long notificationId;
    private long broadcastTime;
    private long builderId;
    private String title;
    private String content;
    private String extras;

    public long getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(long notificationId) {
        this.notificationId = notificationId;
    }

    public long getBroadcastTime() {
        return broadcastTime;
    }

    public void setBroadcastTime(long broadcastTime) {
        this.broadcastTime = broadcastTime;
    }

    public long getBuilderId() {
        return builderId;
    }

    public void setBuilderId(long builderId) {
        this.builderId = builderId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }

    // The stored form: the message as it is shown when due.
    public String toJSON() {
        JSONObject json = new JSONObject();
        try {
            // The id is written as a string, while the builder id and broadcast time stay numbers.
            json.put("msg_id", String.valueOf(notificationId));
            json.put("n_builder_id", builderId);
            // A null title, content or extras becomes an empty string, so each of these keys is
            // always present.
            json.put("n_title", title == null ? "" : title);
            json.put("n_content", content == null ? "" : content);
            json.put("n_extras", extras == null ? "" : extras);
            json.put("broadcast_time", broadcastTime);
        } catch (JSONException ignored) {
        }
        // If a put threw, the later keys would be missing, and the partial object would still be
        // returned.
        return json.toString();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof JPushLocalNotification && ((JPushLocalNotification) o).notificationId == notificationId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit id into 32 bits by XOR of its two halves. Id 0x100000001 gives
        // 0x100000000, whose low 32 bits, and so the hash, are 0.
        return (int) (notificationId ^ (notificationId >>> 32));
    }
}
