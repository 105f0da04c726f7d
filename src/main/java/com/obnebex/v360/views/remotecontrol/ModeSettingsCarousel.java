/*
 * A tab carousel whose tabs are the choices of a ChoicePreference, keeping the preference's
 * selected index and the carousel position together. selectPosition, jumpTo and scrollToItem each
 * write the selection into the data source and then move the carousel, but only selectPosition
 * reports the change to the ModeChangeListener. The position and titles are read back from the
 * data source, so setDataSource must be called before they are used. Only getItemCount handles a
 * missing source, returning 0.
 */
package com.obnebex.v360.views.remotecontrol;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.obnebex.common.view.paging.AbstractTabIndicatorCarousel;
import com.obnebex.v360.browse.ChoicePreference;

public class ModeSettingsCarousel extends AbstractTabIndicatorCarousel {

    private ChoicePreference dataSource;
    private ModeChangeListener listener;

    public ModeSettingsCarousel(Context context) {
        super(context);
        applyDefaults();
    }

    public ModeSettingsCarousel(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        applyDefaults();
    }

    public ModeSettingsCarousel(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        applyDefaults();
    }

    @Override
    public final void selectPosition(int newPage, boolean smooth) {
        // The source is updated first, so getPosition, which reads it, already returns newPage
        // when the carousel moves, and the listener below sees the new value and label.
        dataSource.setSelectedIndex(newPage);
        setPosition(newPage, smooth);
        if (listener != null) {
            listener.onModeChanged(getId(), dataSource.getKey(), dataSource.getSelectedValue(), dataSource.getSelectedLabel());
        }
    }

    @Override
    public final int getItemCount() {
        return dataSource == null? 0 : dataSource.getCount();
    }

    @Override
    public final int getPosition() {
        return dataSource.getSelectedIndex();
    }
    @Override
    protected final CharSequence getTabTitle(int i) {
        return (String)dataSource.getLabel(i);
    }

    @Override
    public final void jumpTo(int position) {
        dataSource.setSelectedIndex(position);
        // Unlike selectPosition, this notifies no listener and the move is not animated.
        setPosition(position, false);
    }

    public final void scrollToItem(int selectedIndex) {
        // The argument goes to selectValue, and the carousel moves to the index it returns. No
        // listener is called.
        int newIndex = dataSource.selectValue(selectedIndex);
        setPosition(newIndex, false);
    }
    public final void setDataSource(ChoicePreference source) {
        dataSource = source;
        // invalidate redraws the tabs from the new source.
        invalidate();
    }

    public final void setListener(ModeChangeListener listener) {
        this.listener = listener;
    }

    private void applyDefaults() {
        // Both footer heights are zeroed so no indicator bar or line is drawn under the tabs.
        setFooterIndicatorHeight(0F);
        setFooterLineHeight(0F);
        setTypeface(Typeface.SERIF);
    }

    @Override
    public final void onPageSelected(int i) {
        super.setPosition(i, true);
    }
}
