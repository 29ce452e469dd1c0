/*
 * Holds the request side of one pending call. createTime is fixed when the object is built, and
 * isTimeOut measures from it.
 */
package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

// One pending tag/alias/property call: what was asked, its sequence, and the app's callback.
public class CallBackParams implements Serializable {
    private static final long serialVersionUID = 1L;

    public String alias;
    public Set<String> tags;
    public Map<String, Object> pros;
    // 0 the old callback form, 1 tags, 2 alias, 3 properties, 4 mobile number
    public int protoType;
    public int action;
    public long sequence;
    /**
     * Transient, so a serialized copy carries the request data but loses the callback.
     */
    public transient TagAliasCallback tagAliasCallBack;
    public final long createTime = System.currentTimeMillis();

    public CallBackParams() {
    }

    public CallBackParams(long sequence, String alias, Set<String> tags, int action, int protoType) {
        this.sequence = sequence;
        this.alias = alias;
        this.tags = tags;
        this.action = action;
        this.protoType = protoType;
    }

    /**
     * True only once more than timeout milliseconds have passed since construction; at exactly
     * timeout it is still false.
     */
    public boolean isTimeOut(long timeout) {
        return System.currentTimeMillis() - createTime > timeout;
    }

    @Override
    public String toString() {
        return "CallBackParams{sequence=" + sequence + ", alias=" + alias + ", tags=" + tags + ", pros=" + pros
                + ", protoType=" + protoType + ", action=" + action + "}";
    }
}
