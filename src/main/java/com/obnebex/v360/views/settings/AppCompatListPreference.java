/*
 * A list preference that shows its choices in an AppCompat alert dialog with the app's dialog
 * style. showDialog builds a single-choice list preselected at the current value. A tap on an item
 * offers the matching entry value to the change listener, saves it if accepted and closes the
 * dialog. The dialog is kept in a field so getDialog returns it and onActivityDestroy can close it
 * when the host activity is destroyed. Summaries have their percent signs doubled before they
 * reach ListPreference.
 */
package com.obnebex.v360.views.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatDialog;
import android.util.AttributeSet;

import com.obnebex.v360.R;

import java.lang.reflect.Method;

public class AppCompatListPreference extends ListPreference {
    private AppCompatDialog dialog;
    private Context context;

    public AppCompatListPreference(Context context) {
        super(context);
        this.context = context;
    }

    public AppCompatListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    @Override
    public Dialog getDialog() {
        return dialog;
    }
    @Override
    protected void showDialog(Bundle state) {
        // Entries label the rows and entry values are what get saved, index for index, so both
        // arrays are needed.
        if (getEntries() == null || getEntryValues() == null) {
            throw new IllegalStateException("ListPreference requires an entries array and an entryValues array.");
        }

        // findIndexOfValue gives -1 when the current value is not among the entry values, and then
        // no row is checked.
        int preselect = findIndexOfValue(getValue());
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context, R.style.Theme_ObneBex_AlertDialogStyle)
                .setTitle(getDialogTitle())
                .setIcon(getDialogIcon())
                .setNegativeButton(getNegativeButtonText(), null)
                .setSingleChoiceItems(getEntries(), preselect, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // which is negative for taps that are not list items. The value is set
                        // only if the change listener accepts it. The dialog closes in every case.
                        if (which >= 0 && getEntryValues() != null) {
                            String selectedValue = getEntryValues()[which].toString();
                            if (callChangeListener(selectedValue)) {
                                // setValue keeps the value, and stores it only when the preference
                                // is persistent.
                                AppCompatListPreference.this.setValue(selectedValue);
                            }
                        }

                        dialog.dismiss();
                    }
                });

        // Register for activity-destroy callbacks through the hidden PreferenceManager method.
        PreferenceManager manager = getPreferenceManager();
        try {
            Class<?>[] mParam = new Class[1];
            mParam[0] = PreferenceManager.OnActivityDestroyListener.class;
            Method mMethod = manager.getClass().getDeclaredMethod("registerOnActivityDestroyListener", mParam);
            mMethod.setAccessible(true);
            // Registering this preference makes onActivityDestroy run when the activity goes. If
            // the lookup or call fails, the stack trace is printed and the dialog is still shown.
            mMethod.invoke(manager, this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        dialog = dialogBuilder.create();

        // A saved state bundle restores the dialog as it was, for example after a configuration
        // change.
        if (state != null) {
            final Dialog dialog = this.dialog;
            dialog.onRestoreInstanceState(state);
        }
        dialog.show();
    }

    @Override
    public void onActivityDestroy() {
        super.onActivityDestroy();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    @Override
    public void setSummary(CharSequence summary) {
        // ListPreference formats its summary with String.format and the selected entry, so
        // doubling each percent sign keeps it literal: 50% becomes 50%%, which formats back to
        // 50%.
        super.setSummary(summary == null ? null : summary.toString().replaceAll("%","%%"));
    }
}
