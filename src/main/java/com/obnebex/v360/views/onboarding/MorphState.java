/*
 * Holds one AnimateableView transition: start and end bounds plus start and end alpha.
 * AnimateableView reads the package-private fields directly while blending.
 */
package com.obnebex.v360.views.onboarding;

import android.graphics.Rect;

public final class MorphState {
    Rect startBounds;
    Rect endBounds;
    float startAlpha;
    float endAlpha;

    /**
     * With null bounds, AnimateableView changes only alpha for this state.
     */
    public static final MorphState ofAlpha(float startAlpha, float endAlpha) {
        MorphState state = new MorphState(null, null);
        state.startAlpha = startAlpha;
        state.endAlpha = endAlpha;
        return state;
    }

    public final MorphState setStartAlpha(float startAlpha) {
        this.startAlpha = startAlpha;
        return this;
    }

    public final MorphState setEndAlpha(float endAlpha) {
        this.endAlpha = endAlpha;
        return this;
    }

    /**
     * endAlpha defaults to 1 and startAlpha to 0, so a state built only from bounds also fades in
     * unless the setters change it.
     */
    public MorphState(Rect start, Rect end) {
        this.startBounds = start;
        this.endBounds = end;
        this.endAlpha = 1;
    }
}
