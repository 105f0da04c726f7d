/*
 * An edit-text preference whose dialog is built with AppCompat and the app's dialog style, and
 * whose OK button can be held back by a TextPreferenceValidator. showDialog sets the result to
 * negative, then builds and shows the dialog with this preference as its button and dismiss
 * listener. It then takes over the OK button so that OK closes the dialog only after validation
 * passes. When OK is accepted, the positive click is recorded before the dismiss, so the dismiss
 * callback closes with a positive result and the text is saved.
 */
package com.obnebex.v360.views.settings;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.preference.EditTextPreference;
import android.support.v7.app.AlertDialog;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.obnebex.v360.R;

public class V360EditTextPreference extends EditTextPreference {
    TextPreferenceValidator validator;
    private AlertDialog dialog;

    public V360EditTextPreference(Context context) {
        super(context);
    }

    public V360EditTextPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public V360EditTextPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }

    public final void setValidator(TextPreferenceValidator validator) {
        this.validator = validator;
    }

    @Override
    protected void showDialog(Bundle state) {
        // Each showing starts as a negative result until OK passes validation.
        onClick(null, DialogInterface.BUTTON_NEGATIVE);
        AlertDialog.Builder mBuilder = new AlertDialog.Builder(getContext(), R.style.Theme_ObneBex_AlertDialogStyle)
                .setTitle(getDialogTitle())
                .setIcon(getDialogIcon())
                .setPositiveButton(getPositiveButtonText(), this)
                .setNegativeButton(getNegativeButtonText(), this);

        // With a layout resource, the content view is inflated and bound, which puts the edit
        // field in place. Otherwise only the dialog message is shown.
        if (getDialogLayoutResource() != 0) {
            View contentView = LayoutInflater.from(mBuilder.getContext()).inflate(getDialogLayoutResource(), null);
            onBindDialogView(contentView);
            mBuilder.setView(contentView);
        } else {
            mBuilder.setMessage(getDialogMessage());
        }

        AlertDialog dialog = mBuilder.create();
        this.dialog = dialog;

        if (state != null) {
            dialog.onRestoreInstanceState(state);
        }
        // The dismiss listener makes closing, by any route, report the last recorded button to the
        // preference.
        dialog.setOnDismissListener(this);
        dialog.show();

        // Before Lollipop the title divider is tinted by hand.
        if (Build.VERSION.SDK_INT < 21) {
            // getIdentifier returns 0 when the platform has no such id, and the view lookup may
            // also find nothing, so both are checked.
            int mDividerId = getContext().getResources().getIdentifier("titleDivider", "id", "android");
            if (mDividerId != 0) {
                View mDivider = getDialog().getWindow().getDecorView().findViewById(mDividerId);
                if (mDivider != null) {
                    int v360ColourValue = getContext().getResources().getColor(R.color.v360_yellow);
                    mDivider.setBackgroundColor(v360ColourValue);
                }
            }
        }

        // getButton is called after show, when the buttons exist. Replacing the listener stops
        // AlertDialog from closing on its own, so invalid input leaves the dialog open for
        // correction.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Without a validator, every input counts as valid.
                boolean valid = validator == null ? true : validator.validate(V360EditTextPreference.this, getEditText());
                if (valid) {
                    V360EditTextPreference.this.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    getDialog().dismiss();
                }
            }
        });
    }
}
