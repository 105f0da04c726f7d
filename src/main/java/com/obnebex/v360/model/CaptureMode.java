package com.obnebex.v360.model;

/**
 * Each constant carries a numeric code returned by getValue. Declaration order differs from code
 * order, so ordinal() is not the code.
 */
public enum CaptureMode {

    /**
     * A regular video clip.
     */
    Video(1),

    /**
     * A single photo.
     */
    Photo(0),

    /**
     * A burst of photos.
     */
    PhotoBurst(2),

    /**
     * A timelapse video clip
     */
    VideoTimelapse(5),

    /**
     * A surveillance mode video clip.
     */
    Surveillance(6);

    private int value;

    private CaptureMode(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

}
