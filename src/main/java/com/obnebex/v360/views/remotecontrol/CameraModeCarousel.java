/*
 * A tab carousel that pages across capture modes and shows the matching controller fragment for
 * the selected tab. initModes builds one ControllerFragment per CaptureMode value, in enum order,
 * so a tab index, the carousel position and a mode index are the same number. When a page is
 * selected, the base class's dispatch runs first, then showModeFragment swaps the fragment for
 * that position into the pager using the attached fragment's child fragment manager.
 * attachFragment must be called before any page selection is dispatched, since showModeFragment
 * reads the attached fragment.
 */
package com.obnebex.v360.views.remotecontrol;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

import com.obnebex.common.view.paging.AbstractTabIndicatorCarousel;
import com.obnebex.v360.R;
import com.obnebex.v360.fragments.remotecontrol.ControllerFragment;
import com.obnebex.v360.model.CaptureMode;

public class CameraModeCarousel extends AbstractTabIndicatorCarousel implements ViewPager.OnPageChangeListener {
    private int containerId;
    private Fragment fragment;

    private ControllerFragment[] modes;

    public CameraModeCarousel(Context context) {
        super(context);
        initModes();
    }
    public CameraModeCarousel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initModes();
    }
    public CameraModeCarousel(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initModes();
    }

    @Override
    public final int getItemCount() {
        return modes.length;
    }
    private void initModes() {
        // Index i of modes holds the controller for the i-th CaptureMode constant, and tab titles
        // are taken from these fragments.
        modes = new ControllerFragment[CaptureMode.values().length];
        for (int i = 0; i < CaptureMode.values().length; i++) {
            modes[i] = ControllerFragment.forMode(CaptureMode.values()[i]);
        }
        setTypeface(Typeface.SERIF);
    }
    @Override
    public final void onPageSelected(int i) {
        super.setPosition(i, true);
    }

    @Override
    protected final void dispatchPageSelected() {
        super.dispatchPageSelected();
        showModeFragment();
    }
    // The container is always the pager, whatever id is passed in.
    public final void attachFragment(int containerId, Fragment fragment) {
        this.fragment = fragment;
        this.containerId = R.id.pager;
    }
    public final void showModeFragment() {
        FragmentTransaction transaction = fragment.getChildFragmentManager().beginTransaction();
        // position is the inherited carousel index. commitAllowingStateLoss lets the swap run even
        // after the host state is saved, though that change may then not be restored.
        transaction.replace(containerId, modes[this.position]);
        transaction.commitAllowingStateLoss();
    }
    @Override
    protected final CharSequence getTabTitle(int i) {
        return modes[i].getTitle();
    }
}
