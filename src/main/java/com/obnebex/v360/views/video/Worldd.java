package com.obnebex.v360.views.video;

/**
 * The device's roll (theta, radians) as the orientation sensor last reported it. The shot-glass
 * gesture handling reads it to pick the drag direction on a tilted glass.
 */
final class Worldd {
    private static volatile float theta;

    private Worldd() {
    }

    static float getTheta() {
        return theta;
    }

    static void setTheta(float theta) {
        Worldd.theta = theta;
    }
}
