package com.obnebex.v360.views.videoeditor;

/**
 * Sets of resource IDs used by the video editor views.
 * <p/>
 */
public final class ResourceIds {
    /**
     * Each array holds six resource IDs; both arrays have equal length.
     */
    public static final int[] handleResIds = {2131361888, 2131361886, 2131361887,
            2131361883, 2131361885, 2131361884};

    public static final int[] trackResIds = {2131361882, 2131361880, 2131361881,
            2131361877, 2131361879, 2131361878};
}
