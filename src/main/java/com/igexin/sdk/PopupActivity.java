/*
 * Hosts a popup whose behaviour lives in a handler chosen at creation from this activity. Each
 * lifecycle callback calls the superclass first and then forwards to the handler, except back
 * press, which forwards first. With a null handler every callback behaves as a plain activity.
 */
package com.igexin.sdk;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.WindowManager;

import com.igexin.push.popup.ActivityDispatcher;
import com.igexin.push.popup.ActivityHandler;

/**
 * The activity a host app declares for popups: ActivityDispatcher picks the handler named by the
 * intent (it finishes the activity when none fits), and each step of the activity's life goes to it.
 */
public class PopupActivity extends Activity {
    private ActivityHandler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handler = ActivityDispatcher.createHandler(this);
        if (handler == null) {
            // With no handler, window setup is skipped and each later callback checks for null, so
            // the activity stays a default one.
            return;
        }
        if (handler.isTransparent()) {
            // Window options come from the handler and are applied in onCreate, before any content
            // is shown.
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        if (handler.isFullscreen()) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (handler != null) {
            handler.onStart();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (handler != null) {
            handler.onRestart();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (handler != null) {
            // The activity itself is passed, so the handler can work with it on resume and pause.
            handler.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (handler != null) {
            handler.onPause(this);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (handler != null) {
            handler.onStop();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            handler.onDestroy();
        }
    }

    @Override
    public void onBackPressed() {
        // The handler sees the back press before the default behaviour, which finishes the
        // activity.
        if (handler != null) {
            handler.onBackPressed();
        }
        super.onBackPressed();
    }

    @Override
    protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        if (handler != null) {
            handler.onUserLeaveHint();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (handler != null) {
            handler.onLowMemory();
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (handler != null) {
            handler.onAttachedToWindow();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (handler != null) {
            handler.onDetachedFromWindow();
        }
    }
}
