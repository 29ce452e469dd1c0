/*
 * Parses a popup step's JSON into two view trees, root and body. Each PopupView copies its
 * strings, colors, flags and raw sizes, and builds its children and any click action recursively
 * with the same style and design sizes. Sizes stay in design units until a getter scales them. The
 * scaling uses the screen width and density that the static init stores, so init must run before
 * the getters give screen pixels. Negative width and height are kept unscaled as layout codes.
 */
package com.igexin.push.core.bean;

import android.content.Context;
import android.graphics.Color;
import android.util.DisplayMetrics;

import com.igexin.push.extension.mod.BaseActionBean;
import com.igexin.sdk.message.GTPopupMessage;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The parsed popup action: the page (root) and its content (body), each a tree of views whose
 * sizes are given for a design of the parsed width and scaled to the screen (see init).
 */
public class PopupMessage extends BaseActionBean implements Serializable {
    private static final long serialVersionUID = 1L;

    /** The screen's width in pixels and its density, set by init. */
    static int screenWidth;
    /**
     * Stays 1 and screenWidth stays 0 until init runs; with those values, scale returns the raw
     * design values rounded.
     */
    static float density = 1f;

    public String appId;
    public String messageId;
    public String taskId;
    public String appKey;
    public String styleId;
    public String styleName;
    public String extraParam;
    public String showActionId;
    public PopupView root;
    public PopupView body;
    public GTPopupMessage popupMessage;

    /** What a click on a view does: nothing more (a), start an intent (b) or open a URL (c). */
    public enum PopupAction {
        /**
         * The name of a constant is the action type string. Constant a is also the default when
         * the JSON gives no type.
         */
        a, b, c
    }

    public static void init(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
    }

    public static class PopupView implements Serializable {
        private static final long serialVersionUID = 1L;

        public String type;
        public String gravity;
        public String textGravity;
        public String text;
        public String fallbackText;
        public String imageUrl;
        public String backgroundImageUrl;
        public String actionId;
        public int backgroundColor;
        public int borderColor;
        public int textColor;
        public boolean bold;
        public List<PopupView> children;
        public GTPopupMessage actionMessage;
        /**
         * Each view keeps the design width it was built with; scale divides by it.
         */
        private final float designWidth;
        private final float width;
        private final float height;
        private final float[] padding = new float[4];
        private final float[] margin = new float[4];
        private final float borderWidth;
        private final float cornerRadius;
        private final float textSize;
        private final float maxHeight;

        public PopupView(JSONObject json, String styleId, String styleName, float designWidth, float designHeight) {
            this.designWidth = designWidth;
            // A null object, for example a null element of a children array, becomes an empty one,
            // so the view gets all defaults.
            if (json == null) {
                json = new JSONObject();
            }
            // A missing type gives an empty string, while the other text fields stay null when
            // absent.
            type = json.optString("type", "");
            gravity = json.optString("gravity", null);
            textGravity = json.optString("textGravity", null);
            text = json.optString("text", null);
            fallbackText = json.optString("fallbackText", null);
            imageUrl = json.optString("imageUrl", null);
            backgroundImageUrl = json.optString("backgroundImageUrl", null);
            actionId = json.optString("actionId", null);
            // A missing or empty color gives 0, which is fully transparent. A string that
            // Color.parseColor rejects also gives 0.
            backgroundColor = color(json.optString("backgroundColor"));
            borderColor = color(json.optString("borderColor"));
            textColor = color(json.optString("textColor"));
            bold = json.optBoolean("bold");
            // A missing width or height defaults to -2, the value of
            // ViewGroup.LayoutParams.WRAP_CONTENT; getWidth and getHeight return it unscaled.
            width = (float) json.optDouble("width", -2);
            height = (float) json.optDouble("height", -2);
            // The loop fills index 0 for left, 1 for top, 2 for right and 3 for bottom, and the
            // padding and margin getters read them in that order.
            String[] sides = {"Left", "Top", "Right", "Bottom"};
            for (int i = 0; i < 4; i++) {
                padding[i] = (float) json.optDouble("padding" + sides[i], 0);
                margin[i] = (float) json.optDouble("margin" + sides[i], 0);
            }
            borderWidth = (float) json.optDouble("borderWidth", 0);
            cornerRadius = (float) json.optDouble("cornerRadius", 0);
            textSize = (float) json.optDouble("textSize", 0);
            maxHeight = (float) json.optDouble("maxHeight", 0);
            JSONArray array = json.optJSONArray("children");
            if (array != null) {
                children = new ArrayList<PopupView>();
                for (int i = 0; i < array.length(); i++) {
                    children.add(new PopupView(array.optJSONObject(i), styleId, styleName, designWidth, designHeight));
                }
            }
            // Without an action object, actionMessage stays null. With one, the type defaults to a
            // and closePopup defaults to false.
            JSONObject action = json.optJSONObject("action");
            if (action != null) {
                actionMessage = new GTPopupMessage();
                // The event properties carry this view's own action id and text together with the
                // popup's style.
                actionMessage.setEventProperties(new GTPopupMessage.EventProperties(styleId, styleName, actionId, text));
                actionMessage.setAction(new GTPopupMessage.GtAction(action.optString("type", PopupAction.a.name()),
                        action.optString("intent", null), action.optString("url", null), action.optBoolean("closePopup")));
            }
        }

        private static int color(String value) {
            try {
                return value == null || value.length() == 0 ? 0 : Color.parseColor(value);
            } catch (IllegalArgumentException e) {
                return 0;
            }
        }

        /** A size of the design in pixels of this screen. */
        private int scale(float value) {
            if (screenWidth > 0 && designWidth > 1) {
                // This path is taken when init has set a width and the design width exceeds 1. For
                // example, a screen width of 1080, a design width of 360 and a value of 12 give
                // 36.
                return Math.round(value * screenWidth / designWidth);
            }
            // When there is no screen width or no usable design width, the value is scaled by
            // density instead. For example, 12 at a density of 2.75 gives 33.
            return Math.round(value * density);
        }

        /** The width in pixels; a negative value is a layout code (match or wrap) and stays. */
        public int getWidth() {
            // A width of -1 stays -1, while a width of 100 at the 1080-over-360 ratio becomes 300.
            return width < 0 ? (int) width : scale(width);
        }

        public int getHeight() {
            return height < 0 ? (int) height : scale(height);
        }

        public int getPaddingLeft() {
            return scale(padding[0]);
        }

        public int getPaddingTop() {
            return scale(padding[1]);
        }

        public int getPaddingRight() {
            return scale(padding[2]);
        }

        public int getPaddingBottom() {
            return scale(padding[3]);
        }

        public int getMarginLeft() {
            return scale(margin[0]);
        }

        public int getMarginTop() {
            return scale(margin[1]);
        }

        public int getMarginRight() {
            return scale(margin[2]);
        }

        public int getMarginBottom() {
            return scale(margin[3]);
        }

        public int getBorderWidth() {
            return scale(borderWidth);
        }

        public int getCornerRadius() {
            return scale(cornerRadius);
        }

        /**
         * The value is rounded to whole pixels by scale before it is widened to float.
         */
        public float getTextSize() {
            return scale(textSize);
        }

        public int getMaxHeight() {
            // A missing maxHeight parses as 0 and scales to 0.
            return scale(maxHeight);
        }
    }
}
