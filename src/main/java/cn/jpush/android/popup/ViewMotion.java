/*
 * Moves views with their ViewPropertyAnimator and reports the end through EndCallback.
 * translateView animates straight to a target offset. fadeInAndMove first hides the view and moves
 * it to a start offset in a 10 ms step, then fades it in while it moves to the target. Only the
 * end of that second step fires the callback, and a null view logs a warning and returns without
 * calling it.
 */
package cn.jpush.android.popup;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Point;
import android.view.View;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

public class ViewMotion {
    
    /**
     * Point values are translation offsets from the view's layout position, not screen
     * coordinates. A null callback is allowed, and setListener replaces any listener set earlier
     * on this view's animator.
     */
    public static void translateView(final View view, final Point point, long duration, final EndCallback callback) {
        if (view == null) {
            Logger.w(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return;
        }
        view.animate().translationX(point.x).translationY(point.y).setDuration(duration).setListener(completing(callback));
    }
    public static void fadeInAndMove(final View view, final Point point1, final Point point2, final long duration, final EndCallback callback) {
        if (view == null) {
            Logger.w(XorStringCodec.xorTransform("").intern(), XorStringCodec.xorTransform("").intern());
            return;
        }
        view.setAlpha(0.0f);
        // Jump to the start point while invisible, then fade in while moving to the target.
        view.animate().translationX(point1.x).translationY(point1.y).setDuration(10L).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                try {
                    // Chained from the end of the first step, so the fade starts only after the
                    // view reaches point1. If this throws, the exception is swallowed and the
                    // callback never runs.
                    view.animate().translationX(point2.x).translationY(point2.y).alpha(1.0f).setDuration(duration).setListener(completing(callback));
                } catch (Throwable e) {
                }
            }
        });
    
    }
    
    // Runs the callback when an animation ends.
    private static AnimatorListenerAdapter completing(final EndCallback callback) {
        // Builds a listener that calls the callback at the end of an animation.
        return new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // The callback is skipped when null, and any exception it throws is swallowed.
                try {
                    if (callback != null) {
                        callback.onComplete();
                    }
                } catch (Throwable e) {
                }
            }
        };
    }

    /**
     * Implemented by callers that need to know when a move or fade has finished.
     */
    public interface EndCallback {
        
        void onComplete();
    }
}
