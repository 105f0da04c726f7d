package com.obnebex.v360.media.video.resolution;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;

/**
 * Tells whether the device's H.264 decoder can play a video of a given size.
 */
public final class ResolutionChecker {

    /** Used where the platform lists no decoder capabilities: a 1080p frame. */
    private static final int DEFAULT_MAX_PIXELS = 1920 * 1088;

    private ResolutionChecker() {
    }

    public static boolean isSupported(int width, int height) {
        if (Build.VERSION.SDK_INT >= 21) {
            boolean found = false;
            for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.ALL_CODECS).getCodecInfos()) {
                if (info.isEncoder()) {
                    continue;
                }
                for (String type : info.getSupportedTypes()) {
                    if (type.equalsIgnoreCase("video/avc")) {
                        found = true;
                        MediaCodecInfo.VideoCapabilities caps = info.getCapabilitiesForType(type).getVideoCapabilities();
                        if (caps != null && (caps.isSizeSupported(width, height) || caps.isSizeSupported(height, width))) {
                            return true;
                        }
                    }
                }
            }
            if (found) {
                return false;
            }
        }
        return width * height <= DEFAULT_MAX_PIXELS;
    }
}
