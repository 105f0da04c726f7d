package com.obnebex.v360.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.obnebex.v360.R;

/**
 * Dialog built from dialog_bluetooth_password. pwd holds the device address given to setPassword;
 * the typed password is in the dialog's password field.
 */
public final class BluetoothPasswordDialog extends android.support.v7.app.AlertDialog implements TextWatcher, View.OnClickListener {
	private final DialogInterface.OnClickListener buttonListener;

	private View contentView;

	private EditText passwordField;

	private String pwd;

	/**
	 * One listener serves both OK and Cancel, told apart by the button argument.
	 */
	public BluetoothPasswordDialog(Context context, DialogInterface.OnClickListener callback) {
		super(context, R.style.Theme_ObneBex_AlertDialogStyle);
		this.buttonListener = callback;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// OK needs a password of at least 4 characters.
		if (passwordField.length() < 4) {
			getButton(BUTTON_POSITIVE).setEnabled(false);
		} else {
			getButton(BUTTON_POSITIVE).setEnabled(true);
		}
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	/**
	 * Returns the value given to setPassword, not text typed into the dialog.
	 */
	public final String getPassword() {
		return pwd;
	}

	public final void setPassword(String pwd) {
		this.pwd = pwd;
	}

	@Override
	public final void onClick(View v) {
		int inputType = InputType.TYPE_CLASS_TEXT;
		if (((CheckBox) v).isChecked()) {
			inputType |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		} else {
			inputType |= InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		passwordField.setInputType(inputType);
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		LayoutInflater inflater = getLayoutInflater();
		contentView = inflater.inflate(R.layout.dialog_bluetooth_password, null);
		setView(contentView);

		passwordField = (EditText) contentView.findViewById(R.id.password);
		passwordField.addTextChangedListener(this);
		((CheckBox) contentView.findViewById(R.id.show_password)).setOnClickListener(this);

		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.button_ok), buttonListener);
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.wifi_button_cancel), buttonListener);

		// The alert buttons exist only after super.onCreate, so the OK state is set after it.
		super.onCreate(savedInstanceState);
		afterTextChanged(passwordField.getText());
	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public final void show() {
		// The window animation must be set before super.show to apply to the opening.
		getWindow().getAttributes().windowAnimations = R.style.Window_Animation_V360;
		super.show();
	}
}
