/*
 * Asks for the camera's PIN, stores it in the model's settings and returns RESULT_OK to the
 * caller, which LoadingActivity starts with request code 3. The TextWatcher keeps the connect
 * button enabled only while the field has text, and the keyboard's send action repeats the
 * button's check and save. Back and Up instead open BluetoothActivity with CLEAR_TOP and finish
 * without setting a result.
 */
package com.obnebex.v360.activities.connection;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;

public class PinActivity extends CaligraphyActivity implements TextWatcher, View.OnClickListener {
	EditText pinInput;
	private ImageButton connectButton;
    /**
     * Taken from the "wrong-pin" extra, false by default; onResume shows the wrong-PIN error only
     * when it is false and a PIN is already stored.
     */
    private boolean wrongPin;

	@Override
    public void afterTextChanged(Editable s) {
		updateConnectButton();
	}

	@Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		// not used
	}

	@Override
	public void onBackPressed() {
		// Finishes without setResult, so a caller waiting for a result sees RESULT_CANCELED.
		Intent intent = new Intent(PinActivity.this, BluetoothActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
    public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnConnectOwner:
			// The same empty check and save run in the editor action listener below, so both paths
			// must be changed together.
			if (pinInput.getText().length() == 0) {
				pinInput.setError(getString(R.string.setting_validate_emptyerror));
			} else {
				// The PIN goes into the shared settings rather than the result intent;
				// LoadingActivity reads it from there when saving the bonding PIN.
				V360Application.getModel().getSettings().setPin(pinInput.getText().toString());
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pin);
		Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
		getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		getSupportActionBar().setDisplayUseLogoEnabled(true);

		if(getIntent().getExtras() != null) {
			wrongPin = getIntent().getExtras().getBoolean("wrong-pin", false);
		}

		this.pinInput = (EditText) findViewById(R.id.etOwnerPin);
		this.pinInput.addTextChangedListener(this);
		this.pinInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
            public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
				if (actionId == EditorInfo.IME_ACTION_SEND) {
					if (pinInput.getText().length() == 0) {
						pinInput.setError(getString(R.string.setting_validate_emptyerror));
					} else {
						V360Application.getModel().getSettings().setPin(pinInput.getText().toString());
						setResult(RESULT_OK);
						finish();
					}
					// Any send action counts as handled, even when the empty field only shows an
					// error; other actions fall through to default handling.
					handled = true;
				}
				return handled;
			}
		});

		this.connectButton = (ImageButton) findViewById(R.id.btnConnectOwner);
		this.connectButton.setOnClickListener(this);
		
		TextView tvStatus = (TextView) findViewById(R.id.tvStatus);
		// pin_info is a format string filled with the configured device name.
		tvStatus.setText(String.format(getString(R.string.pin_info), V360Application.getModel().getSettings().getDeviceName()));

		pinInput.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick(View v) {
				// Tapping the field clears any error shown on it.
				pinInput.setError(null);
			}

		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.pin_default, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Help opens PinHelpActivity and keeps this screen; Up behaves like back.
		boolean handled = true;
		switch (item.getItemId()) {
		case R.id.action_help:
			Intent intent = new Intent(this, PinHelpActivity.class);
			startActivity(intent);
			break;
		case android.R.id.home:
			Intent cancelIntent = new Intent(this, BluetoothActivity.class);
			cancelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(cancelIntent);
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}

	@Override
    protected void onResume() {
		super.onResume();
        // A stored, non-empty PIN on an entry without the extra is treated as one that failed, so
        // the error is shown; otherwise any error is cleared. The button state is then refreshed
        // for the current text.
        if(!TextUtils.isEmpty(V360Application.getModel().getSettings().getPin()) && !wrongPin) {
            pinInput.setError(getString(R.string.title_wrongpin) + " " + getString(R.string.wrongpin_text_info));
        } else {
            this.pinInput.setError(null);
        }
        updateConnectButton();
	}

	@Override
    protected void onStart() {
		super.onStart();
		EventTracker.getInstance().sendScreen("pin_entry");
	}

	@Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
		// not used
	}

	/**
	 * The button is enabled exactly when the field holds at least one character.
	 */
	private void updateConnectButton() {
		if (this.pinInput.getText().length() == 0) {
			this.connectButton.setEnabled(false);
		} else {
			this.connectButton.setEnabled(true);
		}
	}
}
