/*
 * Makes a popup's view follow vertical drags and, once a drag goes past half the view's height,
 * dismisses it. The view comes from the popup in the constructor. onTouch tracks each gesture in
 * shared fields that are reset on up or cancel. On release, animateTo either springs the view back
 * or slides and fades it out. After the slide, collapseView shrinks its width, calls the callback,
 * and resets the view so it can be shown again.
 */
package cn.jpush.android.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.helper.Logger;

import cn.jpush.android.inapp.BasePopup;

public class SwipeDismissListener implements OnTouchListener {

  private float downX;
  private float downY;
  private float lastDeltaY;
  private boolean swiping;
  private VelocityTracker velocityTracker;
  private float pendingOffset;

  // Touch state and cached view metrics
  private int cachedFlag = 1;
  /**
   * Plus or minus touchSlop, taken from the side the drag started on. It is subtracted from the
   * drag so the view starts moving from zero at the point where the swipe is recognised, rather
   * than jumping by the slop distance.
   */
  private int swipeOffset;
  private int viewHeight = 1; // 1 and not 0 to prevent dividing by zero
  private int touchSlop;
  private int flingVelocityThreshold;
  private int maxFlingVelocity;
  private long animDuration;

  // Target view and dismissal settings
  private View view;
  private Object token;
  private DismissCallback callback;
  /**
   * With 0 only upward swipes count, with 1 only downward swipes count, and with any other value
   * both directions count.
   */
  private int direction;

  public interface DismissCallback {

    /**
     * Checked on every ACTION_DOWN; returning false makes the whole gesture be ignored.
     */
    boolean canDismiss(Object token);

    /**
     * Called once the width-collapse animation ends, before the view's alpha, translation and
     * width are restored.
     */
    void onDismissed(View view, Object token);
  }

  public SwipeDismissListener(BasePopup popup, Object token, int direction,
                              DismissCallback callback) {
    this.direction = direction;
    View v = popup.createView();

    ViewConfiguration vc = ViewConfiguration.get(v.getContext());
    touchSlop = vc.getScaledTouchSlop();
    // The fling threshold is scaled to 16 times the platform minimum.
    flingVelocityThreshold = vc.getScaledMinimumFlingVelocity() * 16;
    maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
    animDuration = 500;
    this.view = v;
    this.token = token;
    this.callback = callback;
  }

  protected float getTranslationY() {
    return view.getTranslationY();
  }

  protected void setTranslationY(float translationY) {
    view.setTranslationY(translationY);
  }

  protected void restore() {
    animateTo(0f, 1f, null);
  }

  protected void dismiss(boolean up) {
    // The slide target is one full view height away, on the side the finger moved toward.
    float fixed = up ? -viewHeight : viewHeight;
    String s =
            XorStringCodec.xorTransform("").intern() + up
                    + XorStringCodec.xorTransform("").intern() + viewHeight;
    Logger.d(XorStringCodec.xorTransform("").intern(),
            s);
    // Fades to alpha 0 while sliding, and collapses the view only after the slide finishes.
    animateTo(fixed, 0f, new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        collapseView();
      }
    });
  }

  protected void setAlpha(float alpha) {
    view.setAlpha(alpha);
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {

    try {
      // Shifts the event by the vertical distance stored on the last swiping move. That distance
      // is zero again once a gesture ends.
      event.offsetLocation(0, lastDeltaY);
      // The height is read lazily, because the view may not be laid out yet when the listener is
      // built. It is re-read on each event until it reaches at least 2.
      if (viewHeight < 2) {
        viewHeight = view.getHeight();
      }
      switch (event.getActionMasked()) {
        case MotionEvent.ACTION_DOWN: {
          downX = event.getRawX();
          downY = event.getRawY();
          if (callback != null) {
            if (callback.canDismiss(token)) {
              // A tracker exists only when a callback is set and allows dismissal. The other cases
              // break when it is null, so a disallowed gesture is ignored entirely.
              velocityTracker = VelocityTracker.obtain();
            } else {
              return false;
            }
            velocityTracker.addMovement(event);
            return false;
          }
          return false;
        }

        case MotionEvent.ACTION_CANCEL: {
          if (velocityTracker == null) {
            break;
          }

          velocityTracker.recycle();
          velocityTracker = null;
          pendingOffset = 0f;
          lastDeltaY = 0f;
          downX = 0f;
          downY = 0f;
          swiping = false;
          break;
        }

        case MotionEvent.ACTION_UP: {
          if (velocityTracker == null) {
            break;
          }
          boolean up = false;
          float deltaY = event.getRawY() - downY;
          velocityTracker.addMovement(event);
          velocityTracker.computeCurrentVelocity(1000);
          boolean dismiss = false;
          // Dismissal needs both an active swipe and a release past half the height (integer
          // division). For example, with viewHeight 200, a release at deltaY -120 dismisses
          // upward, while -90 springs back.
          if (Math.abs(deltaY) > viewHeight / 2 && swiping) {
            dismiss = true;
            up = deltaY < 0;
          }
          if (dismiss) {
            dismiss(up);
          } else if (swiping) {
            restore();
          }

          if (velocityTracker != null) {
            velocityTracker.recycle();
          }
          velocityTracker = null;
          pendingOffset = 0f;
          lastDeltaY = 0f;
          downX = 0f;
          downY = 0f;
          swiping = false;
          break;
        }

        case MotionEvent.ACTION_MOVE: {
          if (velocityTracker == null) {
            break;
          }

          velocityTracker.addMovement(event);
          float deltaX = event.getRawX() - downX;
          float deltaY = event.getRawY() - downY;
          // The drag must be mostly vertical. For example, at deltaY 40 (above the slop), deltaX
          // must stay under 20.
          if (Math.abs(deltaY) > touchSlop && Math.abs(deltaX) < Math.abs(deltaY) / 2) {
            // direction 0 ignores downward swipes, direction 1 ignores upward swipes
            if (direction == 0 && deltaY > 0 ||
                    direction == 1 && deltaY < 0) {
              return false;
            }
            swiping = true;
            swipeOffset = (deltaY > 0 ? touchSlop : -touchSlop);

            // Stops the parent from intercepting the rest of the gesture, for example when the
            // parent is a scrolling container.
            view.getParent().requestDisallowInterceptTouchEvent(true);

            // Cancel the view's own click handling
            MotionEvent cancelEvent = MotionEvent.obtain(event);
            // Sends the view a cancel so its own pressed state and click handling do not fire once
            // the swipe has taken over.
            cancelEvent.setAction(
                    MotionEvent.ACTION_CANCEL | (event.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
            view.onTouchEvent(cancelEvent);
            cancelEvent.recycle();
          }

          if (swiping) {
            lastDeltaY = deltaY;
            setTranslationY(deltaY - swipeOffset);
            // Fades out as the drag grows and is clamped to 0..1. For example, viewHeight 200 with
            // deltaY 50 gives alpha 0.5, and deltaY 100 or more gives 0.
            setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaY) / viewHeight)));
            // Moves are consumed only while swiping. Otherwise the method returns false and the
            // view sees the event.
            return true;
          }
        }
      }
    } catch (Throwable e) {
      String s =
              XorStringCodec.xorTransform("").intern() + e.getMessage();
      Logger.w(
              XorStringCodec.xorTransform("").intern(), s);
    }
    return false;
  }

  /**
   * Interpolates linearly from the current translation and alpha to the targets over animDuration.
   * Because the start values are captured now, a call made mid-animation starts from where the
   * view already is. For example, oldY 60 to 0 at fraction 0.5 gives 30, and alpha 0.7 to 1 gives
   * 0.85.
   */
  private void animateTo(float to, float alpha, final AnimatorListenerAdapter listener) {
    String tag = XorStringCodec.xorTransform("").intern();
    String prefix = XorStringCodec.xorTransform("").intern();
    try {
      final float oldY = getTranslationY();
      final float deltaY = to - oldY;

      final float old = view.getAlpha();
      final float deltaAlpha = alpha - old;

      String s = prefix + oldY +
              XorStringCodec.xorTransform("").intern() +
              deltaY + XorStringCodec.xorTransform("").intern() +
              deltaAlpha;
      Logger.i(tag, s);
      ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 1);
      // Any exception in the animation set-up is logged and swallowed, so the view is left in its
      // current position.
      if (valueAnimator != null) {
        valueAnimator.setDuration(animDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
          @Override
          public void onAnimationUpdate(ValueAnimator animation) {
            float fraction = animation.getAnimatedFraction();
            float y = oldY + (fraction * deltaY);
            float a = old + (animation.getAnimatedFraction() * deltaAlpha);
            setTranslationY(y);
            setAlpha(a);
          }
        });
        if (listener != null) {
          valueAnimator.addListener(listener);
        }
        valueAnimator.start();
      }

    } catch (Throwable e) {
      String s = XorStringCodec.xorTransform("").intern() + e.getMessage();
      Logger.w(tag, s);
    }

  }

  private void collapseView() {
    try {
      if (view == null) {
        return;
      }
      final ViewGroup.LayoutParams params = view.getLayoutParams();
      final int origWidth = view.getWidth();

      // Shrinks the layout width from its current value down to 1 pixel. The original width is
      // kept so it can be put back afterwards.
      ValueAnimator valueAnimator = ValueAnimator.ofInt(origWidth, 1).setDuration(animDuration);
      valueAnimator.addListener(new AnimatorListenerAdapter() {
        @Override
        public void onAnimationEnd(Animator animation) {
          Logger.d(
                  XorStringCodec.xorTransform("").intern(),
                  XorStringCodec.xorTransform("").intern());

          if (callback != null) {
            // The callback runs before the view is reset, so it sees the view while it is still
            // faded, shifted and collapsed.
            callback.onDismissed(view, token);
          }

          view.setAlpha(1f);
          view.setTranslationY(0f);

          params.width = origWidth;
          view.setLayoutParams(params);
        }
      });

      valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
          params.width = (Integer) valueAnimator.getAnimatedValue();
          view.setLayoutParams(params);
        }
      });

      valueAnimator.start();
    } catch (Throwable e) {
      String s = XorStringCodec.xorTransform("").intern() + e.getMessage();
      Logger.w(XorStringCodec.xorTransform("").intern(), s);
    }
  }
}
