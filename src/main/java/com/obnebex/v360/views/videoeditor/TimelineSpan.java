package com.obnebex.v360.views.videoeditor;

/**
 * Holds an index together with a start and an end position.
 * <p/>
 */
final class TimelineSpan {
    /**
     * The index of the span.
     */
    int index;
    /**
     * Start position.
     */
    float start;
    /**
     * End position.
     */
    float end;

    /**
     * Constructor for initialization.
     *
     * @param index the index of the span.
     * @param start the start position.
     * @param stop  the end position.
     */
    public TimelineSpan(final int index, final float start, final float stop) {
        // Stored as given, with no check that start is not after stop.
        this.index = index;
        this.start = start;
        this.end = stop;
    }
}
