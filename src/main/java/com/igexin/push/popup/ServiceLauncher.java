/*
 * Handles a launching activity by starting a push service and then finishing the activity. On
 * resume it builds an intent for the service class that ActionFeedbackHelper resolves, passes it
 * to ServiceManager, and writes a file log line. It copies two extras from the launching intent
 * only when both are present. Every other lifecycle callback does nothing, and the handler reports
 * itself as neither transparent nor fullscreen.
 */
package com.igexin.push.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import apkmanager.stringen.v1.XorStringCodec;

import com.igexin.log.core.PushLogger;
import com.igexin.push.core.ServiceManager;
import com.igexin.push.core.task.ActionFeedbackHelper;

public final class ServiceLauncher extends ActivityHandler {
    /**
     * Prefix of the file log lines this handler writes.
     */
    private String name = XorStringCodec._se_v1("").intern();

    @Override
    public void onResume(Activity activity) {
        String bundle = XorStringCodec._se_v1("").intern();
        String logTag = XorStringCodec._se_v1("").intern();
        try {
            Context context = activity.getApplicationContext();
            Class<?> clazz = ActionFeedbackHelper.getServiceClass(context);
            Intent intent = new Intent(activity, clazz);
            Intent original = activity.getIntent();
            // Both extras must be present, or the service starts with neither; a null launching
            // intent is tolerated.
            if (original != null && original.hasExtra(logTag) && original.hasExtra(bundle)) {
                intent.putExtra(logTag, original.getStringExtra(logTag));
                // The bundle extra is cast to Intent. A different parcelable type throws
                // ClassCastException, which the catch below logs.
                intent.putExtra(bundle, (Intent) original.getParcelableExtra(bundle));
            }
            ServiceManager.getInstance().startService(context, intent);
            PushLogger.filelogFormatted(name + XorStringCodec._se_v1("").intern() + intent.toString());
        } catch (Throwable e) {
            PushLogger.logException(e);
            PushLogger.filelogFormatted(name + XorStringCodec._se_v1("").intern() + e.toString());
        }
        // Outside the try, so the activity finishes whether or not the service started.
        activity.finish();
    }

    @Override
    public boolean isTransparent() {
        return false;
    }

    @Override
    public boolean isFullscreen() {
        return false;
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onUserLeaveHint() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }
}
