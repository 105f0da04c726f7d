package com.obnebex.v360;

/**
 * Attribute sets of the app's own views, read with obtainStyledAttributes. Each array must ascend
 * by id (framework ids first); res/values/public.xml pins the app's ids in the order readers
 * index them.
 */
public final class AttributeIds {

    private AttributeIds() {
    }

    /** ProgressWheelToggleButton. */
    public static final int[] tabAttrs = {
            R.attr.wheelText, R.attr.wheelTextColor, R.attr.wheelTextSize, R.attr.progressColor,
            R.attr.ringColor, R.attr.ringWidth, R.attr.ringInset, R.attr.startDelay,
            R.attr.centerColor, R.attr.centerRadius, R.attr.progressWidth, R.attr.minSize,
            R.attr.outerRingColor, R.attr.outerRingWidth};

    /** CountdownImageButton. */
    public static final int[] chipAttrs = {
            R.attr.progressColor, R.attr.ringColor, R.attr.ringWidth, R.attr.centerColor,
            R.attr.centerRadius, R.attr.progressWidth, R.attr.outerRingColor, R.attr.outerRingWidth,
            R.attr.idleDrawable};

    /** CirclePageIndicator. */
    public static final int[] toolbarAttrs = {
            android.R.attr.orientation, android.R.attr.background, R.attr.centered,
            R.attr.strokeWidth, R.attr.fillColor, R.attr.pageColor, R.attr.radius, R.attr.snap,
            R.attr.strokeColor};

    /** ClipView. */
    public static final int[] sliderAttrs = {
            R.attr.textSize, R.attr.verticalOffset, R.attr.timelineThickness, R.attr.leftOffset,
            R.attr.singleMode};

    /** ClipControl. */
    public static final int[] switchAttrs = {R.attr.dialMargin, R.attr.barWidth};

    /** DeviceGridView. */
    public static final int[] badgeAttrs = {R.attr.itemAnimation};

    /** MediaView. */
    public static final int[] dividerAttrs = {R.attr.transparentSurface};
}
