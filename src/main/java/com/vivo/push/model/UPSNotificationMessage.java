/*
 * A plain, mutable holder for one notification message, handed to the host app's callback and
 * extended by InsideNotificationItem, which adds the picture flag. Every setter stores its value
 * as given, with no checks, so a null is kept as null.
 */
package com.vivo.push.model;

import java.util.HashMap;
import java.util.Map;

/** A notification as the host app's callback sees it. */
public class UPSNotificationMessage {
    /**
     * The message id; NotifyAdapterUtil posts the notification under this id cast to int, which
     * keeps only the low 32 bits.
     */
    private long msgId;
    private int targetType;
    private String tragetContent;
    private String title;
    private String content;
    private String iconUrl;
    private String coverUrl;
    private String purePicUrl;
    private int skipType;
    private String skipContent;
    /**
     * Starts as an empty map, so a fresh message returns no null here until setParams is called
     * with null.
     */
    private Map<String, String> params = new HashMap<>();

    public long getMsgId() {
        return this.msgId;
    }

    public void setMsgId(long j) {
        this.msgId = j;
    }

    public int getTargetType() {
        return this.targetType;
    }

    public void setTargetType(int i) {
        this.targetType = i;
    }

    public String getTragetContent() {
        return this.tragetContent;
    }

    public void setTragetContent(String str) {
        this.tragetContent = str;
    }

    public String getTitle() {
        return this.title;
    }

    public void setTitle(String str) {
        this.title = str;
    }

    public String getContent() {
        return this.content;
    }

    public void setContent(String str) {
        this.content = str;
    }

    public String getIconUrl() {
        return this.iconUrl;
    }

    public void setIconUrl(String str) {
        this.iconUrl = str;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public void setCoverUrl(String str) {
        this.coverUrl = str;
    }

    public String getPurePicUrl() {
        return this.purePicUrl;
    }

    public void setPurePicUrl(String str) {
        this.purePicUrl = str;
    }

    public int getSkipType() {
        return this.skipType;
    }

    public void setSkipType(int i) {
        this.skipType = i;
    }

    public String getSkipContent() {
        return this.skipContent;
    }

    public void setSkipContent(String str) {
        this.skipContent = str;
    }

    /**
     * Returns the live map held in the field, so a caller's changes are seen by this message and
     * by any other message that shares the same map.
     */
    public Map<String, String> getParams() {
        return this.params;
    }

    public void setParams(Map<String, String> map) {
        this.params = map;
    }
}
