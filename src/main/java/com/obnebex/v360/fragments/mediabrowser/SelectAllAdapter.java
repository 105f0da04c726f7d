/*
 * Supplies the "Select all" spinner's views, and its first row doubles as the selected-count
 * label. That view is built once per action mode and stored on the callback.
 * MultiChoiceModeCallback can then update its text as checks change.
 */
package com.obnebex.v360.fragments.mediabrowser;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.obnebex.v360.R;

final class SelectAllAdapter extends ArrayAdapter<String> {

    private MultiChoiceModeCallback callback;

    SelectAllAdapter(MultiChoiceModeCallback callback, Context context, int resource, String[] items) {
        // The superclass always gets the fragment_mediabrowser_spinner layout, whatever resource
        // is passed in.
        super(context, R.layout.fragment_mediabrowser_spinner, items);
        this.callback = callback;
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        // The first call builds and labels the view; later calls return that same view for any
        // position and convertView.
        if (this.callback.headerView == null) {
            this.callback.headerView = super.getView(position, convertView, parent);
            TextView textView = (TextView)this.callback.headerView.findViewById(android.R.id.text1);
            textView.setText(this.callback.fragment.adapter.getSelectedCount() + " " + this.callback.fragment.getResources().getQuantityString(R.plurals.mediabrowser_items_selected, this.callback.fragment.adapter.getSelectedCount()));
        }
        return this.callback.headerView;
    }
}
