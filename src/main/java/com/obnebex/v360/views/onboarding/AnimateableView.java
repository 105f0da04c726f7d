/*
 * Moves a view between the start and end of one chosen MorphState as a progress value goes from 0
 * to 1. States are kept in a list, and select picks the active one by index. setProgress blends
 * the view's size, centre position and alpha between that state's start and end values. When no
 * state is selected, or the selected state has no bounds, size and position are left untouched.
 */
package com.obnebex.v360.views.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.obnebex.v360.util.geometry.GeometryUtils;

import java.util.ArrayList;
import java.util.List;

public class AnimateableView extends View {

    private List<MorphState> states = new ArrayList<MorphState>();
    private MorphState selected;

    /**
     * Always inserts at the front; the location argument is not read. Each existing state's index
     * shifts up by one, so earlier indices given to select now point at different states.
     */
    public final void addFirst(int location, MorphState state) {
        states.add(0, state);
    }

    public final void add(MorphState state) {
        states.add(state);
    }

    public AnimateableView(Context context) {
        super(context);
    }

    public AnimateableView(Context context, AttributeSet attrs) {
        super(context, attrs, -1);
    }

    public AnimateableView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each value is a linear blend; for example, a start height of 100, an end height of 200 and a
     * progress of 0.25 give a height of 125.
     */
    public final void setProgress(float progress) {
        if (selected != null && selected.startBounds != null && selected.endBounds != null) {
            float height = selected.startBounds.height() * (1 - progress) + selected.endBounds.height() * progress;
            float width = selected.startBounds.width() * (1 - progress) + selected.endBounds.width() * progress;
            // The view needs layout params from a parent before this runs; otherwise this returns
            // null and the next line throws.
            ViewGroup.LayoutParams layoutParams = this.getLayoutParams();
            layoutParams.height = Math.round(height);
            layoutParams.width = Math.round(width);
            this.setLayoutParams(layoutParams);
        }

        if (selected != null && selected.startBounds != null && selected.endBounds != null) {
            float x1 = selected.startBounds.centerX();
            float y1 = selected.startBounds.centerY();
            float x2 = selected.endBounds.centerX();
            float y2 = selected.endBounds.centerY();
            // The travelled distance is the full centre-to-centre distance times progress. A
            // progress of 0, or two equal centres, gives 0 and leaves the position unchanged.
            float length = (float) Math.sqrt((x1 - x2) * (x1 - x2) + (y1 - y2) * (y1 - y2)) * progress;
            if (length != 0.0) {
                float[] xy = GeometryUtils.pointTowards(x1, y1, x2, y2, length);
                // getWidth and getHeight still return the size from the last layout, not the size
                // just set in the layout params, which only applies on the next layout pass.
                setX(xy[0] - getWidth() / 2);
                setY(xy[1] - getHeight() / 2);
                this.postInvalidate();
            }
        }

        applyAlpha(progress);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    public final void applyAlpha(float progress) {
        if (selected != null) {
            // For example, an alpha going from 0 to 1 at a progress of 0.3 gives 0.3.
            float alpha = selected.startAlpha * (1 - progress) + selected.endAlpha * progress;
            this.setAlpha(alpha);
        }
    }

    /**
     * An index of -1 clears the selection. An index past the end of the list leaves the current
     * selection as it is.
     */
    public final void select(int index) {
        if (index == -1) {
            selected = null;
        } else {
            if (states.size() - 1 >= index) {
                selected = states.get(index);
            }
        }
    }

}
