/*
 * A circle-indicator carousel whose item count is whatever setPageCount last stored, and 0 until
 * then.
 */
package com.obnebex.v360.views.onboarding;

import android.content.Context;
import android.util.AttributeSet;

import com.obnebex.common.view.paging.AbstractCircleIndicatorCarousel;

public class OnboardingCarousel extends AbstractCircleIndicatorCarousel {

    public OnboardingCarousel(Context context) {
        super(context);
    }

    public OnboardingCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardingCarousel(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    private int pageCount;

    /**
     * Only stores the value; nothing in this class refreshes the indicator when the count changes.
     */
    public final void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }

    @Override
    public final int getItemCount() {
        return pageCount;
    }

}
