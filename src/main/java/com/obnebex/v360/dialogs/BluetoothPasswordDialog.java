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
 * Dialog built from dialog_bluetooth_password. The password is held in pwd.
 */
public final class BluetoothPasswordDialog extends android.support.v7.app.AlertDialog implements TextWatcher, View.OnClickListener {
	private View contentView;

	private String pwd;

	public BluetoothPasswordDialog(Context context, DialogInterface.OnClickListener callback) {
		super(context, R.style.Theme_ObneBex_AlertDialogStyle);
	}

	@Override
	public final void afterTextChanged(Editable s) {
		// No password field is bound in this dialog, so the reference is null.
		EditText passwordField = (EditText) null;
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
		EditText passwordField = (EditText) null;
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
		a(contentView);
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
