/*
 * Copies Java arrays into direct, native-byte-order buffers rewound to position 0, the form OpenGL
 * reads vertex and index data from.
 */
package com.obnebex.common.util.graphics.gl;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

/**
 * Native-order direct buffers for vertex and index data handed to OpenGL.
 */
public final class GlUtils {

    private GlUtils() {
    }

    public static FloatBuffer asFloatBuffer(float[] values) {
        // Four bytes per float; e.g. 12 floats take 48 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Rewound so GL reads from the first value.
        buffer.put(values).position(0);
        return buffer;
    }

    public static ShortBuffer asShortBuffer(short[] values) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(values.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        buffer.put(values).position(0);
        return buffer;
    }
}
