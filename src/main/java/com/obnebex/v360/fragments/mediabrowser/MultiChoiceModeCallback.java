/*
 * Runs the list's contextual action mode for selecting and deleting media. Starting the mode puts
 * the adapter into selection and publishes the mode to the fragment. It also installs a one-entry
 * "Select all" spinner as the mode's custom view, and that spinner's first row also shows the
 * selected count. Each check change is copied into the adapter and refreshes that count. Delete
 * opens ConfirmDeleteDialog, which later ends the mode, and ending it ends the adapter's
 * selection.
 */
package com.obnebex.v360.fragments.mediabrowser;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obnebex.v360.R;

final class MultiChoiceModeCallback implements AbsListView.MultiChoiceModeListener {

    /**
     * The custom view of the current mode; SelectAllItemSelectedListener clears its selection
     * after each use.
     */
    SelectAllSpinner spinner;
    /**
     * Count label built once per mode by SelectAllAdapter.getView and then updated in
     * onItemCheckedStateChanged.
     */
    View headerView;
    final MediaBrowserFragment fragment;

    MultiChoiceModeCallback(MediaBrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        boolean handled = true;
        switch(item.getItemId()) {
            case R.id.action_delete:
                MediaBrowserFragment.log.info("Deleting " + this.fragment.adapter.getSelectedCount() + " media items");
                FragmentManager fragmentManager = this.fragment.getFragmentManager();
                ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(this, mode);
                // The count is both the plural quantity and the format argument, so 3 selected
                // items pick the plural wording showing 3.
                dialog.setTitle(this.fragment.getResources().getQuantityString(R.plurals.dialog_mediabrowser_delete, this.fragment.adapter.getSelectedCount(), this.fragment.adapter.getSelectedCount()));
                Bundle arguments = new Bundle();
                // The dialog receives its layout through the "layout" argument.
                arguments.putInt("layout", R.layout.dialog_media_delete);
                dialog.setArguments(arguments);
                dialog.show(fragmentManager, "fragment_delete_media");
                break;
            default:
                // Any other menu item returns false, leaving it to other handlers.
                handled = false;
        }

        return handled;
    }

    @Override
    public final boolean onCreateActionMode(ActionMode mode, Menu menu) {
        mode.getMenuInflater().inflate(R.menu.mediabrowser_cab, menu);
        this.fragment.adapter.startSelection();
        // Publishing the mode lets the fragment's onIdle, onDetach and the dialog finish it.
        this.fragment.actionMode = mode;
        this.spinner = new SelectAllSpinner(this.fragment, this.fragment.getActivity());
        // -2 is ViewGroup.LayoutParams.WRAP_CONTENT for both width and height.
        this.spinner.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        // Cleared so SelectAllAdapter builds a fresh label for this mode instead of reusing the
        // previous mode's view.
        this.headerView = null;
        ArrayAdapter<String> spinnerAdapter = new SelectAllAdapter(this, this.fragment.getActivity(),
                R.layout.fragment_mediabrowser_spinner, new String[]{"Select all"});
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.spinner.setAdapter(spinnerAdapter);
        this.spinner.setOnItemSelectedListener(new SelectAllItemSelectedListener(this));
        this.fragment.actionMode.setCustomView(this.spinner);
        return true;
    }

    @Override
    public final void onDestroyActionMode(ActionMode mode) {
        // Undoes startSelection and clears the published mode, so the fragment's null checks see
        // no active mode.
        this.fragment.adapter.endSelection();
        this.fragment.actionMode = null;
    }

    @Override
    public final void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        this.fragment.adapter.setSelected(position, checked);
        // The label may not be built yet; if so, SelectAllAdapter reads the current count when it
        // builds it.
        if(this.headerView != null) {
            TextView textView = (TextView)this.headerView.findViewById(android.R.id.text1);
            textView.setText(this.fragment.adapter.getSelectedCount() + " " +
                    this.fragment.getResources().getQuantityString(R.plurals.mediabrowser_items_selected,
                    this.fragment.adapter.getSelectedCount()));
        }

    }

    @Override
    public final boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Returning false reports that the menu needed no update.
        return false;
    }
}
