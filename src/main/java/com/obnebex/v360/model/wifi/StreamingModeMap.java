package com.obnebex.v360.model.wifi;

/**
 * Maps the 1-based stream type of setStreamingSource (1 video, 2 photo, 3 stop) to the case
 * numbers of its switch: 1 gives streaming mode 2, 2 gives mode 3, anything else mode 0.
 */
final class StreamingModeMap {
    static final int[] modes = {1, 2, 3};

    private StreamingModeMap() {
    }
}
