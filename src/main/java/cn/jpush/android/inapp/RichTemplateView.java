/*
 * Shows a rich in-app ad card with an image, a title, a body, an optional button and up to two
 * labels. initViews looks up thirteen child views and makes the body scroll within a capped
 * height. bindData then parses config.content as JSON, sets margins, chooses the large-image or
 * header-image layout by viewType, and styles each text element found in a nested element object.
 * All of bindData runs in one try block, so any failure stops binding at the step where it
 * happens.
 */
package cn.jpush.android.inapp;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import apkmanager.stringen.v1.XorStringCodec;

import cn.jpush.android.data.PushMessage;
import cn.jpush.android.helper.Logger;
import cn.jpush.android.t.AdInfo;
import cn.jpush.android.receiver.AdUtil;
import cn.jpush.android.ui.RoundedImageView;

import org.json.JSONArray;
import org.json.JSONObject;

public class RichTemplateView extends LayoutAdView {

    private TextView titleText;
    private TextView bodyText;
    private TextView firstLabel;
    private TextView secondLabel;
    private ImageView closeIcon;
    private ImageView actionIcon;
    private View imageContainer;
    private View textContainer;
    private View cardBackground;
    private View labelsContainer;
    private FrameLayout contentFrame;
    private RoundedImageView smallImage;
    private RoundedImageView largeImage;

    public RichTemplateView(Context context, AdInfo config, PushMessage message, int type) {
        super(context, config, message, type);
    }

    @Override
    protected void initViews() {
        smallImage = (RoundedImageView) findView(XorStringCodec.xorTransform("").intern());
        actionIcon = (ImageView) findView(XorStringCodec.xorTransform("").intern());
        closeIcon = (ImageView) findView(XorStringCodec.xorTransform("").intern());
        largeImage = (RoundedImageView) findView(XorStringCodec.xorTransform("").intern());
        secondLabel = (TextView) findView(XorStringCodec.xorTransform("").intern());
        firstLabel = (TextView) findView(XorStringCodec.xorTransform("").intern());
        bodyText = (TextView) findView(XorStringCodec.xorTransform("").intern());
        titleText = (TextView) findView(XorStringCodec.xorTransform("").intern());
        imageContainer = findView(XorStringCodec.xorTransform("").intern());
        contentFrame = (FrameLayout) findView(XorStringCodec.xorTransform("").intern());
        textContainer = findView(XorStringCodec.xorTransform("").intern());
        cardBackground = findView(XorStringCodec.xorTransform("").intern());
        labelsContainer = findView(XorStringCodec.xorTransform("").intern());
        // The scrolling movement method lets text beyond the toDp(150) maximum height scroll
        // inside the view instead of growing the card.
        bodyText.setMovementMethod(ScrollingMovementMethod.getInstance());
        bodyText.setMaxHeight(toDp(150));
    }

    @Override
    protected String getLayoutName() {
        return XorStringCodec.xorTransform("").intern();
    }

    @Override
    public void onShow() {
        if (null != rootView) {
            rootView = null;
        }
    }

    @Override
    public void bindData() {
        String labelsK = XorStringCodec.xorTransform("").intern();
        String iconT = XorStringCodec.xorTransform("").intern();
        String bodyK = XorStringCodec.xorTransform("").intern();
        String titleK = XorStringCodec.xorTransform("").intern();
        try {
            JSONObject json = new JSONObject(config.content);
            // The same toPx(30) value sets both side margins of the content frame and the right
            // margin of the close icon.
            int margin = toPx(30);
            RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) contentFrame.getLayoutParams();
            imageParams.leftMargin = margin;
            imageParams.rightMargin = margin;
            contentFrame.setLayoutParams(imageParams);

            RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeIcon.getLayoutParams();
            closeParams.rightMargin = margin;
            closeIcon.setLayoutParams(closeParams);
            String srcAttrK = XorStringCodec.xorTransform("").intern();
            String srcK = XorStringCodec.xorTransform("").intern();
            // Type 21 shows one large image; other types show a header image above the text
            if (21 == viewType) {
                largeImage.setVisibility(View.VISIBLE);
                // The cast assumes largeImage's parent is a FrameLayout; the same width and height
                // are passed to loadImage below as the target size.
                FrameLayout.LayoutParams largeParams = (FrameLayout.LayoutParams) largeImage.getLayoutParams();
                largeParams.width = toPx(315);
                largeParams.height = toDp(292);
                largeImage.setLayoutParams(largeParams);
                smallImage.setRadius(45, 45, 45, 45);
                imageContainer.setVisibility(View.GONE);
                // Without a source key the large image stays visible, but nothing is loaded into
                // it.
                if (json.has(srcK)) {
                    String src = json.getString(srcK);
                    JSONObject srcAttr = json.optJSONObject(srcAttrK);
                    loadImage(largeImage, src, srcAttr, 1, toPx(315), toDp(292));
                }
            } else {
                largeImage.setVisibility(View.GONE);
                imageContainer.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams rightParams = (LinearLayout.LayoutParams) textContainer.getLayoutParams();
                rightParams.leftMargin = toPx(22);
                rightParams.rightMargin = toPx(21);
                textContainer.setLayoutParams(rightParams);
                // A source that is present but empty is treated like a missing one: the header
                // image is hidden and the card background gets rounded corners instead.
                if (json.has(srcK)) {
                    String src = json.optString(srcK);
                    if (!TextUtils.isEmpty(src)) {
                        smallImage.setVisibility(View.VISIBLE);
                        JSONObject srcAttr = json.optJSONObject(srcAttrK);
                        // The image is requested with toPx(22) as both target sizes and is then
                        // resized to 315 by 142 below.
                        loadImage(smallImage, src, srcAttr, 1, toPx(22), toPx(22));
                        LinearLayout.LayoutParams smallParams = (LinearLayout.LayoutParams) smallImage.getLayoutParams();
                        smallParams.height = toDp(142);
                        smallParams.width = toPx(315);
                        smallImage.setLayoutParams(smallParams);
                        // Only the corners given by the first two arguments are rounded, unlike
                        // the four equal radii used in the large-image case.
                        smallImage.setRadius(45, 45, 0, 0);
                    } else {
                        applyRoundedBackground();
                    }
                } else {
                    applyRoundedBackground();
                }
            }


            // getJSONObject throws when the element object is missing, so the catch block ends
            // binding before any text is shown.
            JSONObject elements = json.getJSONObject(XorStringCodec.xorTransform("").intern());

            if (elements.has(titleK)) {
                JSONObject title = elements.optJSONObject(titleK);
                // A title key whose value is not an object returns at once and leaves the body,
                // the button and the labels untouched.
                if (null == title) {
                    return;
                }
                titleText.setVisibility(View.VISIBLE);
                applyTextStyle(titleText, title, -1);
            } else {
                titleText.setVisibility(View.GONE);
            }

            if (elements.has(bodyK)) {
                JSONObject body = elements.optJSONObject(bodyK);
                // The same early return applies to a body value that is not an object, which also
                // skips the button and the labels.
                if (null == body) {
                    return;
                }
                bodyText.setVisibility(View.VISIBLE);
                applyTextStyle(bodyText, body, -1);
            } else {
                bodyText.setVisibility(View.GONE);
            }

            if (elements.has(iconT)) {
                // The value selects the button: 1, which is also the default when the value cannot
                // be read as a number, means the action icon, and 2 means the close icon. Any
                // other number returns and skips the labels.
                int btnPos = elements.optInt(iconT, 1);
                View targetBtn = null;
                if (btnPos == 1) {
                    targetBtn = actionIcon;
                } else if (btnPos == 2) {
                    targetBtn = closeIcon;
                }
                if (null == targetBtn) {
                    return;
                }
                targetBtn.setVisibility(View.VISIBLE);
                targetBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Either button reports the same action, so the choice only affects which
                        // icon is shown.
                        onAction(3, "", 2);
                    }
                });
            } else {
                actionIcon.setVisibility(View.GONE);
                closeIcon.setVisibility(View.GONE);
            }

            if (elements.has(labelsK)) {
                JSONArray labels = elements.optJSONArray(labelsK);
                // A label value that is not an array, or an empty array, hides the container and
                // ends binding.
                if (null == labels || labels.length() <= 0) {
                    labelsContainer.setVisibility(View.GONE);
                    return;
                }
                labelsContainer.setVisibility(View.VISIBLE);
                // With two or more labels only the first two are shown, with styles 4 and 5. A
                // single label goes into the second slot with style 5, and the first slot is
                // hidden.
                if (labels.length() > 1) {
                    firstLabel.setVisibility(View.VISIBLE);
                    // The cast throws when an entry is not a JSON object, and the catch block logs
                    // it.
                    JSONObject label = (JSONObject) labels.get(0);
                    applyTextStyle(firstLabel, label, 4);
                    label = (JSONObject) labels.get(1);
                    applyTextStyle(secondLabel, label, 5);
                } else {
                    firstLabel.setVisibility(View.GONE);
                    JSONObject label = (JSONObject) labels.get(0);
                    applyTextStyle(secondLabel, label, 5);
                }
            } else {
                labelsContainer.setVisibility(View.GONE);
            }

        } catch (Throwable ex) {
            // Failures are logged with the exception appended and are not rethrown.
            StringBuilder message = new StringBuilder(XorStringCodec.xorTransform("").intern()).append(ex);
            Logger.d(XorStringCodec.xorTransform("").intern(), message.toString());
        }
    }

    /**
     * Used when there is no header image: it hides that image and rounds the card background by 15
     * dip instead.
     */
    private void applyRoundedBackground() {
        smallImage.setVisibility(View.GONE);
        // The cast requires the background to be a GradientDrawable. mutate() gives this view its
        // own drawable state, so the corner change does not alter other views that share the same
        // drawable resource.
        GradientDrawable shape = (GradientDrawable) cardBackground.getBackground();
        shape.mutate();
        shape.setCornerRadius(AdUtil.dipToPx(context, 15));
    }
}
