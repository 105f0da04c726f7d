/*
 * Shows four carousels for the video timelapse settings: interval, white balance, resolution and
 * effect. Each carousel gets its choices from a ChoicePreference built from a preference key and a
 * pair of value and entry arrays. A user's pick reaches onModeChanged, which records it in
 * getChanges() under an analytics action and passes it to the camera model. Model changes come
 * back through propertyChange and scroll the matching carousel. onConnected asks the model to
 * replay and re-request the video settings.
 */
package com.obnebex.v360.fragments.remotecontrol.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obnebex.common.analytics.events.TrackingAction;
import com.obnebex.v360.R;
import com.obnebex.v360.data.listeners.ApiEndpoint;
import com.obnebex.v360.data.listeners.CameraProperty;
import com.obnebex.v360.views.remotecontrol.ModeSettingsCarousel;
import com.obnebex.v360.views.settings.V360EditTextPreference;

import java.beans.PropertyChangeEvent;

public final class VideoTimelapseSettingsFragment extends BaseSettingsFragment
{
	/**
	 * Assigned only in onCreateView, and propertyChange dereferences them without a check, so
	 * property events must not reach this fragment before its view is created.
	 */
	private ModeSettingsCarousel timelapseCarousel;
	private ModeSettingsCarousel whiteBalanceCarousel;
	private ModeSettingsCarousel resolutionCarousel;
	private ModeSettingsCarousel effectCarousel;

	public VideoTimelapseSettingsFragment() {}

	@Override
	public String getTitle()
	{
		return getString(R.string.setting_category_timelapse);
	}

	@Override
	protected void onConnected()
	{
		// For VideoSettings, refreshSettings fires the cached resolution, timelapse interval,
		// white balance and effect at once, so the carousels are positioned before the camera
		// answers. It then calls requestVideoSettings every time, with no 1000 ms throttle.
		model.refreshSettings(ApiEndpoint.VideoSettings);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// attachToRoot is false because the fragment framework attaches the returned view to
		// container itself.
		View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_settings_videotimelapse, container, false);

		//video timelapse settings
		timelapseCarousel = (ModeSettingsCarousel) view.findViewById(R.id.VDOTLP);
		// Each carousel registers this fragment as its listener, and onModeChanged tells them
		// apart by their view ids. The other three carousels follow the same pattern.
		timelapseCarousel.setDataSource(new com.obnebex.v360.browse.ChoicePreference(getActivity(),R.string.pref_key_vdotlp, R.array.pref_values_vdotlp, R.array.pref_entries_vdotlp));
		timelapseCarousel.setListener(this);

		//video whitebalance settings
		whiteBalanceCarousel = (ModeSettingsCarousel) view.findViewById(R.id.VDOWB);
		whiteBalanceCarousel.setDataSource(new com.obnebex.v360.browse.ChoicePreference(getActivity(),R.string.pref_key_vdowb, R.array.pref_values_vdowb, R.array.pref_entries_vdowb));
		whiteBalanceCarousel.setListener(this);

		//video resolution settings
		resolutionCarousel = (ModeSettingsCarousel) view.findViewById(R.id.VDORES);
		resolutionCarousel.setDataSource(new com.obnebex.v360.browse.ChoicePreference(getActivity(), R.string.pref_key_vdores, R.array.pref_values_vdores, R.array.pref_entries_vdores));
		resolutionCarousel.setListener(this);

		//video effect settings
		effectCarousel = (ModeSettingsCarousel) view.findViewById(R.id.VDOEF);
		effectCarousel.setDataSource(new com.obnebex.v360.browse.ChoicePreference(getActivity(), R.string.pref_key_vdocef, R.array.pref_values_vdocef, R.array.pref_entries_vdocef));
		effectCarousel.setListener(this);

		return view;
	}

	@Override
	public void onModeChanged(int viewId, String key, int value, String description)
	{
		// The base class handles the change first; the switch then adds the per-setting work.
		super.onModeChanged(viewId, key, value, description);
		// A view id outside these four cases does nothing past the super call.
		switch(viewId)
		{
			case R.id.VDORES:
				// The change is recorded before the model setter runs, so it is logged even if the
				// camera update later fails.
				getChanges().put(TrackingAction.SettingsVideoResolution, value);
				model.setVideoResolution(value);
				break;
			case R.id.VDOTLP:
				getChanges().put(TrackingAction.SettingsTimelapseInterval, value);
				model.setTimelapseInterval(value);
				break;
			case R.id.VDOWB:
				getChanges().put(TrackingAction.SettingsWhitebalance, value);
				model.setVideoWhiteBalance(value);
				break;
			case R.id.VDOEF:
				getChanges().put(TrackingAction.SettingsEffect, value);
				model.setVideoEffect(value);
				break;
		}
	}

	@Override
	public boolean validate(V360EditTextPreference preference, EditText editText)
	{
		// Returns false for every preference and text, whatever the input.
		return false;
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		// The branches are checked in order and only the first match acts. getNewValue() is
		// unboxed to int, so the event must carry an Integer or the cast throws. refreshSettings
		// also fires TimelapseInterval for PhotoSettings, using the photo interval, so any such
		// event reaching this fragment moves the timelapse carousel as well.
		if(CameraProperty.TimelapseInterval.matches(evt))
		{
			timelapseCarousel.scrollToItem((int) evt.getNewValue());
		}
		else if(CameraProperty.VideoResolution.matches(evt))
		{
			resolutionCarousel.scrollToItem((int) evt.getNewValue());
		}
		else if(CameraProperty.VideoWhiteBalance.matches(evt))
		{
			whiteBalanceCarousel.scrollToItem((int) evt.getNewValue());
		}
		else if(CameraProperty.VideoEffect.matches(evt))
		{
			effectCarousel.scrollToItem((int) evt.getNewValue());
		}
	}
}
