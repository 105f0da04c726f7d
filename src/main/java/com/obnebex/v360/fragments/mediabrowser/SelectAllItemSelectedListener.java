/*
 * Reacts to the "Select all" spinner entry by checking every row in the list. It then clears the
 * spinner's selection so the same entry can be picked again.
 */
package com.obnebex.v360.fragments.mediabrowser;

import android.view.View;
import android.widget.AdapterView;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;

final class SelectAllItemSelectedListener implements AdapterView.OnItemSelectedListener {

    private MultiChoiceModeCallback owner;

    SelectAllItemSelectedListener(MultiChoiceModeCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // -1 means no selection, which is what setSelection(-1) below leaves behind, so that case
        // does nothing.
        if(position != -1) {
            EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.SelectAll);

            for(position = 0; position < this.owner.fragment.listView.getCount(); ++position) {
                // Each check goes through the list, so onItemCheckedStateChanged runs for each row
                // and keeps the adapter and count label in step.
                this.owner.fragment.listView.setItemChecked(position, true);
            }

            this.owner.spinner.setSelection(-1);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
