package com.getui.gtc.api;

/** Registered with the dynamic-config manager to follow its switches. */
public interface OnDycEnableChangedListener {
}
