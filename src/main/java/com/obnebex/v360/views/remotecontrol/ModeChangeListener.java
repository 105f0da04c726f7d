/*
 * Callback for a settings carousel selection, carrying the view id, the preference key, and the
 * chosen value and label.
 */
package com.obnebex.v360.views.remotecontrol;

public interface ModeChangeListener {
    void onModeChanged(int viewId, String key, int selectedValue, String selectedLabel);
}
