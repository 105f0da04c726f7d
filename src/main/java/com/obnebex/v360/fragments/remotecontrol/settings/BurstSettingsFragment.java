/*
 * Settings screen for burst photo mode. It builds six carousels, each backed by a
 * ChoicePreference, and routes every user choice through onModeChanged to the matching photo
 * setter on the model. It records all choices except the timer for the idle report. On resume it
 * asks the model to refresh the photo and photo-timer settings. The model's property events then
 * scroll the matching carousel to the reported index, so the carousels follow the camera's state
 * and not only the locally stored preference. propertyChange casts each new value to Integer and
 * checks the branches in order; an event matching none of them is ignored.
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

public final class BurstSettingsFragment extends BaseSettingsFragment {

    /**
     * Kept as fields so that propertyChange can scroll each carousel to the value the camera
     * reports; they are assigned in onCreateView.
     */
    private ModeSettingsCarousel burstRateCarousel;
    private ModeSettingsCarousel whiteBalanceCarousel;
    private ModeSettingsCarousel exposureCarousel;
    private ModeSettingsCarousel resolutionCarousel;
    private ModeSettingsCarousel effectCarousel;
    private ModeSettingsCarousel timerCarousel;

    @Override
    public final void onIdle() {

        super.onIdle();
    }

    @Override
    public final String getTitle() {

        return getString(R.string.setting_category_burst);
    }

    @Override
    protected final void onConnected() {

        // Burst settings are fetched from the same photo and photo-timer endpoints as the photo
        // screen, and the replies arrive as property events.
        model.refreshSettings(ApiEndpoint.PhotoSettings, ApiEndpoint.PhotoTimerSettings);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
                                   Bundle savedInstanceState) {

        // Inflated with the activity's inflater and attachToRoot false, because the fragment
        // manager adds the returned view to the container itself.
        final View rootView = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings_photoburst, container, false);

        // Burst rate
        burstRateCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.PICBUR);
        // Each ChoicePreference pairs a preference key with parallel value and entry arrays, and
        // setListener(this) sends the carousel's choice to onModeChanged, whose cases match these
        // view ids.
        burstRateCarousel.setDataSource(new ChoicePreference(getActivity(), R.string.pref_key_picbur, R.array.pref_values_picbur, R.array.pref_entries_picbur));
        burstRateCarousel.setListener(this);

        // White balance
        whiteBalanceCarousel = (ModeSettingsCarousel) rootView.findViewById(R.id.PICWB);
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

        // super stores the index in shared preferences and shows the toast before the camera is
        // told.
        super.onModeChanged(moduleId, chosenKey, chosen, setting);

        // An id with no case gets only the preference write and toast from super.
        switch (moduleId) {

            case R.id.PICBUR:
                getChanges().put(TrackingAction.SettingsBurstRate, chosen);
                model.setPhotoBurstRate(chosen);
                break;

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

            // The timer is sent to the camera but is not put into the change map, so onIdle never
            // reports it.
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
        // Got a response on burst rate
        if (CameraProperty.PhotoBurstRate.matches(event))
            burstRateCarousel.scrollToItem((Integer) event.getNewValue());
            // Got a response on photo resolution
        else if (CameraProperty.PhotoResolution.matches(event))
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
