/*
 * Shows the general camera settings of the active connection in a preference fragment, optionally
 * opened at a nested screen whose key comes in the "preference_screen" intent extra. onCreate
 * builds the fragment, calls onNewIntent to set up the toolbar and read that key, then commits the
 * fragment. onResume applies the key, registers this activity as a listener on the model and asks
 * for a refresh of the general settings, and onPause removes the listener. With no active
 * connection, onResume goes back to the Bluetooth screen instead.
 */
package com.obnebex.v360.activities.remotecontrol;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.obnebex.common.view.progressbar.ButteryProgressBar;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.activities.connection.AbstractConnectionAwareActivity;
import com.obnebex.v360.activities.connection.BluetoothActivity;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.fragments.remotecontrol.settings.GeneralSettingsFragment;
import com.obnebex.v360.model.CameraModel;

import java.beans.PropertyChangeListener;

public class SettingsActivity extends AbstractConnectionAwareActivity {

    private CameraModel model;
    private ButteryProgressBar progressBar;
    private PreferenceFragment settingsFragment;
    private String preferenceScreenKey;

    /**
     * Also caches the progress bar, so this must run before setProgressVisible is called.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setLogo(R.drawable.ic_logo_actionbar);
        getSupportActionBar();
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayUseLogoEnabled(true);

        progressBar = (ButteryProgressBar) findViewById(R.id.intermediateProgressBar);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        // May be null when no connection is active; onResume checks for that before any use.
        model = V360Application.getModel().getActiveConnection();

        settingsFragment = new GeneralSettingsFragment();

        Intent intent = getIntent();
        if (intent != null) {
            // Called directly so the toolbar and the screen key are set before the fragment is
            // committed and before onResume reads the key; both branches end up calling
            // setupToolbar.
            onNewIntent(intent);
        } else {
            setupToolbar();
        }

        getFragmentManager().beginTransaction().replace(R.id.container, settingsFragment).commit();
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        setupToolbar();

        // Null when the extra is absent, and then onResume leaves the fragment on its root screen.
        preferenceScreenKey = intent.getStringExtra("preference_screen");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                finish();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onPause() {
        super.onPause();

        if (model != null) {
            model.removeListener((PropertyChangeListener) this);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    protected void onResume() {
        super.onResume();

        if (model == null) {
            // CLEAR_TOP removes activities above an existing Bluetooth screen, and finish drops
            // this one, so no settings screen stays open without a model.
            Intent intent = new Intent(this, BluetoothActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            startActivity(intent);
            finish();
        } else {

            if (preferenceScreenKey != null) {
                // Looks up the nested screen by key in the fragment's current hierarchy and makes
                // it the displayed root; this is repeated on every resume.
                PreferenceScreen preferenceScreen = (PreferenceScreen) (settingsFragment).findPreference(preferenceScreenKey);
                settingsFragment.setPreferenceScreen(preferenceScreen);
            }

            model.addListener(this);
            model.refreshSettings(ApiEndpoint.GeneralSettings);
        }
    }

    public final void setProgressVisible(boolean visible) {

        // In mode 1 the progress bar is never shown
        if (V360Application.getModel().getMode() == 1 && visible) {
            return;
        }

        // INVISIBLE rather than GONE keeps the bar's space in the layout, so the content below
        // does not shift.
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }
}
