package com.igexin.push.popup;

import android.app.Activity;

/**
 * What a popup activity does, picked by ActivityDispatcher: the activity hands each step of its
 * life to it. onResume(Activity) does the handler's work, onPause(Activity) leaves.
 */
public abstract class ActivityHandler {
    public abstract boolean isTransparent();

    public abstract boolean isFullscreen();

    public abstract void onBackPressed();

    public abstract void onUserLeaveHint();

    public abstract void onLowMemory();

    public abstract void onRestart();

    public abstract void onAttachedToWindow();

    public abstract void onDetachedFromWindow();

    public abstract void onStart();

    public abstract void onStop();

    public abstract void onDestroy();

    public abstract void onResume(Activity activity);

    public abstract void onPause(Activity activity);
}
