package com.igexin.push.core;

/** Codes shared by the push core: message states, actions and the feedback message. */
public final class PushUtils {
    public static final int STATUS_PENDING = 0;
    public static final int activeStatus = 1;
    public static final int popupReadyStatus = 2;
    public static final int ACTION_CLICKED = 3;
    public static final int FEEDBACK_WHAT = 10006;
    public static final String defaultServiceName = "";

    private PushUtils() {
    }
}
