/*
 * Lets a fragment claim the Back press before the activity's default handling.
 */
package com.obnebex.v360.activities;

public interface BackPressHandler {
    boolean handleBackPressed();
}
