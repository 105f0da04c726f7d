/*
 * Settings screen for surveillance. It keeps a local copy of the camera's detection parameters so
 * that one changed value can be sent together with the others. Refreshing the surveillance
 * endpoint produces a SurveillanceMode event. That event triggers a refresh of the motion settings
 * (mode 1) or the audio settings (any other mode), whose events fill the cached level, mode,
 * length and interval. A later carousel choice resends all four through setMotionDetection or
 * setAudioDetection, chosen by the cached surveillanceMode, with the first argument always false.
 * All cached values start at 0 until the camera's events arrive.
 */
package com.obnebex.v360.fragments.remotecontrol.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.v360.R;
import com.obnebex.v360.browse.ChoicePreference;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.views.remotecontrol.ModeSettingsCarousel;
import com.obnebex.v360.views.settings.V360EditTextPreference;

import java.beans.PropertyChangeEvent;

public final class SurveillanceSettingsFragment extends BaseSettingsFragment {

    /**
     * Carousels for mode, action, recording length, cooldown interval and level; propertyChange
     * scrolls them as replies come in.
     */
    private ModeSettingsCarousel modeCarousel;
    private ModeSettingsCarousel actionCarousel;
    private ModeSettingsCarousel lengthCarousel;
    private ModeSettingsCarousel intervalCarousel;
    private ModeSettingsCarousel levelCarousel;

    /**
     * Last mode reported by the camera: 1 selects the motion-detection calls, anything else
     * selects the audio-detection calls.
     */
    private int surveillanceMode;
    /**
     * Cached copies of the detection parameters. They change only in propertyChange, so a value
     * picked in the UI is not cached until the camera reports it back.
     */
    private int detectionMode;
    private int detectionLength;
    private int detectionLevel;
    private int detectionInterval;

    /**
     * Row for the recording-length setting, hidden whenever the detection action is 0.
     */
    private View recordingLengthContainer;

    @Override
    public final String getTitle() {

        return getString(R.string.setting_category_surveillance);
    }

    @Override
    protected final void onConnected() {

        // Only the surveillance endpoint is requested here; the detection settings follow once the
        // mode event arrives.
        model.refreshSettings(ApiEndpoint.Surveillance);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings_surveillance, container, false);

        // Mode
        modeCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.SVLMOD);
        // The mode carousel reports through onModeChanged like the others, and its id is SVLMOD.
        modeCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_svlmod, R.array.pref_values_svlmod, R.array.pref_entries_svlmod));
        modeCarousel.setListener(this);

        // Action
        actionCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.action);
        actionCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_svlaction, R.array.pref_values_svlaction, R.array.pref_entries_svlaction));
        actionCarousel.setListener(this);

        // Length
        lengthCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.reclen);
        lengthCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_svlreclen, R.array.pref_values_svlreclen, R.array.pref_entries_svlreclen));
        lengthCarousel.setListener(this);

        // Interval
        intervalCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.cooldown);
        intervalCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_svlcooldown, R.array.pref_values_svlcooldown, R.array.pref_entries_svlcooldown));
        intervalCarousel.setListener(this);

        // Level
        levelCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.level);
        levelCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_svllevel, R.array.pref_values_svllevel, R.array.pref_entries_svllevel));
        levelCarousel.setListener(this);

        // Looked up here so that both onModeChanged and propertyChange can toggle it.
        recordingLengthContainer = rootView.findViewById(R.id.containerReclen);

        return rootView;
    }

    @Override
    public final void onModeChanged(int moduleId, String chosenKey, int chosen, String setting) {

        // super stores the preference and shows the toast for every carousel, including the
        // detection ones.
        super.onModeChanged(moduleId, chosenKey, chosen, setting);

        switch (moduleId) {

            // Only the camera call is made; surveillanceMode is updated later, when the
            // SurveillanceMode event comes back.
            case R.id.SVLMOD:
                model.setSurveillanceMode(chosen);
                getChanges().put(TrackingAction.SettingsDetectionMode, chosen);
                break;

            case R.id.action:
                // Example: action 0 hides the length row, and any other value such as 2 shows it.
                recordingLengthContainer.setVisibility(chosen == 0 ? View.GONE : View.VISIBLE);
                // The chosen action replaces the cached detectionMode in this call, while level,
                // length and interval come from the cache.
                getChanges().put(TrackingAction.SettingsDetectionRecordingMode, chosen);

                // Mode 1 is motion detection, anything else audio detection
                if (surveillanceMode == 1)
                    model.setMotionDetection(false, detectionLevel, chosen, detectionLength, detectionInterval);
                else
                    model.setAudioDetection(false, detectionLevel, chosen, detectionLength, detectionInterval);
                break;

            case R.id.reclen:
                // Example with motion mode and cached level 2, action 1, interval 4: choosing
                // length 5 sends setMotionDetection(false, 2, 1, 5, 4).
                getChanges().put(TrackingAction.SettingsDetectionRecordingLength, chosen);

                if (surveillanceMode == 1)
                    model.setMotionDetection(false, detectionLevel, detectionMode, chosen, detectionInterval);
                else
                    model.setAudioDetection(false, detectionLevel, detectionMode, chosen, detectionInterval);
                break;

            case R.id.cooldown:
                // The new interval takes the last argument position, and the other three values
                // are cached.
                getChanges().put(TrackingAction.SettingsDetectionIdleInterval, chosen);

                if (surveillanceMode == 1)
                    model.setMotionDetection(false, detectionLevel, detectionMode, detectionLength, chosen);
                else
                    model.setAudioDetection(false, detectionLevel, detectionMode, detectionLength, chosen);
                break;

            case R.id.level:
                // The level goes first after the flag, and mode, length and interval come from the
                // cache.
                getChanges().put(TrackingAction.SettingsDetectionLevel, chosen);

                if (surveillanceMode == 1)
                    model.setMotionDetection(false, chosen, detectionMode, detectionLength, detectionInterval);
                else
                    model.setAudioDetection(false, chosen, detectionMode, detectionLength, detectionInterval);
                break;
        }
    }

    /**
     * Returns false for every preference and value.
     */
    @Override
    public final boolean validate(V360EditTextPreference preference, EditText value) {

        // No settings are validated here
        return false;
    }

    /**
     * The property change event.
     *
     * @param event The event sent out by the model.
     */
    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // Got a response on surveillance mode
        if (CameraProperty.SurveillanceMode.matches(event)) {

            // The detection endpoint is chosen from the reported mode, and its replies fill the
            // cached fields handled by the branches below.
            if ((Integer) event.getNewValue() == 1)
                model.refreshSettings(ApiEndpoint.MotionDetectionSettings);
            else
                model.refreshSettings(ApiEndpoint.AudioDetectionSettings);

            // The carousel moves to the reported mode index before the mode is cached.
            modeCarousel.scrollToItem((Integer) event.getNewValue());
            // From here on, onModeChanged sends detection changes with the setter that matches
            // this mode.
            surveillanceMode = (Integer) event.getNewValue();
        }
        // Got a response on motion detection mode
        else if (CameraProperty.MotionDetectionMode.matches(event)) {

            // Uses the same rule as the action case: a detection mode of 0 hides the length row.
            recordingLengthContainer.setVisibility((Integer) event.getNewValue() == 0 ? View.GONE : View.VISIBLE);
            // Cached so that later length, interval or level changes resend the camera's current
            // action.
            detectionMode = (Integer) event.getNewValue();
            // The action carousel displays the detection mode value.
            actionCarousel.scrollToItem((Integer) event.getNewValue());
        }
        // Got a response on motion detection level
        else if (CameraProperty.MotionDetectionLevel.matches(event)) {

            // Motion and audio replies write the same cached fields, so whichever endpoint
            // answered last defines them.
            detectionLevel = (Integer) event.getNewValue();
            levelCarousel.scrollToItem((Integer) event.getNewValue());
        }
        // Got a response on motion detection record length
        else if (CameraProperty.MotionDetectionLength.matches(event)) {

            // Cached recording length, resent unchanged when another detection parameter changes.
            detectionLength = (Integer) event.getNewValue();
            lengthCarousel.scrollToItem((Integer) event.getNewValue());
        }
        // Got a response on motion detection cool down interval
        else if (CameraProperty.MotionDetectionInterval.matches(event)) {

            // Cached cooldown interval, passed as the last detection argument.
            detectionInterval = (Integer) event.getNewValue();
            intervalCarousel.scrollToItem((Integer) event.getNewValue());
        }
        // Got a response on audio detection mode
        else if (CameraProperty.AudioDetectionMode.matches(event)) {

            // Audio replies mirror the motion branch: 0 hides the length row, and the value is
            // cached and shown.
            recordingLengthContainer.setVisibility((Integer) event.getNewValue() == 0 ? View.GONE : View.VISIBLE);
            // Shares detectionMode with the motion branch.
            detectionMode = (Integer) event.getNewValue();
            actionCarousel.scrollToItem((Integer) event.getNewValue());
        }
        // Got a response on audio detection level
        else if (CameraProperty.AudioDetectionLevel.matches(event)) {

            // Shares detectionLevel with the motion branch.
            detectionLevel = (Integer) event.getNewValue();
            levelCarousel.scrollToItem((Integer) event.getNewValue());
        }
        // Got a response on audio detection record length
        else if (CameraProperty.AudioDetectionLength.matches(event)) {

            // Shares detectionLength with the motion branch.
            detectionLength = (Integer) event.getNewValue();
            lengthCarousel.scrollToItem((Integer) event.getNewValue());
        }
        // Got a response on audio detection cool down interval
        else if (CameraProperty.AudioDetectionInterval.matches(event)) {

            // Shares detectionInterval with the motion branch.
            detectionInterval = (Integer) event.getNewValue();
            intervalCarousel.scrollToItem((Integer) event.getNewValue());
        }
    }
}
