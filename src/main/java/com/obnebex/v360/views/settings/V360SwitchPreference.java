/*
 * A switch preference drawn with the app's own switch widget layout, whose switch is wired to a
 * SwitchCheckedListener so user toggles go through the change listener before being stored. Each
 * constructor sets that widget layout. Each bind pushes the stored checked state into the switch,
 * then attaches the single listener instance this preference owns.
 */
package com.obnebex.v360.views.settings;

import android.content.Context;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.Switch;

import com.obnebex.v360.R;

public class V360SwitchPreference extends SwitchPreference {

    private final SwitchCheckedListener checkListener = new SwitchCheckedListener(this);

    public V360SwitchPreference(Context context) {
        super(context, null);
        setWidgetLayoutResource(R.layout.switch_preference_item);
    }

    public V360SwitchPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWidgetLayoutResource(R.layout.switch_preference_item);
    }

    public V360SwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWidgetLayoutResource(R.layout.switch_preference_item);
    }

    /**
     * Re-declared here so that SwitchCheckedListener, in this package, may call it.
     */
    @Override
    protected boolean callChangeListener(Object newValue) {
        return super.callChangeListener(newValue);
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);

        // Only a Checkable with the switchWidget id is updated; any other view, or none, is left
        // alone.
        View checkableView = view.findViewById(R.id.switchWidget);
        if (checkableView != null && checkableView instanceof Checkable) {
            // The listener is removed while the stored state is set, so restoring a recycled row's
            // switch does not count as a user change.
            if (checkableView instanceof Switch) {
                ((Switch) checkableView).setOnCheckedChangeListener(null);
            }
            ((Checkable)checkableView).setChecked(isChecked());
            if (checkableView instanceof Switch) {
                final Switch switchView = (Switch) checkableView;
                switchView.setOnCheckedChangeListener(checkListener);
            }
        }
    }
}
