/*
 * Builds and animates an in-app popup. create picks a concrete subclass from the numeric view
 * type. render asks that subclass for its view and slides the view down into place. For types 10,
 * 11 and 40 it also adds swipe dismissal and a timed exit. Subclasses supply the view and its data
 * through the abstract methods, while the context, message, ad info and type fields set in the
 * constructor drive layout and timing. Progress goes to the ClickCallback stored by setListener,
 * and the callbacks read that field only when they fire, so a listener set after render still gets
 * later events.
 */
package cn.jpush.android.inapp;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import apkmanager.stringen.v1.Hd0037a65;

import cn.jpush.android.activity.Scheduler;
import cn.jpush.android.activity.SwipeDismissListener;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.t.AdInfo;
import cn.jpush.android.popup.ViewMotion;

public abstract class BasePopup {

    protected Context context;
    protected PushMessage config;
    protected AdInfo adInfo;
    protected int viewType;
    protected ClickCallback listener;
    /**
     * Created on first use by scheduleAnimation and reused after that, so stopScheduler does
     * nothing until a timed exit has been scheduled.
     */
    private Scheduler scheduler;

    public BasePopup(Context context, AdInfo adInfo, PushMessage config, int viewType) {
        this.adInfo = adInfo;
        this.config = config;
        this.context = context;
        this.viewType = viewType;
    }

    /**
     * Maps the view type to a subclass: 10 and 11 give RichPopupView, 20 and 21 RichTemplateView,
     * 30 and 31 ImageTemplateView, and 40 WebAdView. Any other value returns null, so callers must
     * check the result.
     */
    public static BasePopup create(Context context, AdInfo adInfo, PushMessage config, int viewType) {
        if (viewType == 10 || viewType == 11) {
            return new RichPopupView(context, adInfo, config, viewType);
        } else if (viewType == 20 || viewType == 21) {
            return new RichTemplateView(context, adInfo, config, viewType);
        } else if (viewType == 30 || viewType == 31) {
            return new ImageTemplateView(context, adInfo, config, viewType);
        } else if (viewType == 40) {
            return new WebAdView(context, adInfo, config, viewType);
        } else {
            // 不支持的弹窗类型
            return null;
        }
    }

    public static boolean isRichType(int viewType) {
        return 10 == viewType || 11 == viewType;
    }

    /**
     * Scales a layout value through AdUtil.scaleWidth, so the result follows the screen width.
     */
    public int toPx(int rawValue) {
        return AdUtil.scaleWidth(context, rawValue);
    }

    public void setListener(ClickCallback listener) {
        this.listener = listener;
    }

    public abstract View createView();

    public abstract boolean canShow();

    public abstract void onShow();

    public abstract void bindData();

    public abstract void onDismiss();

    /**
     * Scales through AdUtil.scaleHeight rather than the width helper, so the result follows the
     * screen height.
     */
    public int toDp(int rawValue) {
        return AdUtil.scaleHeight(context, rawValue);
    }

    public void render() {
        String LOG_TAG = Hd0037a65._se_v1("").intern();
        String LOG_ERR_TEMPLATE = Hd0037a65._se_v1("").intern();

        try {
            final View view = createView();
            AdInfo adInfo = getAdInfo();
            // A missing view or ad info is logged and stops rendering before any animation starts,
            // since animateIn reads its durations from the ad info.
            if (adInfo == null || view == null) {
                Logger.w(LOG_TAG, LOG_ERR_TEMPLATE + view + Hd0037a65._se_v1("").intern() + adInfo);
                return;
            }

            // The entry animation runs for every type, but only the three listed types get the
            // swipe listener and the timed exit below.
            animateIn(view);

            if (10 == viewType
                    || 11 == viewType
                    || 40 == viewType) {
                setTouchListener(view);
                scheduleAnimation(view);
            }

        } catch (Throwable e) {
            // Any failure from the subclass or the animation helpers is only logged, not rethrown,
            // so the popup simply does not appear.
            Logger.w(LOG_TAG, Hd0037a65._se_v1("").intern() + e.getMessage());
        }
    }

    /**
     * Cancels the scheduler created by scheduleAnimation, if one was ever created.
     */
    protected void stopScheduler() {
        if (scheduler != null) {
            scheduler.cancel();
        }
    }

    /**
     * Moves the view from 94 dp above its final spot, at y = -offset, to (0, 0) while fading it in
     * over the enter duration. When that ends, the listener's onClick fires with this view.
     */
    private void animateIn(final View view) {
        int offset = AdUtil.dipToPx(context, 94);
        Point originPoint = new Point(0, -offset);
        Point targetPoint = new Point(0, 0);
        long duration = adInfo.getEnterDuration();

        String LOG_TAG = Hd0037a65._se_v1("").intern();
        String LOG_ERR_TEMPLATE = Hd0037a65._se_v1("").intern();

        Logger.d(LOG_TAG, LOG_ERR_TEMPLATE + originPoint + Hd0037a65._se_v1("").intern() + targetPoint + Hd0037a65._se_v1("").intern() + duration);

        ViewMotion.fadeInAndMove(view, originPoint, targetPoint, duration, new ViewMotion.EndCallback() {
            @Override
            public void onComplete() {
                String LOG_TAG = Hd0037a65._se_v1("").intern();
                String LOG_ERR_TEMPLATE = Hd0037a65._se_v1("").intern();

                Logger.d(LOG_TAG, LOG_ERR_TEMPLATE);

                if (listener != null) {
                    listener.onClick(context, view);
                }
            }
        });
    }

    /**
     * Waits the show duration plus the enter duration before sliding the view out, so the visible
     * time counts from the start of the entry animation. For example, a 300 ms entry and a 5000 ms
     * show give a 5300 ms delay.
     */
    private void scheduleAnimation(final View view) {
        if (scheduler == null) {
            scheduler = new Scheduler();
        }

        long delay = adInfo.getShowDuration() + adInfo.getEnterDuration();

        String LOG_TAG = Hd0037a65._se_v1("").intern();
        String LOG_ERR_TEMPLATE = Hd0037a65._se_v1("").intern();

        Logger.d(LOG_TAG, LOG_ERR_TEMPLATE + delay);

        scheduler.schedule(new Scheduler.SchedulerTask() {
            @Override
            public void onTrigger() {
                String LOG_TAG = Hd0037a65._se_v1("").intern();
                String LOG_ERR_TEMPLATE = Hd0037a65._se_v1("").intern();

                try {

                    Logger.d(LOG_TAG, LOG_ERR_TEMPLATE);

                    int offset = AdUtil.dipToPx(context, 94);
                    Point targetPoint = new Point(0, -offset);

                    long duration = adInfo.getExitDuration();

                    // Slides back to the same point 94 dp above the origin that animateIn started
                    // from, then sends onClickWithData with the message, the same event a swipe
                    // dismissal sends.
                    ViewMotion.translateView(view, targetPoint, duration, new ViewMotion.EndCallback() {
                        @Override
                        public void onComplete() {
                            if (listener != null) {
                                listener.onClickWithData(context, view, config);
                            }
                        }
                    });

                } catch (Throwable e) {
                    Logger.w(LOG_TAG, Hd0037a65._se_v1("").intern() + e.getMessage());
                }
            }
        }, delay, 1000);
    }

    /**
     * Swipes may always dismiss. The view that SwipeDismissListener passes back, not the outer
     * parameter it shadows, is what goes to onClickWithData.
     */
    private void setTouchListener(final View view) {
        view.setOnTouchListener(new SwipeDismissListener(this, null, config.inAppMsgShowPos, new SwipeDismissListener.DismissCallback() {
            @Override
            public boolean canDismiss(Object token) {
                return true;
            }

            @Override
            public void onDismissed(View view, Object token) {
                if (listener != null) {
                    listener.onClickWithData(context, view, config);
                }
            }
        }));
    }

    public PushMessage getConfig() {
        return config;
    }

    public AdInfo getAdInfo() {
        return adInfo;
    }

    /**
     * onClick reports that the entry animation has ended. onClickWithData reports removal, by
     * timed exit or by swipe, with the message as data.
     */
    public interface ClickCallback {
        void onClick(Context context, View view);

        void onClickWithData(Context context, View view, Object data);
    }
}
