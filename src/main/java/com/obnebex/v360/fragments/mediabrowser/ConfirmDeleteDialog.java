/*
 * Asks for confirmation before deleting the media rows checked in the list's selection mode, then
 * deletes them. On confirm it asks the camera connection to delete each item and slides the item's
 * visible row out. It removes the item from the adapter once the slide finishes. It records one
 * analytics event with the count, then ends the action mode. Cancelling only ends the action mode.
 * The shared callback gives access to the fragment's adapter, list and repository.
 */
package com.obnebex.v360.fragments.mediabrowser;

import android.os.Handler;
import android.view.ActionMode;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.v360.dialogs.ConfirmDialogFragment;
import com.obnebex.v360.model.media.MediaItem;

import java.util.ArrayList;
import java.util.Iterator;

final class ConfirmDeleteDialog extends ConfirmDialogFragment {

    /**
     * Leads to the fragment, whose adapter, list view and repository the dialog uses;
     * RemoveItemRunnable also reads it.
     */
    final MultiChoiceModeCallback callback;
    /**
     * The selection-mode session to end when the dialog closes either way.
     */
    private ActionMode actionMode;

    ConfirmDeleteDialog(MultiChoiceModeCallback callback, ActionMode actionMode) {
        this.callback = callback;
        this.actionMode = actionMode;
    }

    @Override
    public final void cancelDialog() {
        // Finishing the mode runs onDestroyActionMode, which ends the adapter's selection, so
        // cancelling leaves selection mode too.
        this.actionMode.finish();
        super.dismiss();
    }

    @Override
    public final void confirmDialog() {
        super.confirmDialog();
        // Positions are turned into items before anything changes, so each item can later be found
        // by its current position.
        ArrayList selectedItems = new ArrayList();
        // This must be read before actionMode.finish below, which ends the adapter's selection.
        Iterator iterator = this.callback.fragment.adapter.getSelectedPositions()
                .iterator();

        MediaItem item;
        while(iterator.hasNext()) {
            Integer position = (Integer)iterator.next();
            item = (MediaItem)this.callback.fragment.adapter.getItem(position.intValue());
            selectedItems.add(item);
        }

        iterator = selectedItems.iterator();

        while(iterator.hasNext()) {
            item = (MediaItem)iterator.next();
            this.callback.fragment.mediaRepository.deleteMedia(item);
            // A new animation per row, each lasting 250 ms.
            Animation animation = AnimationUtils.loadAnimation(this.getActivity(), android.R.anim.slide_out_right);
            animation.setDuration(250L);
            // A row with no child view gets no animation, but it is still removed after the delay.
            // Children are the visible rows, so the adapter position is taken relative to the first.
            View itemView = this.callback.fragment.listView.getListChildAt(this.callback.fragment.adapter.getPosition(item)
                    - this.callback.fragment.listView.getFirstVisiblePosition());
            if(itemView != null) {
                itemView.startAnimation(animation);
            }

            // Remove the item from the list once the slide-out animation has finished
            (new Handler()).postDelayed(new RemoveItemRunnable(this, item), animation.getDuration());
        }

        // The event value is the number of items deleted, e.g. 3 when three rows were checked.
        EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.Delete, "",
                (long) selectedItems.size());
        this.actionMode.finish();
        super.dismiss();
    }
}
