/*
 * A check run when OK is pressed in a V360EditTextPreference dialog; returning false keeps the
 * dialog open.
 */
package com.obnebex.v360.views.settings;

import android.widget.EditText;

public interface TextPreferenceValidator {

    boolean validate(V360EditTextPreference sender, EditText editText);

}
