package com.obnebex.v360.model.dolly;

/**
 * Interface for reacting to changes in a dolly shot.
 */
public interface DollyShotListener {

    /**
     * Callback triggered after changing the animation path.
     *
     * @param model The recording model where changes occurred.
     */
    void onDollyShotChanged(DollyShotModel model);

}
