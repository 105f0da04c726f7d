/*
 * A tab-indicator carousel with one tab for each CaptureMode constant, in the enum's declaration
 * order. Each tab is titled from a string resource chosen by a switch on the mode. Selecting a
 * page passes the page index to the superclass's setCurrentItem with the flag set to true.
 */
package com.obnebex.v360.views.onboarding;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.obnebex.common.view.paging.AbstractTabIndicatorCarousel;
import com.obnebex.v360.R;
import com.obnebex.v360.model.CaptureMode;

public class OnboardingCameraModeCarousel extends AbstractTabIndicatorCarousel implements ViewPager.OnPageChangeListener {

    public OnboardingCameraModeCarousel(Context context) {
        super(context);
    }

    public OnboardingCameraModeCarousel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OnboardingCameraModeCarousel(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }

    @Override
    public final int getItemCount() {
        // The count follows CaptureMode.values(), so a new enum constant adds a tab without any
        // change here.
        return CaptureMode.values().length;
    }

    @Override
    protected final CharSequence getTabTitle(int position) {
        // In the layout editor, every tab gets the same fixed title and no enum or resource lookup
        // happens.
        if (isInEditMode()) {
            return "Dummy";
        } else {
            // The position must lie between 0 and getItemCount() - 1; any other value throws an
            // ArrayIndexOutOfBoundsException.
            CaptureMode mode = CaptureMode.values()[position];

            switch (mode) {
                case Photo:
                    return getResources().getString(R.string.remotecontrol_mode_photo);
                case Video:
                    return getResources().getString(R.string.remotecontrol_mode_video);
                case PhotoBurst:
                    return getResources().getString(R.string.remotecontrol_mode_photoburst);
                case VideoTimelapse:
                    return getResources().getString(R.string.remotecontrol_mode_videotimelapse);
                case Surveillance:
                    return getResources().getString(R.string.remotecontrol_mode_surveillance);
                // Any CaptureMode constant not listed above gets a null title.
                default:
                    return null;
            }
        }
    }

    @Override
    public final void onPageSelected(int index) {
        super.setCurrentItem(index, true);
    }

}
