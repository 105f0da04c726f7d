package com.obnebex.v360.data.timing;

/**
 * Stores the start of a bounded operation and its current progress percentage and computes
 * the remaining time from the duration scaled by that percentage.
 */
public class SpeedScaledTimer {
    private long startTime;
    private int speedPercent;
    private double targetDuration;
    private double elapsed;

    public Object getRemaining() {
        return computeRemaining();
    }

    public Long computeRemaining() {
        return (long)(targetDuration - elapsed);
    }

    public boolean updateSpeed(long currentTime, int currentSpeed) {
        boolean changed = false;
        if (startTime == 0) {
            // timer not yet initialized
            startTime = currentTime;
        } else if (speedPercent != currentSpeed) {
            // speed has changed, recompute duration
            speedPercent = currentSpeed;
            elapsed = currentTime - startTime;
            double remaining = (1.0 / (currentSpeed / 100.0)) * elapsed;
            this.targetDuration = remaining;
            changed = true;
        }
        return changed;
    }
}
