/*
 * A mutable Serializable bean. Each field has a getter and a setter with no checks, so every field
 * keeps its Java default until it is set: 0 for the numbers, false for the two flags, null for the
 * strings, the set and the map.
 */
package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

// The answer to a tag/alias/property call as the app's receiver sees it.
public class JPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int protoType;
    private int action;
    private int errorCode;
    private long sequence;
    private String alias;
    private Set<String> tags;
    private Map<String, Object> pros;
    private String checkTag;
    private boolean tagCheckStateResult;
    private boolean tagCheckOperator;
    private String mobileNumber;

    public int getProtoType() {
        return protoType;
    }

    public void setProtoType(int protoType) {
        this.protoType = protoType;
    }

    public int getAction() {
        return action;
    }

    public void setAction(int action) {
        this.action = action;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public long getSequence() {
        return sequence;
    }

    public void setSequence(long sequence) {
        this.sequence = sequence;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    /**
     * Returns the stored set itself, not a copy, so changes the caller makes show in this message.
     */
    public Set<String> getTags() {
        return tags;
    }

    /**
     * Stores the caller's set as given, so later changes to that set change this message too.
     */
    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    /**
     * Returns the stored map itself, so edits by the caller reach this message.
     */
    public Map<String, Object> getPros() {
        return pros;
    }

    public void setPros(Map<String, Object> pros) {
        this.pros = pros;
    }

    public String getCheckTag() {
        return checkTag;
    }

    public void setCheckTag(String checkTag) {
        this.checkTag = checkTag;
    }

    /**
     * The two flag getters differ in prefix (get and is), which matters to any code that finds
     * properties by name.
     */
    public boolean getTagCheckStateResult() {
        return tagCheckStateResult;
    }

    public void setTagCheckStateResult(boolean tagCheckStateResult) {
        this.tagCheckStateResult = tagCheckStateResult;
    }

    public boolean isTagCheckOperator() {
        return tagCheckOperator;
    }

    public void setTagCheckOperator(boolean tagCheckOperator) {
        this.tagCheckOperator = tagCheckOperator;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    @Override
    public String toString() {
        // Leaves out action, mobileNumber and both tag-check flags, so a logged message does not
        // show them.
        return "JPushMessage{sequence=" + sequence + ", errorCode=" + errorCode + ", alias=" + alias + ", tags=" + tags
                + ", pros=" + pros + ", checkTag=" + checkTag + ", protoType=" + protoType + "}";
    }
}
