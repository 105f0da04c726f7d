/*
 * Edits an access point's SSID, security mode, band and password in an alert dialog. configure
 * stores the starting values, and onCreate copies them into the widgets, so configure has to run
 * before the dialog is first shown. Band and security changes update bandIndex and securityIndex,
 * and each edit re-checks the Save button. The caller's listener handles Save and Cancel; the
 * SSID, password and security getters read the live widgets, while the band comes from bandIndex.
 */
package com.obnebex.v360.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.obnebex.v360.R;

public final class WifiApDialog
		extends android.support.v7.app.AlertDialog
		implements TextWatcher, View.OnClickListener, AdapterView.OnItemSelectedListener, RadioGroup.OnCheckedChangeListener {
	private final DialogInterface.OnClickListener buttonListener;

	private View contentView;

	private EditText passwordField;
	private RadioGroup bandGroup;
	private Spinner securitySpinner;
	private TextView ssidField;

	/**
	 * 0 for the 2.4 GHz radio button, 1 for the 5 GHz one; onCheckedChanged keeps it in step with
	 * the radio group.
	 */
	private int bandIndex;
	/**
	 * password and ssid hold only the starting values from configure; getPassword and getSsid read
	 * the widgets instead.
	 */
	private String password;
	private int securityIndex;
	private String ssid;

	public WifiApDialog(Context context, DialogInterface.OnClickListener buttonListener) {
		super(context, R.style.Theme_ObneBex_AlertDialogStyle);
		this.buttonListener = buttonListener;
	}

	@Override
	public final void afterTextChanged(Editable s) {
		updateSaveButton();
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	public final int getBandIndex() {
		return bandIndex;
	}

	/**
	 * Reads the widget, so it is usable only after onCreate.
	 */
	public final String getPassword() {
		return passwordField.getText().toString();
	}

	public final int getSecurityIndex() {
		return securitySpinner.getSelectedItemPosition();
	}

	public final String getSsid() {
		return ssidField.getText().toString();
	}

	public final void configure(String ssid, String password, int securityIndex, int bandIndex) {
		this.ssid = ssid;
		this.password = password;
		this.securityIndex = securityIndex;
		this.bandIndex = bandIndex;
	}

	@Override
	public final void onCheckedChanged(RadioGroup group, int checkedId) {
		switch (checkedId) {
			case R.id.rdBtn24GHz:
				bandIndex = 0;
				break;
			case R.id.rdBtn50GHz:
				bandIndex = 1;
				break;
			default:
				break;
		}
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
		contentView = inflater.inflate(R.layout.dialog_wifi_ap, null);
		securitySpinner = (Spinner) contentView.findViewById(R.id.security);
		setView(contentView);

		contentView.findViewById(R.id.type).setVisibility(View.VISIBLE);

		ssidField = (TextView) contentView.findViewById(R.id.ssid);

		passwordField = (EditText) contentView.findViewById(R.id.password);

		// Buttons are declared before super.onCreate, which builds the dialog's views.
		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.wifi_button_save), buttonListener);
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.wifi_button_cancel), buttonListener);

		ssidField.setText(ssid);
		securitySpinner.setSelection(securityIndex);
		passwordField.setText(password);

		// Listeners are attached after the initial setText calls, so filling the fields does not
		// re-check the Save button before the buttons exist.
		ssidField.addTextChangedListener(this);
		// The SSID is shown but cannot be edited.
		ssidField.setEnabled(false);
		passwordField.addTextChangedListener(this);
		((CheckBox) contentView.findViewById(R.id.show_password)).setOnClickListener(this);
		securitySpinner.setOnItemSelectedListener(this);

		bandGroup = (RadioGroup) contentView.findViewById(R.id.rdGrpGhz);
		bandGroup.setOnCheckedChangeListener(this);

		// check fires onCheckedChanged, which writes the same value back to bandIndex; any nonzero
		// index selects 5 GHz.
		if (bandIndex == 0) {
			bandGroup.check(R.id.rdBtn24GHz);
		} else {
			bandGroup.check(R.id.rdBtn50GHz);
		}

		// Visibility and Save state are worked out after super.onCreate, once the positive button
		// is available.
		super.onCreate(savedInstanceState);
		updateFieldsVisibility();
		updateSaveButton();
	}

	/* AdapterView.OnItemSelectedListener */

	@Override
	public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Index 0 hides the password fields and needs no password.
		securityIndex = position;
		updateFieldsVisibility();
		updateSaveButton();
	}

	@Override
	public final void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public final void show() {
		getWindow().getAttributes().windowAnimations = R.style.Window_Animation_V360;
		super.show();
	}

	private void updateFieldsVisibility() {
		if (securityIndex == 0) {
			contentView.findViewById(R.id.fields).setVisibility(View.GONE);
		} else {
			contentView.findViewById(R.id.fields).setVisibility(View.VISIBLE);
		}
	}

	// Secured modes (index 1 or 2) need a password of at least 8 characters.
	private void updateSaveButton() {
		// Example: SSID "home" with securityIndex 2 and a 7-character password fails the second
		// test, so Save is disabled; with securityIndex 0, or any index other than 1 and 2, a
		// non-empty SSID alone enables it.
		if ((ssidField != null && ssidField.length() == 0)
				|| ((securityIndex == 1 || securityIndex == 2) && passwordField.length() < 8)) {
			getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
		} else {
			getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
		}
	}
}
