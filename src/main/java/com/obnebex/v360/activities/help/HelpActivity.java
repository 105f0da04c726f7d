/*
 * Shows a grid of help entries under the support toolbar with an up button. Tapping the manual
 * entry opens WebActivity on the bundled manual page, whose address travels in the "tag-link"
 * extra that WebActivity reads. A screen view is reported on each start.
 */
package com.obnebex.v360.activities.help;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.font.CaligraphyActivity;
import com.obnebex.v360.R;

public class HelpActivity extends CaligraphyActivity implements AdapterView.OnItemClickListener {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or Android throws when the
		// content is added.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		setContentView(R.layout.activity_help);
	   	 
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
		getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		GridView gridview = (GridView) findViewById(R.id.grid);
		gridview.setAdapter(new HelpItemAdapter(this));
		gridview.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Item ids are the title string resources of the help entries
		if (id == R.string.help_button_manual){
			Intent intent = new Intent(this, WebActivity.class);
			// The key "tag-link" must match the extra name WebActivity reads in its onCreate.
			intent.putExtra("tag-link", "file:///android_asset/manual/manual.html");
			startActivity(intent);
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case android.R.id.home:
				// Up simply finishes, so the user returns to whatever screen started this one.
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so returning from WebActivity reports the screen again.
		EventTracker.getInstance().sendScreen("help_manual");
	}	
}
