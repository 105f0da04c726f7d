/*
 * Shows a single-button dialog whose layout resource id comes from the "layout" argument; the
 * layout must contain btnOkay, which dismisses through close().
 */
package com.obnebex.v360.dialogs;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.obnebex.v360.R;

public class OkayDialogFragment
		extends DialogFragment
		implements View.OnClickListener {

	private Button okayButton;

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnOkay:
				close();
				break;
			default:
				break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// No window title; the layout supplies all content.
		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstance) {
		Dialog dialog = super.onCreateDialog(savedInstance);
		// Applies the app's window animation before the dialog is shown.
		dialog.getWindow().getAttributes().windowAnimations = R.style.Window_Animation_V360;
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Requires arguments carrying the layout id as an int under "layout".
		View v = inflater.inflate(getArguments().getInt("layout"), container);

		okayButton = (Button) v.findViewById(R.id.btnOkay);
		okayButton.setOnClickListener(this);

		return v;
	}

	// Public Methods:

	public void close() {
		dismiss();
	}
}
