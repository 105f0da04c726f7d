/*
 * Shows a two-button confirm dialog whose layout resource id comes from the "layout" argument; the
 * layout must contain btnOkay and btnCancel, and an optional txtTitle shows a title set
 * beforehand. Both buttons dismiss the dialog, through the overridable confirmDialog and
 * cancelDialog.
 */
package com.obnebex.v360.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obnebex.v360.R;

public class ConfirmDialogFragment
		extends DialogFragment
		implements View.OnClickListener {
	private Button cancelButton;
	private Button okayButton;
	private String title;

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOkay:
				confirmDialog();
				break;
			case R.id.btnCancel:
				cancelDialog();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No window title, so any title comes from the inflated layout.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		Dialog dialog = super.onCreateDialog(savedInstance);
		dialog.getWindow().getAttributes().windowAnimations = R.style.Window_Animation_V360;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(getArguments().getInt("layout"), container);

		okayButton = (Button) v.findViewById(R.id.btnOkay);
		okayButton.setOnClickListener(this);

		cancelButton = (Button) v.findViewById(R.id.btnCancel);
		cancelButton.setOnClickListener(this);

		// title is read only here, so setTitle must run before the view is created; a layout
		// without txtTitle leaves it unused.
		if (title != null) {
			TextView titleView = (TextView) v.findViewById(R.id.txtTitle);
			if (titleView != null) {
				titleView.setText(title);
			}
		}

		return v;
	}

	// Public Methods:

	public void cancelDialog() {
		dismiss();
	}

	/**
	 * Behaves like cancelDialog here; because both are public and not final, a subclass can give
	 * either its own action before dismissing.
	 */
	public void confirmDialog() {
		dismiss();
	}

	public final void setTitle(String title) {
		this.title = title;
	}
}
