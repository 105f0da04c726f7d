package com.obnebex.common.font;

import android.content.Context;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Wraps an activity's base context so that inflated text views get the configured font.
 */
public class FontContextWrapper extends CalligraphyContextWrapper {

    public FontContextWrapper(Context base) {
        super(base, CalligraphyConfig.get().getAttrId());
    }
}
