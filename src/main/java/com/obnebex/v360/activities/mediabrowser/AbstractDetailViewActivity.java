/*
 * Base for media detail screens. Subclasses call setUpToolbar and setUpFragment before the first
 * resume, because onResume and onConfigurationChanged dereference the fragment and idle tracker
 * they create. Portrait shows a ShotGlass LibVlcFragment; landscape shows a Panorama one, a yellow
 * bar and immersive fullscreen. Between onResume and onPause the activity listens to the active
 * camera model and finishes with RESULT_OK on certain SD status changes. The menu's enabled state
 * lives in menuDisabled, so disabling before the options menu exists still applies once it is
 * built.
 */
package com.obnebex.v360.activities.mediabrowser;

import android.app.FragmentTransaction;
import android.content.res.Configuration;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.github.clans.fab.FloatingActionMenu;
import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.util.device.DeviceUtils;
import com.obnebex.common.view.idle.IdleListener;
import com.obnebex.common.view.idle.IdleTracker;
import com.obnebex.common.view.progressbar.ButteryProgressBar;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.connection.AbstractConnectionAwareActivity;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.fragments.timer.LibVlcFragment;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.views.video.ViewMode;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public abstract class AbstractDetailViewActivity extends AbstractConnectionAwareActivity
 		implements IdleListener {
 	private ButteryProgressBar progressBar;
 	protected IdleTracker overlayHelper;
 	private LibVlcFragment viewFragment;
 	protected FloatingActionMenu actionMenu;
 	private CameraModel mModel;
 	
 	private MenuItem deleteItem;
 	private MenuItem shareItem;
 	private MenuItem downloadItem;
 	/**
 	 * Remembered so that items created later in onCreateOptionsMenu come up in the same state.
 	 */
 	private boolean menuDisabled;
 	protected boolean cardboardEnabled;
 	
 	/**
 	 * Callable before the menu or action menu exist; the null checks skip whatever is not there
 	 * yet.
 	 */
 	protected final void disableMenuItems() {
 		menuDisabled = true;
		if (shareItem != null)
			shareItem.setEnabled(false);
		if (downloadItem != null)
			downloadItem.setEnabled(false);
		if (deleteItem != null)
			deleteItem.setEnabled(false);
		if (actionMenu != null)
			actionMenu.setEnabled(false);
 	}
 	
 	protected final void enableMenuItems() {
 		menuDisabled = false;
		if (shareItem != null)
			shareItem.setEnabled(true);
		if (downloadItem != null)
			downloadItem.setEnabled(true);
		if (deleteItem != null)
			deleteItem.setEnabled(true);
		if (actionMenu != null)
			actionMenu.setEnabled(true);
 	}
 	
 	public final CameraModel getModel() {
 		return mModel;
 	}
 	
 	public final LibVlcFragment getViewFragment() {
 		return viewFragment;
 	}

	protected final void setUpToolbar() {
		// Created here, and onConfigurationChanged uses it, so this method must run before any
		// rotation.
		overlayHelper = new IdleTracker(this);
         
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
		getSupportActionBar();
		getSupportActionBar().setDisplayShowHomeEnabled(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setDisplayUseLogoEnabled(true);
		
		if (DeviceUtils.isLandscape(this)){
			getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.yellow_overlay)));
			// Starting in landscape marks the tracker active, the same as rotating into landscape
			// in onConfigurationChanged.
			overlayHelper.markActive();
		}
	}
 	
 	protected final void setUpFragment() {
         progressBar = (ButteryProgressBar) findViewById(R.id.intermediateProgressBar);
 		
 		// Portrait gets ShotGlass, landscape gets Panorama; the choice is made once per call.
 		if (!DeviceUtils.isLandscape(this))
 		{
 			viewFragment = LibVlcFragment.newInstance(ViewMode.ShotGlass);
 		}
 		else 
 		{
 			viewFragment = LibVlcFragment.newInstance(ViewMode.Panorama);
 		}
 		FragmentTransaction ft = getFragmentManager().beginTransaction();
 		// replace removes any fragment already in the container, so calling this again does not
 		// stack players.
 		ft.replace(R.id.shotglass, viewFragment);
 		ft.commit();
 	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		// Orientations other than landscape and portrait leave the tracker as it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
			overlayHelper.markActive();
		else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
			overlayHelper.cancelIdleCheck();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		
		shareItem = menu.findItem(R.id.action_share);		
		downloadItem = menu.findItem(R.id.action_download);
		deleteItem = menu.findItem(R.id.action_delete);
		// Reapplies a disable that happened before the menu existed, when the item fields were
		// still null.
		if(menuDisabled)
			disableMenuItems();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
                finish();
                return true;
            case R.id.action_cardboard:
            	// Toggles from the stored flag: the first tap turns it on and reports "on".
            	cardboardEnabled = !cardboardEnabled;
            	viewFragment.setTouchActive(cardboardEnabled);
            	EventTracker.getInstance().track(TrackingCategory.Cardboard, TrackingAction.Video, (cardboardEnabled)?"on":"off");
            	return true;
        }
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Unregisters from the model obtained in onResume, so no SD status events arrive while
		// paused.
		mModel.removeListener((PropertyChangeListener) this);
		viewFragment.onPause();
	}
 	
 	@Override
 	protected void onResume(){
 		super.onResume();
 		// The model is fetched fresh on each resume, so a different active connection is picked up
 		// after a pause.
 		mModel = V360Application.getModel().getActiveConnection();
 		mModel.addListener(this);
 		this.viewFragment.onResume();
 		if (DeviceUtils.isLandscape(this)){
 			// Sticky immersive mode hides the status and navigation bars; a swipe shows them only
 			// briefly.
 			viewFragment.getView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LOW_PROFILE);
 		}
 	}
 	
 	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
 	
 	@Override
 	public void onStart() {
 		super.onStart();
 		EventTracker.getInstance().sendScreen("media_detail");
 	}
 	
 	@Override
	public final void onIdle() { }
 	 
 	@Override
	public final void onFinished() { }
 	
 	@Override
	public final void onTimeChanged(int currentTime) { }
 	
 	@Override
 	public void propertyChange(PropertyChangeEvent event) {
 		if (CameraProperty.SDStatus.matches(event)) {
 			// The cast unboxes, so a null or non-Integer new value throws here.
 			int status = (Integer)event.getNewValue();
 			// Only 0 and 2 keep the screen open; any other value, such as 1, ends the activity
 			// with RESULT_OK.
 			if (status != 0 && status != 2) {
 				setResult(RESULT_OK);
 	 			finish();
 			}
 		}
 	}
 	
 	public final void setProgressVisible(boolean visible){
 		// The bar is null until setUpFragment runs, so earlier calls are ignored.
 		if(progressBar!=null){
	 		if (visible)
	 			progressBar.setVisibility(View.VISIBLE);
	 		else
	 			progressBar.setVisibility(View.GONE);
 		}
 	}
}
