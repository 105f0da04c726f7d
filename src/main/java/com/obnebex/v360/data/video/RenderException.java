/*
 * Checked exception for rendering failures, carrying the given error string as its message.
 */
package com.obnebex.v360.data.video;

final public class RenderException extends Exception {

    public RenderException(int mTextureID, String errString) {
        super (errString);
    }

}
