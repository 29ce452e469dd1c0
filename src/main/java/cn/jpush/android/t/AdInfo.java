/*
 * Mutable holder for popup settings, filled through chained setters that each return this and read
 * back through getters. Boxed fields stay null until set, so a reader can tell an unset value from
 * an explicit zero or false. Primitive fields start at false or 0. The enter and exit durations
 * start at 300 ms and have no setter.
 */
package cn.jpush.android.t;

// How an in-app popup is laid out and shown: size, place, window flags, touch and swipe, and its timings (ms).
public class AdInfo {
    private Float widthRatio;
    private Float heightRatio;
    private Integer width;
    private Integer height;
    private Integer maxWidth;
    private Integer maxHeight;
    /**
     * Gravity and window flags are stored as given, with no check that they form valid values.
     */
    private Integer gravity;
    private Integer windowFlags;
    /**
     * Primitive, unlike focusable and touchable, so it has no unset state and reads false until
     * set.
     */
    private boolean outsideTouchable;
    private Boolean focusable;
    private Boolean touchable;
    private boolean swipeEnabled;
    /**
     * Both thresholds are 0 until set, and nothing here ties them to swipeEnabled.
     */
    private float swipeThresholdX;
    private float swipeThresholdY;
    /**
     * 0 until setShowDuration is called; the class gives 0 no special meaning of its own.
     */
    private int showDuration;
    private int enterDuration = 300;
    private int exitDuration = 300;

    /**
     * Setters make no range checks: a negative ratio or size is stored as is, and passing null to
     * a boxed setter clears any earlier value.
     */
    public AdInfo setWidthRatio(Float widthRatio) {
        this.widthRatio = widthRatio;
        return this;
    }

    public AdInfo setHeightRatio(Float heightRatio) {
        this.heightRatio = heightRatio;
        return this;
    }

    public AdInfo setWidth(Integer width) {
        this.width = width;
        return this;
    }

    public AdInfo setHeight(Integer height) {
        this.height = height;
        return this;
    }

    public AdInfo setMaxWidth(Integer maxWidth) {
        this.maxWidth = maxWidth;
        return this;
    }

    public AdInfo setMaxHeight(Integer maxHeight) {
        this.maxHeight = maxHeight;
        return this;
    }

    public AdInfo setGravity(Integer gravity) {
        this.gravity = gravity;
        return this;
    }

    public AdInfo setWindowFlags(Integer windowFlags) {
        this.windowFlags = windowFlags;
        return this;
    }

    public AdInfo setOutsideTouchable(boolean outsideTouchable) {
        this.outsideTouchable = outsideTouchable;
        return this;
    }

    /**
     * Null is accepted and returns the field to its unset state, which getFocusable then reports
     * as null.
     */
    public AdInfo setFocusable(Boolean focusable) {
        this.focusable = focusable;
        return this;
    }

    public AdInfo setTouchable(Boolean touchable) {
        this.touchable = touchable;
        return this;
    }

    public AdInfo setSwipeEnabled(boolean swipeEnabled) {
        this.swipeEnabled = swipeEnabled;
        return this;
    }

    public AdInfo setSwipeThresholdX(float swipeThresholdX) {
        this.swipeThresholdX = swipeThresholdX;
        return this;
    }

    public AdInfo setSwipeThresholdY(float swipeThresholdY) {
        this.swipeThresholdY = swipeThresholdY;
        return this;
    }

    public AdInfo setShowDuration(int showDuration) {
        this.showDuration = showDuration;
        return this;
    }

    public Float getWidthRatio() {
        return widthRatio;
    }

    public Float getHeightRatio() {
        return heightRatio;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public Integer getMaxWidth() {
        return maxWidth;
    }

    public Integer getMaxHeight() {
        return maxHeight;
    }

    public Integer getGravity() {
        return gravity;
    }

    public Integer getWindowFlags() {
        return windowFlags;
    }

    public boolean isOutsideTouchable() {
        return outsideTouchable;
    }

    public Boolean getFocusable() {
        return focusable;
    }

    public Boolean getTouchable() {
        return touchable;
    }

    public boolean isSwipeEnabled() {
        return swipeEnabled;
    }

    public float getSwipeThresholdX() {
        return swipeThresholdX;
    }

    public float getSwipeThresholdY() {
        return swipeThresholdY;
    }

    public int getShowDuration() {
        return showDuration;
    }

    public int getEnterDuration() {
        return enterDuration;
    }

    public int getExitDuration() {
        return exitDuration;
    }
}
