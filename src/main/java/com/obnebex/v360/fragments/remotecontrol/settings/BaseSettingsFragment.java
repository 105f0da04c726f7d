/*
 * Base class for the camera-mode settings screens. It ties one connection model, the default
 * shared preferences and a map of analytics changes to an action mode. The fragment lifecycle
 * drives the calls: onCreate prepares the preferences and the map, and onViewCreated starts the
 * action mode, whose ending animates the view out and removes the fragment. onResume registers
 * with the model and asks the subclass to request its settings, while onPause unregisters and
 * calls onIdle to close the mode and report changes. Subclasses call super first in onModeChanged,
 * then put their choice into getChanges.
 */
package com.obnebex.v360.fragments.remotecontrol.settings;

import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.ActionMode;
import android.view.View;

import com.obnebex.common.analytics.events.EventTracker;
import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.common.analytics.events.TrackingCategory;
import com.obnebex.common.ui.toast.ToastHelper;
import com.obnebex.common.view.idle.IdleListener;
import com.obnebex.v360.R;
import com.obnebex.v360.V360Application;
import com.obnebex.v360.model.CameraModel;
import com.obnebex.v360.model.CountdownListener;
import com.obnebex.v360.views.remotecontrol.ModeChangeListener;
import com.obnebex.v360.views.settings.TextPreferenceValidator;

import java.util.HashMap;
import java.util.Iterator;

public abstract class BaseSettingsFragment extends Fragment implements IdleListener, CountdownListener, ModeChangeListener, TextPreferenceValidator {

    /**
     * Taken once in the constructor, so the fragment keeps the connection that was active when it
     * was created.
     */
    protected CameraModel model;
    protected ActionMode actionMode;
    private SharedPreferences preferences;
    /**
     * Holds the latest choice for each tracked action, and a later choice for the same action
     * replaces the earlier one, so choosing exposure 1 then 3 reports only 3.
     */
    private HashMap<TrackingAction, Integer> changes;

    public BaseSettingsFragment() {

        model = V360Application.getModel().getActiveConnection();
    }

    @Override
    public void onIdle() {

        // actionMode is cleared only when the closing animation in ActionModeCallback ends, so it
        // stays set until then.
        if (actionMode != null) {

            actionMode.finish();

            // Report every changed setting, or that nothing was changed
            if (changes != null && !changes.isEmpty()) {
                Iterator<TrackingAction> iterator = changes.keySet().iterator();

                while (iterator.hasNext()) {

                    TrackingAction action = iterator.next();
                    // The chosen index goes out as the event label, so a choice of 2 is sent as
                    // "2".
                    EventTracker.getInstance().track(TrackingCategory.ModeSetting, action, String.valueOf(changes.get(action)));
                }
            } else {

                EventTracker.getInstance().track(TrackingCategory.ModeSetting, TrackingAction.SettingsNoChange);
            }
        }
    }

    /**
     * Countdown and idle-state callbacks are ignored, and because they are final, subclasses
     * cannot react to them.
     */
    @Override
    public final void onTimeChanged(int remainingTime) {
    }

    @Override
    public final void onFinished() {
    }

    @Override
    public final void onIdleChanged(boolean newValue) {
    }

    public final HashMap<TrackingAction, Integer> getChanges() {

        return changes;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        changes = new HashMap<TrackingAction, Integer>();
    }

    @Override
    public void onPause() {
        super.onPause();
        model.removeListener(this);
        // Leaving the screen is treated as idle, which closes the action mode and reports the
        // session.
        onIdle();
    }

    @Override
    public void onResume() {
        super.onResume();
        model.addListener(this);
        // Called after addListener so that the model's replies to the refresh reach this fragment.
        onConnected();
    }

    protected abstract void onConnected();

    @Override
    public void onModeChanged(int moduleId, String chosenKey, int chosen, String setting) {

        // apply writes the chosen index asynchronously under the carousel's preference key.
        preferences.edit().putInt(chosenKey, chosen).apply();
        ToastHelper.show(R.string.android_toast_setting_changed);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        actionMode = getActivity().startActionMode(new ActionModeCallback(this));
        actionMode.setTitle(getTitle());
    }

    public abstract String getTitle();
}
