/*
 * Settings screen for video mode with three carousels: resolution, white balance and effect. Each
 * carousel is backed by a ChoicePreference and reports through onModeChanged. Every choice is
 * stored by the base class, recorded in the change map for the idle report and sent to the model's
 * video setter. On resume only the video settings endpoint is refreshed, and propertyChange
 * scrolls the matching carousel to each Integer value the camera reports, ignoring other events.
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

public final class VideoSettingsFragment extends BaseSettingsFragment {

    /**
     * Fields assigned in onCreateView and read by propertyChange when camera replies arrive.
     */
    private ModeSettingsCarousel resolutionCarousel;
    private ModeSettingsCarousel whiteBalanceCarousel;
    private ModeSettingsCarousel effectCarousel;

    @Override
    public final String getTitle() {

        return getString(R.string.setting_category_video);
    }

    @Override
    protected final void onConnected() {

        // A single endpoint covers all three video settings shown here.
        model.refreshSettings(ApiEndpoint.VideoSettings);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        // Inflated without attaching, because the fragment manager places the returned view.
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings_video, container, false);

        // Video resolution
        resolutionCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.VDORES);
        // The video carousels use their own preference keys (vdores, vdowb, vdocef), separate from
        // the photo keys, so video and photo choices are stored independently.
        resolutionCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_vdores, R.array.pref_values_vdores, R.array.pref_entries_vdores));
        resolutionCarousel.setListener(this);

        // White balance
        whiteBalanceCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.VDOWB);
        whiteBalanceCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_vdowb, R.array.pref_values_vdowb, R.array.pref_entries_vdowb));
        whiteBalanceCarousel.setListener(this);

        // Effect
        effectCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.VDOCEF);
        effectCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_vdocef, R.array.pref_values_vdocef, R.array.pref_entries_vdocef));
        effectCarousel.setListener(this);

        return rootView;
    }

    @Override
    public final void onModeChanged(int moduleId, String chosenKey, int chosen, String setting) {

        // super persists the index and shows the toast; the switch then tracks the choice and
        // informs the camera.
        super.onModeChanged(moduleId, chosenKey, chosen, setting);

        switch (moduleId) {

            case R.id.VDORES:
                getChanges().put(TrackingAction.SettingsVideoResolution, chosen);
                model.setVideoResolution(chosen);
                break;

            // Uses the same tracking action as photo white balance, so the reported event does not
            // say which mode it came from.
            case R.id.VDOWB:
                getChanges().put(TrackingAction.SettingsWhitebalance, chosen);
                model.setVideoWhiteBalance(chosen);
                break;

            case R.id.VDOCEF:
                getChanges().put(TrackingAction.SettingsEffect, chosen);
                model.setVideoEffect(chosen);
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
        // Got a response on video resolution
        if (CameraProperty.VideoResolution.matches(event))
            resolutionCarousel.scrollToItem((Integer) event.getNewValue());
            // Got a response on video white balance
        else if (CameraProperty.VideoWhiteBalance.matches(event))
            whiteBalanceCarousel.scrollToItem((Integer) event.getNewValue());
            // Got a response on video effect
        else if (CameraProperty.VideoEffect.matches(event))
            effectCarousel.scrollToItem((Integer) event.getNewValue());
    }
}
