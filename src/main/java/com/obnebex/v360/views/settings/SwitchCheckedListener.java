/*
 * Connects a switch widget to its V360SwitchPreference: each user toggle is offered to the
 * preference's change listener, and an accepted state is written to the preference with
 * setChecked.
 */
package com.obnebex.v360.views.settings;

import android.widget.CompoundButton;

final class SwitchCheckedListener implements CompoundButton.OnCheckedChangeListener {
    private V360SwitchPreference preference;

    SwitchCheckedListener(V360SwitchPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onCheckedChanged(CompoundButton view, boolean isChecked) {
        // Revert the switch when the change listener rejects the new state.
        if (!this.preference.callChangeListener(isChecked)) {
            view.setChecked(!isChecked);
        } else {
            // setChecked stores the new state in the preference and persists it.
            this.preference.setChecked(isChecked);
        }
    }
}
