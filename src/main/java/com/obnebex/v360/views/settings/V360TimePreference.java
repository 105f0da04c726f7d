/*
 * A dialog preference that stores a time of day as an hour:minute string and shows it in a
 * TimePicker. onSetInitialValue parses the stored or default string into hour and minute,
 * onCreateDialogView makes the picker, and onBindDialogView loads those values into it. On a
 * positive close the picker's values are read back, offered to the change listener and persisted.
 * The positive button label is held in a field and shown with the current date and time appended
 * each time the dialog is bound.
 */
package com.obnebex.v360.views.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TimePicker;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public class V360TimePreference extends DialogPreference {

    private int hour=0;
    private int minute=0;
    private CharSequence positiveButtonText;
    /**
     * This is created by onCreateDialogView, which runs before onBindDialogView and onDialogClosed
     * use it.
     */
    private TimePicker timePicker = null;

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        // The positive button shows its label followed by the current date and time.
        String text = String.valueOf(positiveButtonText);
        long milliseconds = Calendar.getInstance().getTimeInMillis();
        DateFormat dateFormat = DateFormat.getDateInstance();
        DateFormat timeFormat = DateFormat.getTimeInstance();
        String currentDateTime = dateFormat.format(new Date(milliseconds)) + " " + timeFormat.format(new Date(milliseconds));
        text +="\n(" + currentDateTime + ")";
        // super is called directly because the override below only stores the text in
        // positiveButtonText.
        super.setPositiveButtonText(text);
        timePicker.setCurrentHour(hour);
        timePicker.setCurrentMinute(minute);
    }

    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
        super.onPrepareDialogBuilder(builder);
        // DialogPreference binds the view before preparing the builder, so this picks up the label
        // with the date and time appended.
        builder.setPositiveButton(getPositiveButtonText(), this);
    }

    @Override
    public void setNegativeButtonText(CharSequence text) {
        super.setNegativeButtonText(text);
    }

    @Override
    public void setPositiveButtonText(CharSequence text) {
        // Only the base label is kept here; the displayed text is set in onBindDialogView.
        this.positiveButtonText = text;
    }

    public V360TimePreference(Context ctxt, AttributeSet attrs) {
        super(ctxt, attrs);
        // Starts from the label the superclass constructor read from the attributes.
        positiveButtonText = getPositiveButtonText();
    }

    @Override
    protected View onCreateDialogView() {
        timePicker = new TimePicker(getContext());
        timePicker.setIs24HourView(android.text.format.DateFormat.is24HourFormat(getContext()));
        // The picker is disabled, so it only shows the time and cannot be edited.
        timePicker.setEnabled(false);
        return(timePicker);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);

        if (positiveResult) {
            hour = timePicker.getCurrentHour();
            minute = timePicker.getCurrentMinute();

            // For example, hour 14 and minute 30 give 14:30. Values are not zero-padded, so 9 and
            // 5 give 9:5.
            String time=String.valueOf(hour)+":"+String.valueOf(minute);

            if (callChangeListener(time)) {
                persistString(time);
            }
        }
    }

    @Override
    protected Object onGetDefaultValue(TypedArray a, int index) {
        return(a.getString(index));
    }

    @Override
    protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        String time;
        if (restoreValue) {
            if (defaultValue==null) {
                // When restoring with no default, a missing stored value falls back to 00:00.
                time=getPersistedString("00:00");
            }
            else {
                time=getPersistedString(defaultValue.toString());
            }
        }
        else {
            time=defaultValue.toString();
        }

        // The text before the first colon is the hour and the text after it is the minute; for
        // example, 07:45 gives 7 and 45.
        hour=Integer.parseInt(time.split(":")[0]);
        minute=Integer.parseInt(time.split(":")[1]);
    }
}
