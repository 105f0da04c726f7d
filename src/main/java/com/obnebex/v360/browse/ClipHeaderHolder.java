/*
 * Caches a clip header's title view for reuse without repeated lookups.
 */
package com.obnebex.v360.browse;

import android.widget.TextView;

final class ClipHeaderHolder {
    public TextView titleView;
}
