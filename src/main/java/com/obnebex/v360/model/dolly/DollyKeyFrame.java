package com.obnebex.v360.model.dolly;

import java.io.Serializable;

/**
 * Data class representing a keyframe in a dollyshot.
 */
public final class DollyKeyFrame implements Serializable, Comparable {

    /**
     * Whether the angle of this frame is held until the next key frame.
     */
    private boolean locked;

    /**
     * The angle of the camera.
     */
    private float angle;

    /**
     * The time of the keyframe relative to the start of the dollyshot.
     */
    private int timeMs;

    public DollyKeyFrame() {
    }

    public DollyKeyFrame(int frameTime, float angle) {
        this.timeMs = frameTime;
        this.angle = angle;
    }

    /**
     * Orders by time only, matching equals. Two frames at the same time are equal whatever their
     * angle or lock.
     */
    @Override
    public final int compareTo(Object o) {
        DollyKeyFrame other = (DollyKeyFrame)o;
        if(this.timeMs > other.timeMs) return 1;
        if(this.timeMs < other.timeMs) return -1;
        return 0;
    }

    @Override
    public final boolean equals(Object o) {
        if (!(o instanceof DollyKeyFrame)) {
            return false;
        }
        DollyKeyFrame f = (DollyKeyFrame) o;
        return timeMs == f.timeMs;
    }

    public final float getAngle() {
        return angle;
    }

    public final void setAngle(float angle) {
        this.angle = angle;
    }

    public final int getTime() {
        return timeMs;
    }

    public final void setTime(int timeMs) {
        this.timeMs = timeMs;
    }

    @Override
    public final int hashCode() {
        return timeMs ^ (timeMs >>> 32);
    }

    public final boolean isLocked() {
        return locked;
    }

    public final void setLocked(boolean locked) {
        this.locked = locked;
    }
}
