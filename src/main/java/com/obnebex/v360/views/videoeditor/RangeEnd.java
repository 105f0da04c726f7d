/*
 * Identifies which end of a range is meant, minimum or maximum.
 */
package com.obnebex.v360.views.videoeditor;

enum RangeEnd {
    MIN, MAX
}
