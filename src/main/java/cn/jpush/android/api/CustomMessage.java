/*
 * A plain Serializable holder with public fields. Nothing here fills or checks them, so any field
 * may be null.
 */
package cn.jpush.android.api;

import java.io.Serializable;

// A custom (pass-through) message as the app's receiver sees it.
public class CustomMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    public String messageId;
    public String appId;
    public String senderId;
    public String message;
    public String contentType;
    public String title;
    public String extra;
    public byte platform;

    @Override
    public String toString() {
        // Leaves out appId and senderId, so a logged message does not show them.
        return "CustomMessage{messageId=" + messageId + ", title=" + title + ", message=" + message
                + ", contentType=" + contentType + ", extra=" + extra + ", platform=" + platform + "}";
    }
}
