package cn.jpush.android.data;

import java.io.Serializable;

// A message handed on whole (for a bundle or intent extra).
public class MessageWrapper implements Serializable {
    private static final long serialVersionUID = 1L;

    public final PushMessage message;

    public MessageWrapper(PushMessage message) {
        this.message = message;
    }
}
