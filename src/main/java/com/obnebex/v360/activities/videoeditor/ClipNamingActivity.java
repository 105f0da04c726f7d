/*
 * Asks the user for a clip name, then hands the clip job to VideoEditorService and moves to the
 * progress screen. onCreate copies the model, source URL, start and end bounds and render flag
 * from the launching intent. onClick forwards them unchanged under the same extra keys, together
 * with the entered name. The name is checked on every edit and again on the button press, and an
 * empty name shows an error on the field and blocks creation.
 */
package com.obnebex.v360.activities.videoeditor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;
import com.obnebex.v360.model.dolly.DollyShotModel;
import com.obnebex.v360.services.VideoEditorService;

public class ClipNamingActivity extends CaligraphyActivity implements View.OnClickListener {
	private EditText clipNameField;
	private ImageButton createButton;
	private String clipUrl;
	private DollyShotModel model;
	private int clipStart;
	private int clipEnd;
	private boolean renderMode;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnCreateClip: {
				// Checked again here because the watcher runs only after an edit, so a field that
				// was never touched would otherwise pass while still empty.
				if (validateName()) {
					final String clipName = clipNameField.getText().toString();
					Intent intent = new Intent(this, VideoEditorService.class);
					intent.putExtra("extra-model", model);
					intent.putExtra("extra-clip-name", clipName);
					intent.putExtra("extra-clip-url", clipUrl);
					intent.putExtra("extra-clip-start", clipStart);
					intent.putExtra("extra-clip-end", clipEnd);
					intent.putExtra("extra-render-mode", renderMode);

					// The service is started rather than bound, so the job is not tied to this
					// activity's lifetime.
					startService(intent);

					EventTracker.getInstance().track(TrackingCategory.Media, TrackingAction.ClipCreation, "background");

					// After starting the service switch to the transcoding view
					Intent i = new Intent(this, ClipTranscodingActivity.class);
					// The progress screen receives only the name; the path of the result reaches
					// it later through the service's broadcast.
					i.putExtra("extra-clip-name", clipName);
					startActivity(i);
					// Finishing removes the naming screen from the back stack, so Back from the
					// progress screen does not return here.
					finish();
				}
			}
			break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clip_naming);

		// Setup action bar
		Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		// Setup action bar navigation
		getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);

		clipNameField = (EditText) findViewById(R.id.etClipName);
		clipNameField.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Validating on each change sets or clears the field's error as the user types.
				validateName();
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		});
		createButton = (ImageButton) findViewById(R.id.btnCreateClip);
		createButton.setOnClickListener(this);
		model = (DollyShotModel) getIntent().getSerializableExtra("extra-model");
		clipUrl = getIntent().getStringExtra("extra-clip-url");
		clipStart = getIntent().getIntExtra("extra-clip-start", 0);
		// When no bounds are given, start defaults to 0 and end to Integer.MAX_VALUE; both are
		// forwarded to the service unchanged.
		clipEnd = getIntent().getIntExtra("extra-clip-end", Integer.MAX_VALUE);
		renderMode = getIntent().getBooleanExtra("extra-render-mode", false);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onResume() {
		super.onResume();

	}
	
	final boolean validateName() {
		boolean valid = true;
		
		// Only emptiness is checked, so a name made only of spaces counts as valid.
		if (clipNameField.getText().length() == 0) {
			clipNameField.setError(getString(R.string.videoeditor_error_name));
			valid = false;
		} else {
			// Passing null removes any message left by an earlier failed check.
			clipNameField.setError(null);
			valid = true;
		}
		
		return valid;
	}
}
