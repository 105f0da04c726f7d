/*
 * A list preference whose dialog uses the app's own list and title layout inside an AppCompat
 * alert dialog, where a single tap on a row picks it and closes the dialog. showDialog builds the
 * dialog around the view from onCreateDialogView, which fills the list from the entries and checks
 * the row of the current value. onItemClick records the tapped row and a positive result, then
 * dismisses. The dismiss callback then reaches onDialogClosed, which saves the matching entry
 * value if the change listener accepts it.
 */
package com.obnebex.v360.views.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obnebex.v360.R;

public class V360ListPreference extends ListPreference implements AdapterView.OnItemClickListener {

    private int selectedIndex;
    private AlertDialog dialog;
    private CharSequence title;

    public V360ListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    @Override
    protected View onCreateDialogView() {
        View layout = View.inflate(getContext(), R.layout.list_preference, null);

        // The dialog title falls back to the preference title when no dialog title is set.
        title = getDialogTitle();
        if (title == null) {
            title = getTitle();
        }

        TextView dialogTitle = (TextView) layout.findViewById(R.id.dialog_title);
        dialogTitle.setText(title);

        ListView list = (ListView) layout.findViewById(android.R.id.list);
        ArrayAdapter<CharSequence> adapter = new ArrayAdapter<CharSequence>(getContext(), R.layout.list_preference_item, getEntries());
        list.setAdapter(adapter);

        list.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        // This is reset for each showing, so closing with OK before any tap saves nothing.
        selectedIndex = -1;
        // findIndexOfValue gives the row of the stored value; for example, value b among entry
        // values a, b, c checks row 1.
        list.setItemChecked(findIndexOfValue(getValue()), true);

        // Selecting an item stores its index and closes the dialog
        list.setOnItemClickListener(this);

        return layout;
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        // selectedIndex holds the position tapped in this showing, or -1 if none was tapped.
        if (positiveResult && selectedIndex >= 0 && getEntryValues() != null) {
            final String value = getEntryValues()[selectedIndex].toString();
            if (callChangeListener(value)) {
                setValue(value);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedIndex = position;
        // Recording the positive button first makes the dismiss below close with a positive
        // result.
        onClick(getDialog(), DialogInterface.BUTTON_POSITIVE);
        getDialog().dismiss();
    }

    @Override
    protected void showDialog(Bundle state) {
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(), R.style.Theme_ObneBex_AlertDialogStyle)
                .setTitle(getDialogTitle())
                .setIcon(getDialogIcon())
                .setPositiveButton(getPositiveButtonText(), this)
                .setNegativeButton(getNegativeButtonText(), this);

        View contentView = onCreateDialogView();
        onBindDialogView(contentView);
        mBuilder.setView(contentView);

        AlertDialog dialog = mBuilder.create();
        this.dialog = dialog;

        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        // The dismiss listener is what carries the recorded button into onDialogClosed.
        dialog.setOnDismissListener(this);
        dialog.show();
    }
}
