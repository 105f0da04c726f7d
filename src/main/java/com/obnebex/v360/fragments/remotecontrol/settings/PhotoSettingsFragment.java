/*
 * Settings screen for still photo mode. It has the same flow as the burst screen but no burst-rate
 * carousel: five carousels are built from ChoicePreference sources, and choices go through
 * onModeChanged to the model's photo setters. Every choice except the timer is recorded for the
 * idle report. The refresh on resume requests the photo and photo-timer settings. propertyChange
 * moves the carousel whose CameraProperty matches the event to the reported Integer index and
 * ignores any other event, including burst-rate replies from the shared endpoint.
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

public final class PhotoSettingsFragment extends BaseSettingsFragment {

    /**
     * References kept so that model events can move each carousel; they stay unset until
     * onCreateView runs.
     */
    private ModeSettingsCarousel whiteBalanceCarousel;
    private ModeSettingsCarousel exposureCarousel;
    private ModeSettingsCarousel resolutionCarousel;
    private ModeSettingsCarousel effectCarousel;
    private ModeSettingsCarousel timerCarousel;

    @Override
    public final String getTitle() {

        return getString(R.string.setting_category_photo);
    }

    @Override
    protected final void onConnected() {

        // Requests the same two endpoints as the burst screen, so both screens receive the same
        // property events.
        model.refreshSettings(ApiEndpoint.PhotoSettings, ApiEndpoint.PhotoTimerSettings);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        // The layout must contain a ModeSettingsCarousel for each id looked up below, because the
        // results are cast and used without checks.
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings_photo, container, false);

        // White balance
        whiteBalanceCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.PICWB);
        // The white balance, exposure, resolution, effect and timer carousels use the same
        // preference keys as the burst screen, so a choice made on either screen is stored under
        // the same key.
        whiteBalanceCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_picwb, R.array.pref_values_picwb, R.array.pref_entries_picwb));
        whiteBalanceCarousel.setListener(this);

        // Exposure
        exposureCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.PICEXP);
        exposureCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_picexp, R.array.pref_values_picexp, R.array.pref_entries_picexp));
        exposureCarousel.setListener(this);

        // Photo resolution
        resolutionCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.PICRES);
        resolutionCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_picres, R.array.pref_values_picres, R.array.pref_entries_picres));
        resolutionCarousel.setListener(this);

        // Still capture effect
        effectCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.PICEF);
        effectCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_piccef, R.array.pref_values_piccef, R.array.pref_entries_piccef));
        effectCarousel.setListener(this);

        // Timer (still capture)
        timerCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.PICTIMER);
        timerCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_pictimer, R.array.pref_values_pictimer, R.array.pref_entries_pictimer));
        timerCarousel.setListener(this);

        return rootView;
    }

    @Override
    public final void onModeChanged(int moduleId, String chosenKey, int chosen, String setting) {

        // Preference storage and the toast happen in super before the camera call.
        super.onModeChanged(moduleId, chosenKey, chosen, setting);

        // moduleId is compared against the view ids given to findViewById above; any other id does
        // nothing here.
        switch (moduleId) {

            case R.id.PICWB:
                getChanges().put(TrackingAction.SettingsWhitebalance, chosen);
                model.setPhotoWhiteBalance(chosen);
                break;

            case R.id.PICEXP:
                getChanges().put(TrackingAction.SettingsPhotoExposure, chosen);
                model.setPhotoExposure(chosen);
                break;

            case R.id.PICRES:
                getChanges().put(TrackingAction.SettingsPhotoResolution, chosen);
                model.setPhotoResolution(chosen);
                break;

            case R.id.PICEF:
                getChanges().put(TrackingAction.SettingsEffect, chosen);
                model.setPhotoEffect(chosen);
                break;

            // As on the burst screen, the timer goes only to the model and is left out of the
            // change map.
            case R.id.PICTIMER:
                model.setPhotoTimer(chosen);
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
        // Got a response on photo resolution
        if (CameraProperty.PhotoResolution.matches(event))
            resolutionCarousel.scrollToItem((Integer) event.getNewValue());
            // Got a response on photo white balance
        else if (CameraProperty.PhotoWhiteBalance.matches(event))
            whiteBalanceCarousel.scrollToItem((Integer) event.getNewValue());
            // Got a response on photo exposure
        else if (CameraProperty.PhotoExposure.matches(event))
            exposureCarousel.scrollToItem((Integer) event.getNewValue());
            // Got a response on photo effect
        else if (CameraProperty.PhotoEffect.matches(event))
            effectCarousel.scrollToItem((Integer) event.getNewValue());
            // Got a response on photo timer
        else if (CameraProperty.PhotoTimer.matches(event))
            timerCarousel.scrollToItem((Integer) event.getNewValue());
    }
}
