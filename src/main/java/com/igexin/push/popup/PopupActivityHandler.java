/*
 * Renders a popup message as a tree of Android views inside a host activity, then reports when it
 * is shown and when its views are clicked. onResume reads a serialized PopupMessage from the
 * intent extras and passes it to buildPage, which makes a full-screen root layout and fills it
 * through buildView; buildView recurses over the PopupView tree and styles each node with
 * styleView. Clickable views share one callback that drops clicks arriving within 350 ms of the
 * previous one, finishes the activity for closing actions, and calls handleAction, which
 * dispatches the action and feedback on the main executor before launching an intent or URL. The
 * static popupShowing flag is set in onResume and cleared in onDestroy, which also cancels every
 * task in pendingTasks. On API 26 the orientation is not locked, and the popup is finished as soon
 * as it pauses.
 */
package com.igexin.push.popup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Movie;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.drawable.RoundedBitmapDrawable;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import apkmanager.stringen.v1.XorStringCodec;

import com.getui.gtc.base.GtcProvider;
import com.igexin.log.core.PushLogger;
import com.igexin.push.core.MessageDispatcher;
import com.igexin.push.core.action.handler.IntentAction;
import com.igexin.push.core.action.handler.UrlAction;
import com.igexin.push.core.bean.AddressBuilder;
import com.igexin.push.core.bean.PopupMessage;
import com.igexin.schedule.ScheduledTask;
import com.igexin.threadpool.ThreadPoolManager;
import com.igexin.push.extension.mod.PushTaskBean;
import com.igexin.sdk.main.FeedbackImpl;
import com.igexin.sdk.message.GTPopupMessage;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicLong;

public final class PopupActivityHandler extends ActivityHandler {

    /**
     * Static, so it is shared by all instances. It turns true at the start of onResume and stays
     * true until onDestroy, even when onResume fails and finishes the activity.
     */
    public static boolean popupShowing = false;
    private final String actionTag = XorStringCodec._se_v1("").intern();
    /**
     * Package-visible list of scheduled work tied to this popup. onDestroy cancels each non-null
     * entry and then empties the list, so anything added here must tolerate being cancelled.
     */
    final ArrayList<ScheduledTask> pendingTasks = new ArrayList<>();

    /**
     * Reports the popup to the ActivityHandler base as neither transparent nor fullscreen.
     */
    @Override
    public final boolean isTransparent() {
        return false;
    }

    @Override
    public final boolean isFullscreen() {
        return false;
    }

    /**
     * Maps one gravity string to CENTER and another to END; anything else, including an unknown
     * value, falls back to START. str must be non-null because equals is called on it, and both
     * callers check for null or empty first.
     */
    private static int gravityOf(String str) {
        if (str.equals(XorStringCodec._se_v1("").intern())) {
            return Gravity.CENTER;
        }
        if (str.equals(XorStringCodec._se_v1("").intern())) {
            return Gravity.END;
        }
        return Gravity.START;
    }

    /**
     * Recursively turns one PopupView node into a view, styling it through styleView and passing
     * the same callback down so clicks anywhere in the tree reach one handler. A null node returns
     * null. A type that matches none of the seven known strings throws, and the exception
     * propagates to onResume, which logs it and finishes the activity.
     */
    private View buildView(PopupMessage.PopupView popupView, Context context, PopupCallback<PopupMessage.PopupView> callback) {
        View view = null;
        if (popupView != null) {
            String str = popupView.type;
            // Kept in a local because it serves twice: it is the string for kind 2, and below it
            // selects horizontal orientation for containers.
            String rowType = XorStringCodec._se_v1("").intern();
            // the view type is matched by its hash first, then by the string itself
            int kind = -1;
            switch (str.hashCode()) {
                case -1377687758:
                    if (str.equals(XorStringCodec._se_v1("").intern())) {
                        kind = 0;
                    }
                    break;
                case -1354837162:
                    if (str.equals(XorStringCodec._se_v1("").intern())) {
                        kind = 1;
                    }
                    break;
                case 113114:
                    if (str.equals(rowType)) {
                        kind = 2;
                    }
                    break;
                case 3619493:
                    if (str.equals(XorStringCodec._se_v1("").intern())) {
                        kind = 3;
                    }
                    break;
                case 100313435:
                    if (str.equals(XorStringCodec._se_v1("").intern())) {
                        kind = 4;
                    }
                    break;
                case 102727412:
                    if (str.equals(XorStringCodec._se_v1("").intern())) {
                        kind = 5;
                    }
                    break;
                case 264392342:
                    if (str.equals(XorStringCodec._se_v1("").intern())) {
                        kind = 6;
                    }
                    break;
                default:
                    break;
            }
            // Kind 0 becomes a button and kind 5 a plain text view; kinds 1 to 3 become
            // linear-layout containers, and kinds 4 and 6 become image views.
            switch (kind) {
                case 0:
                    Button button = new Button(context);
                    // Turned off so the button label appears exactly as sent instead of being
                    // upper-cased by the theme.
                    button.setAllCaps(false);
                    view = styleView(popupView, button, callback);
                    break;
                case 5:
                    view = styleView(popupView, new TextView(context), callback);
                    break;
                case 1:
                case 2:
                case 3:
                    LinearLayout linearLayout = new LinearLayout(context);
                    // Only the rowType container lays out horizontally; the other two container
                    // kinds stack their children vertically.
                    linearLayout.setOrientation(rowType.equals(popupView.type) ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
                    view = styleView(popupView, linearLayout, callback);
                    // A null child list leaves the container empty. Otherwise each child is built
                    // in order, so the list order is the on-screen order.
                    if (popupView.children != null) {
                        for (int i = 0; i < popupView.children.size(); i++) {
                            View view2 = buildView(popupView.children.get(i), context, callback);
                            linearLayout.addView(view2);
                        }
                        break;
                    }
                    break;
                case 4:
                case 6:
                    final GifImageView imageView = new GifImageView(context);
                    view = styleView(popupView, imageView, callback);
                    // Fills the view's bounds and crops whatever overflows, keeping the image's
                    // aspect ratio.
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    try {
                        if (!TextUtils.isEmpty(popupView.imageUrl)) {
                            // URLs with this suffix are loaded as an animated Movie. All other
                            // URLs are decoded as a bitmap scaled to the view's width.
                            if (popupView.imageUrl.endsWith(XorStringCodec._se_v1("").intern())) {
                                // Captured as finals so the anonymous listener can pass them on to
                                // the loadMovie fallback.
                                final int width = popupView.getWidth();
                                final int height = popupView.getHeight();
                                ImageLoader.loadMovie(popupView.imageUrl, new ImageLoader.Listener<Movie>() {
                                    @Override
                                    public void onSuccess(Movie movie) {
                                        // A zero-duration movie is treated as a failed decode.
                                        // loadMovie then downloads the raw bytes and decodes them
                                        // again with Movie.decodeByteArray.
                                        if (movie.duration() == 0) {
                                            loadMovie(popupView, context, width, height, imageView);
                                            return;
                                        }
                                        // Resets playback to the first frame. Movie frames are
                                        // drawn directly onto the canvas, so the view is switched
                                        // to a software layer, and its drawable is cleared so only
                                        // the movie shows.
                                        imageView.movie = movie;
                                        imageView.movieStart = 0L;
                                        imageView.currentAnimationTime = 0;
                                        imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                                        imageView.setImageDrawable(null);
                                        imageView.requestLayout();
                                        imageView.invalidate();
                                        // resume playback from the current animation time if it was paused
                                        if (imageView.paused) {
                                            imageView.paused = false;
                                            if (imageView.movie != null) {
                                                // Back-dates movieStart so that uptime minus
                                                // movieStart equals the saved animation time. For
                                                // example, uptime 50000 with a saved time of 1200
                                                // gives a movieStart of 48800.
                                                imageView.movieStart = SystemClock.uptimeMillis() - imageView.currentAnimationTime;
                                                imageView.invalidate();
                                            }
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        PushLogger.logException(e);
                                    }
                                });
                            } else {
                                ImageLoader.loadBitmap(popupView.imageUrl, popupView.getWidth(), new ImageLoader.Listener<Bitmap>() {
                                    @Override
                                    public void onSuccess(Bitmap bitmap) {
                                        imageView.setImageBitmap(bitmap);
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        PushLogger.logException(e);
                                    }
                                });
                            }
                        }
                    } catch (Throwable e) {
                        // Only errors raised while starting a load land here; failures inside the
                        // asynchronous loads arrive through each listener's onError. Either way
                        // the popup is still shown, just without the image.
                        PushLogger.logException(e);
                    }
                    break;
                default:
                    throw new RuntimeException(XorStringCodec._se_v1("").intern() + popupView.type);
            }
        }
        return view;
    }

    /**
     * Applies the shared box model, background, text attributes and click wiring to view, then
     * returns the same instance. All sizes come from the PopupView getters and are used as pixel
     * values.
     */
    private View styleView(PopupMessage.PopupView popupView, View view, PopupCallback<PopupMessage.PopupView> callback) {
        view.setPadding(popupView.getPaddingLeft(), popupView.getPaddingTop(), popupView.getPaddingRight(), popupView.getPaddingBottom());

        // Uses LinearLayout parameters because every parent built in this class is a LinearLayout.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                popupView.getWidth(), popupView.getHeight());
        layoutParams.setMargins(popupView.getMarginLeft(), popupView.getMarginTop(), popupView.getMarginRight(), popupView.getMarginBottom());
        if (popupView.gravity != null) {
            // Left at the parameter default when the message gives no gravity.
            layoutParams.gravity = gravityOf(popupView.gravity);
        }

        GradientDrawable gradientDrawable = new GradientDrawable();
        // A color of 0 is treated as "unset" and leaves the shape with no fill.
        if (popupView.backgroundColor != 0)
            gradientDrawable.setColor(popupView.backgroundColor);
        int m = popupView.getBorderWidth();
        // The border is drawn only for a positive width, so a width of 0 or less gives no stroke
        // even when a border color is set.
        if (m > 0) {
            gradientDrawable.setStroke(m, popupView.borderColor);
        }
        int k = popupView.getCornerRadius();
        if (k > 0) {
            gradientDrawable.setCornerRadius(k);
        }
        // This background is set at once. A background image, if one loads later, is layered on
        // top of it.
        view.setBackground(gradientDrawable);

        // Background images with the animated suffix are not loaded at all, so such a view keeps
        // only its gradient background.
        if (!TextUtils.isEmpty(popupView.backgroundImageUrl) && !popupView.backgroundImageUrl.endsWith(XorStringCodec._se_v1("").intern())) {
            ImageLoader.loadBitmap(popupView.backgroundImageUrl, popupView.getWidth(), new ImageLoader.Listener<Bitmap>() {
                @Override
                public void onSuccess(Bitmap bitmap) {
                    Drawable[] layers = new Drawable[2];
                    // Reads the background at callback time and stacks the bitmap over it. The
                    // bitmap gets the same corner radius as the gradient so the rounded edges line
                    // up.
                    layers[0] = view.getBackground();
                    RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(view.getResources(), bitmap);
                    roundedBitmapDrawable.setAntiAlias(true);
                    if (k != 0)
                        roundedBitmapDrawable.setCornerRadius(k);
                    layers[1] = roundedBitmapDrawable;
                    view.setBackground(new LayerDrawable(layers));
                }

                @Override
                public void onError(Throwable e) {
                    PushLogger.logException(e);
                }
            });
        }

        view.setLayoutParams(layoutParams);

        // Button is a TextView subclass, so buttons receive the same text styling as plain text
        // views.
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // Shows fallbackText whenever text is null or empty.
            textView.setText(TextUtils.isEmpty(popupView.text) ? popupView.fallbackText : popupView.text);
            if (popupView.textColor != 0)
                textView.setTextColor(popupView.textColor);
            float l = popupView.getTextSize();
            // The size is in raw pixels. A value of 0 keeps the theme's default size.
            if (l != 0)
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, l);
            if (popupView.bold) {
                Typeface boldTypeface = Typeface.DEFAULT_BOLD;
                textView.setTypeface(boldTypeface);
                // Fake bold is added on top of the bold typeface, so the text still looks bold
                // when the font has no bold weight.
                textView.getPaint().setFakeBoldText(true);
            }
            // A non-zero max height caps the text view and makes the text scroll inside it instead
            // of growing the view.
            if (popupView.getMaxHeight() != 0) {
                textView.setMaxHeight(popupView.getMaxHeight());
                textView.setMovementMethod(ScrollingMovementMethod.getInstance());
            }
            if (!TextUtils.isEmpty(popupView.textGravity)) {
                textView.setGravity(gravityOf(popupView.textGravity));
            }
        }

        if (popupView.actionMessage != null) {
            GTPopupMessage.GtAction action = popupView.actionMessage.getAction();
            // A listener is attached when the action closes the popup or its type is anything
            // other than PopupAction a.
            if (action.isClosePopup() || !PopupMessage.PopupAction.a.name().equals(action.getActionType())) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onViewClicked(popupView);
                    }
                });
                return view;
            }
        }
        // Reached when there is no action, or the action is a non-closing a. The view is still
        // made clickable so it consumes taps itself, and they never fall through to a parent's
        // listener.
        view.setClickable(true);
        view.setFocusable(true);
        return view;
    }

    /**
     * These lifecycle hooks, through onStop, are deliberately empty: the popup takes no action on
     * back press, leave hint, low memory, restart, window attach or detach, start or stop.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onUserLeaveHint() {

    }

    @Override
    public void onLowMemory() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onAttachedToWindow() {

    }

    @Override
    public void onDetachedFromWindow() {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {
        // Clears the shared flag first, then cancels the pending tasks. Clearing the list
        // afterwards means a second call has nothing left to cancel.
        popupShowing = false;
        for (ScheduledTask task : pendingTasks) {
            if (task != null) {
                task.cancel();
            }
        }
        pendingTasks.clear();
    }

    /**
     * Builds a full-screen vertical root that takes the root node's background color and action,
     * then appends the body tree. A null body leaves the page empty. message.root must be
     * non-null, since its fields are read directly.
     */
    private LinearLayout buildPage(PopupCallback<PopupMessage.PopupView> callback, PopupMessage message, Context context) {
        PopupMessage.PopupView rootView = message.root;
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        linearLayout.setBackgroundColor(rootView.backgroundColor);
        if (rootView.actionMessage != null) {
            GTPopupMessage.GtAction action = rootView.actionMessage.getAction();
            // This is the negation of the test in styleView, so the root follows the same click
            // rule. With no action message, the root gets neither a listener nor click handling.
            if (!action.isClosePopup() && PopupMessage.PopupAction.a.name().equals(action.getActionType())) {
                linearLayout.setClickable(true);
                linearLayout.setFocusable(true);
            } else {
                linearLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        callback.onViewClicked(rootView);
                    }
                });
            }
        }
        View popupView = buildView(message.body, context, callback);
        if (popupView != null) {
            linearLayout.addView(popupView);
        }
        return linearLayout;
    }

    @Override
    public void onResume(Activity activity) {
        final Intent intent = activity.getIntent();
        try {
            // Set before anything that can fail, so the flag also covers a popup that fails and is
            // finished by the outer catch.
            popupShowing = true;
            final Context hostContext = activity.getApplicationContext();
            GtcProvider.setContext(hostContext);
            try {
                // The orientation lock is skipped on API 26; onPause handles that version by
                // finishing the popup instead.
                if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
                    // Locks to the current orientation's sensor variant, so the screen can still
                    // flip 180 degrees but cannot switch between portrait and landscape.
                    int screen = hostContext.getResources().getConfiguration().orientation;
                    if (Configuration.ORIENTATION_PORTRAIT == screen) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    }
                }
            } catch (Throwable throwable) {
                PushLogger.logException(throwable);
            }

            // One timestamp shared by every view through the single callback. Its start value of 0
            // lets the first click always pass.
            final AtomicLong lastClickTime = new AtomicLong(0);
            Bundle extras = intent.getExtras();
            // Missing extras or a missing message throw here. The outer catch logs the error and
            // finishes the activity.
            PopupMessage message = (PopupMessage) extras.getSerializable(XorStringCodec._se_v1("").intern());
            // Carries the message identifiers used by both the show feedback and the click
            // feedback.
            final PushTaskBean bean = new PushTaskBean();
            bean.setAppid(message.appId);
            bean.setMessageId(message.messageId);
            bean.setTaskId(message.taskId);
            bean.setAppKey(message.appKey);

            PopupMessage.init(hostContext);

            PopupCallback<PopupMessage.PopupView> callback = new PopupCallback<PopupMessage.PopupView>() {
                @Override
                public void onViewClicked(PopupMessage.PopupView arg) {
                    try {
                        long now = System.currentTimeMillis();
                        // ignore clicks that follow the previous one too quickly
                        if (now - lastClickTime.getAndSet(now) < 350) {
                            PushLogger.debugTagged(XorStringCodec._se_v1("").intern(), XorStringCodec._se_v1("").intern());
                            return;
                        }
                        // actionMessage is non-null here, because listeners are only attached
                        // where it exists. A closing action finishes the activity and then still
                        // goes on to handleAction.
                        if (arg.actionMessage.getAction().isClosePopup()) {
                            activity.finish();
                        }
                        handleAction(arg, bean, hostContext);
                    } catch (Throwable throwable) {
                        PushLogger.logException(throwable);
                    }
                }
            };
            // The views are built with the application context, not the activity, so they are
            // inflated outside the activity's theme.
            final LinearLayout linearLayout = buildPage(callback, message, hostContext);
            activity.setContentView(linearLayout);

            // The show event is dispatched only after the content is set. On the main executor it
            // sends code 10015 with the message's popupMessage, then reports feedback with
            // showActionId.
            ThreadPoolManager.getInstance().mainExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    MessageDispatcher messageDispatcher = MessageDispatcher.getInstance();
                    Bundle bundle = new Bundle();
                    bundle.putInt(XorStringCodec._se_v1("").intern(), 10015);
                    bundle.putSerializable(XorStringCodec._se_v1("").intern(), message.popupMessage);
                    messageDispatcher.dispatch(bundle);
                    FeedbackImpl.getInstance().feedbackMessageAction(bean, message.showActionId, XorStringCodec._se_v1("").intern());
                }
            });
        } catch (Throwable throwable) {
            PushLogger.logException(throwable);
            activity.finish();
        }
    }

    /**
     * Fallback for animations whose stream decode gave a zero-duration movie. It downloads the
     * bytes and decodes them into the view with the same reset as the stream path, but without
     * resuming a paused state.
     */
    private void loadMovie(PopupMessage.PopupView view, Context context, int width, int height, GifImageView imageView) {
        ImageLoader.loadBytes(view.imageUrl, new ImageLoader.Listener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                Movie movie = Movie.decodeByteArray(bytes, 0, bytes.length);
                imageView.movie = movie;
                imageView.movieStart = 0L;
                imageView.currentAnimationTime = 0;
                imageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                imageView.setImageDrawable(null);
                imageView.requestLayout();
                imageView.invalidate();
            }

            @Override
            public void onError(Throwable e) {
                PushLogger.logException(e);
            }
        });
    }

    /**
     * Runs on the main executor. It first dispatches code 10016 with the clicked action and
     * reports feedback with actionId, then acts by type: b starts the action's intent, c opens its
     * URL, and a does nothing further.
     */
    private static void handleAction(PopupMessage.PopupView arg, PushTaskBean bean, Context hostContext) {
        ThreadPoolManager.getInstance().mainExecutor.execute(new Runnable() {
            @Override
            public void run() {
                MessageDispatcher messageDispatcher = MessageDispatcher.getInstance();
                Bundle bundle = new Bundle();
                // Sets the class loader that knows GTPopupMessage so the serialized action can be
                // resolved when the bundle is read back.
                bundle.setClassLoader(GTPopupMessage.class.getClassLoader());
                bundle.putInt(XorStringCodec._se_v1("").intern(), 10016);
                bundle.putSerializable(XorStringCodec._se_v1("").intern(), arg.actionMessage);
                messageDispatcher.dispatch(bundle);
                FeedbackImpl.getInstance().feedbackMessageAction(bean, arg.actionId, XorStringCodec._se_v1("").intern());
                GTPopupMessage.GtAction action = arg.actionMessage.getAction();
                String actionType = action.getActionType();
                if (PopupMessage.PopupAction.b.name().equals(actionType)) {
                    new IntentAction();
                    IntentAction.startIntentActivity(action.getIntent(), hostContext);
                } else if (PopupMessage.PopupAction.c.name().equals(actionType)) {
                    new UrlAction();
                    String url = action.getUrl();
                    try {
                        if (TextUtils.isEmpty(url)) {
                            // An empty URL ends the run here, after the dispatch and feedback have
                            // already been sent.
                            return;
                        }
                        AddressBuilder address = new AddressBuilder();
                        address.address = url;
                        // Fills the address fields from the URL. The lines below use suffix as the
                        // target package and buildAddress as the data URI.
                        UrlAction.extractPackageParam(address, XorStringCodec._se_v1("").intern());
                        Intent intent = new Intent();
                        intent.setAction(XorStringCodec._se_v1("").intern());
                        intent.addCategory(XorStringCodec._se_v1("").intern());
                        // Required because the activity is started from the application context,
                        // which is not an activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setPackage(address.suffix);
                        intent.setData(Uri.parse(address.buildAddress()));
                        hostContext.startActivity(intent);
                    } catch (Exception e) {
                        // A failed launch, such as having no matching activity, is only logged;
                        // the popup is not affected.
                        PushLogger.logException(e);
                    }
                } else if (PopupMessage.PopupAction.a.name().equals(actionType)) {
                }
            }
        });
    }

    @Override
    public void onPause(Activity activity) {
        try {
            // On API 26 the popup is finished as soon as it pauses, which pairs with the
            // orientation lock being skipped in onResume.
            if (Build.VERSION.SDK_INT == Build.VERSION_CODES.O) {
                activity.finish();
            }
        } catch (Throwable throwable) {
            PushLogger.logException(throwable);
        }
    }
}
