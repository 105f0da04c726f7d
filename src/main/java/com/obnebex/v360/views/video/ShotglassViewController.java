/*
 * Draws a mesh whose shape is blended by a tilt amount between 0 and 1, with an optional drop
 * shadow and line indicator, and turns touch gestures into horizontal scrolling, vertical panning,
 * pinch zoom and a tilt that snaps to 0 or 1. draw needs both shader programs from initGraphics
 * and the mesh from setScreenSize, so those two must run on the GL thread before the first frame.
 * After that, updateFrame runs before each draw call. Gesture handlers, setScrollOffset and the
 * setters write shared fields (tiltPosition, scrollVelocity, tiltAngle, tiltOffset, zoom).
 * updateFrame folds these into effectiveOffset, and draw sends them to the shaders as uniforms.
 * setBitmap only copies or downscales a still image under the object lock; the next updateFrame
 * turns that pending bitmap into a texture on unit 3 and deletes the one it replaces.
 */
package com.obnebex.v360.views.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLES30;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import android.preference.PreferenceManager;
import com.obnebex.common.util.graphics.BitmapUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

import com.obnebex.common.analytics.LogManager;
import com.obnebex.common.util.graphics.gl.GlProgram;
import com.obnebex.v360.R;

public final class ShotglassViewController
{
	static final LogManager log = LogManager.getLogger("ShotglassViewController");

	int mVideoHeight;
	int mVideoWidth;
	/**
	 * Screen height divided by the per-eye video height, recomputed by setVideoSize and
	 * setScreenSize whenever both are nonzero; handleTouch uses it to limit panning while zoomed.
	 */
	float mVideoScale;
    private int mTextureID;
    private int mOverlayTextureID;
    private int mOverlayLeftEndTextureID;
    private int mOverlayRightEndTextureID;
    private int mShadowTextureID;
    /**
     * Texture holding the current still image; 0 means setBitmap has queued a new image that
     * updateFrame has not uploaded yet.
     */
    private int mCurrentImageTextureID;
    /**
     * Texture id set aside by setBitmap so that updateFrame, which runs with the GL context, can
     * delete it before creating the replacement.
     */
    private int mRetiredImageTextureID;
	private int mIndicatorTextureID;


    private float[] mMVPMatrix = new float[16];
    private final float[] mModelViewMatrix = new float[16];
    private float[] mProjectionMatrix = new float[16];
    private float[] mModelMatrix = new float[16];
    private float[] mViewMatrix = new float[16];
    private float[] transformMatrix = new float[16];

    // Buffer Handles
    private IntBuffer mBuffers = IntBuffer.allocate(11);

    private boolean mBitmapReady;

    private Bitmap mPendingBitmap;
    protected float zoom;

    private int mMVPMatrixHandle;
    private int mOverlayBlendFactor;
    private int mVideoBlendFactor;
    private int mVertexBlendFactor;
    private int mXOffset;
    private int mYOffset;
    private int mPhotoSamplerHandle;
    private int mOverlaySamplerHandle;
    private int mStackedAtCoord;
    private int mUpsideDown;

    private int mShadowMVPMatrixHandle;
    private int mShadowVertexBlendFactor;
    private int mShadowTextureHandle;

	private int mIndicatorMVPMatrixHandle;
	private int mIndicatorVertexBlendFactor;
	private int mIndicatorTextureHandle;

    /**
     * Largest side a still image may have; setBitmap scales down anything whose width or height
     * reaches it.
     */
    private float maxBitmapSize = 2048;

    private float tiltAngle; //0 to 1 (one being photosphere)

    /**
     * Only read at full tilt: draw sends it as the yOffset uniform, and handleTouch clamps it to
     * the pan range allowed by the current zoom.
     */
    float tiltOffset; //-1 to 1, depending on how much we've changed the frame's vertical position, relative to the height of the video.
    float scrollVelocity; //calculated differently when dragging versus when not dragging

    boolean tiltInProgress; //usually false, unless view is actively tilting

    private boolean renderEnabled;

    /**
     * Restored into tiltAngle on every touch move while unzoomed and unpinned, so a drag keeps the
     * tilt it started with unless onScroll shifts this value.
     */
    float dragStartOffset; // the tilt angle at start of every drag

	private Context context;

    private boolean shadowEnabled;
    private boolean transparentBackground;
    private boolean stackedVideo;
    private boolean flatMode;
    private boolean panoramaMode;
    private boolean indicatorEnabled;

    float tiltPosition; /* from 0 to 1.0 --- Should always equal effectiveOffset when not pinned, since they are literally same thing, except in photo case, where they diverge.
     scrollOffset isn't used when pinned.*/

    private float scrollOffset; /* in GL coords. so -1 to 1 */

    /* when tilted fully: effectiveOffset = tiltPosition + scrollOffset */

    private boolean pinned;
    private boolean allowScroll;
    private GestureDetector scrollDetector;
    private GestureDetector tapDetector;
    private ScaleGestureDetector scaleDetector;
    
    private GlProgram shotglassProgram;
    private GlProgram shadowProgram; //drop shadow.
	private GlProgram lineProgram;

    /**
     * The horizontal offset actually drawn, rebuilt each updateFrame from tiltPosition, plus
     * scrollOffset at full tilt; wrapped to -1..1, or clamped to 0..0.8 when pinned.
     */
    private float effectiveOffset;
    private int screenHeight;
    private int screenWidth;

    private Mesh mesh; //shotglassmesh
    private boolean upsideDown;
    /**
     * Set by the mode setters so that the next updateFrame rebuilds the mesh for the new mode.
     */
    private boolean meshDirty;
    private boolean dragging;
    private boolean muted;
    private boolean orientationEnabled = true;
    private boolean zoomEnabled = true;


    /**
     * Needs a context that can reach the default shared preferences, because the starting tilt is
     * read from them. The constructor makes no GL calls, so it can run before a GL context exists.
     */
    public ShotglassViewController(Context context, boolean transparentBackground) {

        Matrix.setIdentityM(transformMatrix, 0);

        this.transparentBackground = transparentBackground;
        this.context = context;
        this.zoom = 1.0f;

        this.shadowEnabled = true;
        this.renderEnabled = true;

        // Three detectors get the same touch stream from handleTouch: one for drags and flings,
        // one only for confirmed single taps, and one for pinches.
        scrollDetector = new GestureDetector(context, new GestureListener());

	    tapDetector = new GestureDetector(this.context, new GestureDetector.SimpleOnGestureListener() {
		    @Override
		    public boolean onSingleTapConfirmed(MotionEvent e) {
			    if (listener != null)
				    listener.onTap();
			    return true;
		    }
	    });

        scaleDetector = new ScaleGestureDetector(context, new ScaleListener());

        //set the initial tilt amount from prefs.
        tiltAngle = PreferenceManager.getDefaultSharedPreferences(this.context)
                .getFloat("persistent-tilt-angle", 0);

        // Passing the stored value through setTiltAngle clamps a stored out-of-range tilt into
        // 0..1.
        setTiltAngle(tiltAngle);

    }

	public final void setTransformMatrix(final float[] matrix) {
		this.transformMatrix = matrix;
	}

    // Wraps the offset back into the -1..1 range.
    static float wrapUnit(float offset) {
        while (offset < -1) offset += 1;
        while (offset > 1)  offset -= 1;
        // Each loop steps by a whole 1, so 1.3 becomes 0.3 and -1.5 becomes -0.5; values already
        // in -1..1, including both ends, come back unchanged.
        return offset;
    }

    /**
     * Must run with the GL context current and after initGraphics and setScreenSize, because it
     * reads the programs, buffer handles and mesh those create. Draws up to three passes in order:
     * shadow quad, main mesh, then indicator quad, with depth testing enabled in initGraphics.
     */
    public final void draw() {

        if (flatMode || panoramaMode) {
            GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        } else {
            // Set the background frame color
            if (transparentBackground)
                GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
            else
                GLES20.glClearColor(1.0f, 1.0f, 1.0f, 0.0f);
        }

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

	    // The clear happens before this check, so turning rendering off still blanks the surface
	    // each frame instead of leaving the last image.
	    if (!renderEnabled) return;

        // Both factors are 0 or 1: the overlay is switched fully on while pinned, and the video
        // factor drops to 0 once a still image is ready.
        float overlayBlendFactor = pinned ? 1.0f : 0.0f;
        float videoBlendFactor = mBitmapReady ? 0.0f : 1.0f;


        // Set the camera position (View matrix)
        Matrix.setIdentityM(mMVPMatrix, 0);
        // mModelMatrix is reset to identity here because the tilt and scale from updateModelMatrix
        // are already baked into the mesh's transformed vertices; only panorama mode adds a model
        // transform, a push of 3 units along -z.
        Matrix.setIdentityM(mViewMatrix, 0);
        Matrix.setIdentityM(mModelMatrix, 0);

        if (panoramaMode) {
            float[] panoramaRotation = new float[16];
            Matrix.setIdentityM(panoramaRotation, 0);

            float[] panoramaTranslation = new float[16];
            Matrix.setIdentityM(panoramaTranslation, 0);
            Matrix.translateM(panoramaTranslation, 0, 0, 0f, -3f);
            Matrix.multiplyMM(mModelMatrix, 0, panoramaRotation, 0, panoramaTranslation, 0);
        }

	    // With an identity view matrix, the model-view matrix equals the model matrix, and MVP
	    // becomes the orthographic projection from setScreenSize times it.
	    Matrix.multiplyMM(mModelViewMatrix, 0, mModelMatrix, 0, mViewMatrix, 0);

        Matrix.multiplyMM( mMVPMatrix, 0, mProjectionMatrix, 0, mModelViewMatrix, 0);

        // Zoom only takes effect at full tilt; at any smaller tilt the pinch-set value is kept but
        // not drawn.
        if (tiltAngle == 1.0f){
            Matrix.scaleM(mMVPMatrix, 0, zoom, zoom, zoom);
        }

        //draw shadow first
        if (shadowEnabled) {
            // Texture units are fixed across the class: 0 video, 3 still image, 4 overlay, 5
            // shadow, 6 indicator; each sampler uniform below is set to the same number.
            GLES20.glActiveTexture(GLES30.GL_TEXTURE5);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mShadowTextureID);

            GLES20.glUseProgram(shadowProgram.getHandle());
            GlProgram.checkGlError("glUseProgram");

            // Vertex attribute pointers were recorded once in uploadBuffers against each array
            // buffer, so this pass only needs the element buffer bound; the array buffer binds
            // that follow do not change those pointers.
            GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBuffers.get(4));
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(5));
            GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(6));

            GLES20.glUniformMatrix4fv(mShadowMVPMatrixHandle, 1, false, mMVPMatrix, 0);
            // Each program gets the squared tilt, so a half tilt sends 0.25 and only the ends, 0
            // and 1, pass through unchanged.
            GLES20.glUniform1f(mShadowVertexBlendFactor, tiltAngle * tiltAngle);

            GLES20.glUniform1i(mShadowTextureHandle, 5);

            // Four unsigned short indices drawn as a triangle strip make the two triangles of one
            // quad.
            GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, 0);
            GlProgram.checkGlError("glDrawElements");
        }

        // Set texture sampler handles
        if (effectiveOffset == 0.f) {
            // Exact float comparisons work here because updateFrame clamps a pinned offset to
            // exactly 0 or 0.8 at the ends, so those values pick the left-end and right-end
            // overlays.
            GLES20.glActiveTexture(GLES30.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayLeftEndTextureID);
        } else if (effectiveOffset == 0.8f) {
            GLES20.glActiveTexture(GLES30.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayRightEndTextureID);
        }
        else {
            GLES20.glActiveTexture(GLES30.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayTextureID);
        }

        //draw the scene.
        GLES20.glUseProgram(shotglassProgram.getHandle());
        GlProgram.checkGlError("glUseProgram");

        //bind the mesh buffers.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBuffers.get(0));
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(1));
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(2));
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(3));
        // The last array buffer bound is index 3, so this re-uploads the mesh texture coordinates
        // every frame; the mesh must already exist.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.getTexCoordCount() * 4,
                mesh.getTexCoordBuffer(), GLES20.GL_DYNAMIC_DRAW);

        //loads mMVPMatrix into shader's uniform [mMVPMatrixHandle].
        GLES20.glUniformMatrix4fv(mMVPMatrixHandle, 1, false, mMVPMatrix, 0);
        GLES20.glUniform1f(mVertexBlendFactor, tiltAngle * tiltAngle);
        // Stacked video gets 0.5 and unstacked video gets 1.0, following the height-to-width test
        // in setVideoSize.
        if (stackedVideo)
            GLES20.glUniform1f(mStackedAtCoord, 0.5f);
        else
            GLES20.glUniform1f(mStackedAtCoord, 1.0f);
        if (upsideDown)
            GLES20.glUniform1f(mUpsideDown, 1.0f);
        else
            GLES20.glUniform1f(mUpsideDown, 0.0f);

        GLES20.glUniform1f(mVideoBlendFactor, videoBlendFactor);
        GLES20.glUniform1f(mOverlayBlendFactor, overlayBlendFactor);
        GLES20.glUniform1f(mXOffset, effectiveOffset);
        GLES20.glUniform1i(mPhotoSamplerHandle, 3);
        GLES20.glUniform1i(mOverlaySamplerHandle, 4);
        // Vertical pan only applies at full tilt; otherwise the shader gets 0, so a leftover
        // tiltOffset has no effect.
        GLES20.glUniform1f(mYOffset, tiltAngle == 1.0f ? tiltOffset : 0.0f);

        // The index count comes from the current mesh, which setScreenSize or updateFrame may have
        // replaced; uploadBuffers must have run for that mesh so buffer 0 holds matching indices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, mesh.getIndexCount(),
                GLES20.GL_UNSIGNED_SHORT, 0);


        GlProgram.checkGlError("glDrawElements");

        //now draw the line indicator
	    if (indicatorEnabled) {
		    // The indicator pass reuses the main MVP matrix and squared tilt, so it moves and
		    // blends with the mesh.
		    GLES20.glActiveTexture(GLES30.GL_TEXTURE6);
		    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mIndicatorTextureID);

		    GLES20.glUseProgram(lineProgram.getHandle());
		    GlProgram.checkGlError("glUseProgram");

		    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBuffers.get(7));
		    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(8));
		    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(9));
		    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(10));

		    GLES20.glUniformMatrix4fv(mIndicatorMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		    GLES20.glUniform1f(mIndicatorVertexBlendFactor, tiltAngle * tiltAngle);

		    GLES20.glUniform1i(mIndicatorTextureHandle, 6);

		    GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, 4, GLES20.GL_UNSIGNED_SHORT, 0);
	    }

        GlProgram.checkGlError("glDrawElements");

        // Blocks until the GPU has finished every command issued above before returning.
        GLES20.glFinish();

    }

    public final void setDragging(boolean dragging){
        this.dragging = dragging;
    }

    public final float getZoom() {
        return zoom;
    }

    public final void setZoom(float zoom) {
        this.zoom = zoom;
    }

    public final boolean isReady() {
        return mBitmapReady;
    }

    /**
     * The view draws no sound; the flag is kept for the player that owns the audio.
     */
    public final void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * When off, sensor yaw given to setScrollOffset is ignored.
     */
    public final void setOrientationEnabled(boolean orientationEnabled) {
        this.orientationEnabled = orientationEnabled;
    }

    /**
     * When off, pinch gestures no longer change the zoom.
     */
    public final void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    /**
     * The device roll in degrees, read by the gesture handling as Worldd's theta (radians).
     */
    public final void setRoll(double roll) {
        Worldd.setTheta((float) Math.toRadians(roll));
    }

    /**
     * While pinned, scrolling can only be switched on; a request to switch it off is ignored until
     * the view is unpinned.
     */
    public final void setAllowScroll(boolean scroll) {
        if (!pinned || scroll) {
            this.allowScroll = scroll;
        }
    }

    public final void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    /**
     * Sets the tilt field directly, with no snapping or preference write, unlike the end of a
     * touch gesture.
     */
    public final void setTiltOn() {
        this.tiltAngle = 1.0f;
    }

    public final float getTiltPosition() {
        return tiltPosition;
    }

    /**
     * The value is wrapped into -1..1, so 1.25 is stored as 0.25.
     */
    public final void setTiltPosition(float tiltOffset) {
        this.tiltPosition = tiltOffset;
        this.tiltPosition = wrapUnit(this.tiltPosition);
    }

    /**
     * Returns 0 until initGraphics has created the external OES texture on unit 0.
     */
    public final int getVideoTextureId() {
        //need to bind video player to this.
        return mTextureID;
    }

    /**
     * Must run on the GL thread before the first draw. Each program binds fixed attribute
     * locations (0 to 7) that must match the indices passed to glVertexAttribPointer in
     * uploadBuffers; changing one side without the other breaks the mesh inputs.
     */
    public final void initGraphics() {
        // Prepare the Shotglass rendering
        this.shotglassProgram = new GlProgram(R.raw.shotglass_vsh, R.raw.shotglass_fsh, this.context) {
            @Override
            public void bindAttributes() {
                bindAttribLocation(2, "aPosition");
                bindAttribLocation(3, "aPositionFlat");
                bindAttribLocation(0, "aTextureCoord");
            }
        };

        //prepare the drop shadow rendering
        shadowProgram = new GlProgram(R.raw.dropshadow_vsh, R.raw.dropshadow_fsh, this.context) {
            @Override
            public void bindAttributes() {
                bindAttribLocation(4, "aShadowPosition");
                bindAttribLocation(1, "aShadowTexCoord");
            }
        };

	    // Prepare the Line in rendering
	    this.lineProgram = new GlProgram(R.raw.line_vsh, R.raw.line_fsh, this.context) {
		    @Override
		    public void bindAttributes() {
			    bindAttribLocation(5, "aLinePosition");
			    bindAttribLocation(7, "aLinePositionFlat");
			    bindAttribLocation(6, "aLineTexCoord");
		    }
	    };


        // Get handle to shotglass shader's mMVPMatrix member
        mMVPMatrixHandle = this.shotglassProgram.getUniformLocation("uMVPMatrix");
        // Uniform locations are looked up once here and cached in fields, so draw must use the
        // same program objects created above.
        mXOffset = this.shotglassProgram.getUniformLocation("xOffset");
        mYOffset = this.shotglassProgram.getUniformLocation("yOffset");
        mVertexBlendFactor = this.shotglassProgram.getUniformLocation("vertexBlendFactor");
        mOverlayBlendFactor = this.shotglassProgram.getUniformLocation("uOverlayBlendFactor");
        mVideoBlendFactor = this.shotglassProgram.getUniformLocation("uVideoBlendFactor");
        mPhotoSamplerHandle = this.shotglassProgram.getUniformLocation("sPhoto");
        mOverlaySamplerHandle = this.shotglassProgram.getUniformLocation("sOverlay");
        mStackedAtCoord = this.shotglassProgram.getUniformLocation("stackedAtCoord");
        mUpsideDown = this.shotglassProgram.getUniformLocation("upsideDown");

        //get handle to drop shadow shader's MVP matrix too
        mShadowMVPMatrixHandle  = shadowProgram.getUniformLocation("uMVPMatrix");
        mShadowVertexBlendFactor = shadowProgram.getUniformLocation("uVertexBlendFactor");
        mShadowTextureHandle = shadowProgram.getUniformLocation("tex");

	    //get handle to line shader's MVP matrix too
	    mIndicatorMVPMatrixHandle  = lineProgram.getUniformLocation("uMVPMatrix");
	    mIndicatorVertexBlendFactor = lineProgram.getUniformLocation("vertexBlendFactor");
	    mIndicatorTextureHandle = lineProgram.getUniformLocation("sLine");

        // Prepare a texture for the video stream

        int texNames[] = new int[6];
        // Six texture names: 0 video, 1 overlay, 2 shadow, 3 indicator, 4 left-end overlay, 5
        // right-end overlay. The still-image texture is created separately in updateFrame.
        GLES20.glGenTextures(6, texNames, 0);
        mTextureID = texNames[0];
        GLES20.glActiveTexture(GLES30.GL_TEXTURE0);
        // A stream texture uses the external OES target rather than TEXTURE_2D, and only linear
        // filtering with edge clamping is set on it.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureID);

        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlProgram.checkGlError("glBindTexture mTextureID");

        // Prepare a texture for the overlay image
        mOverlayTextureID = texNames[1];
        GLES20.glActiveTexture(GLES30.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayTextureID);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlProgram.checkGlError("glBindTexture mOverlayTextureID");

        // Upload the overlay texture
        Bitmap overlay = BitmapUtils.decodeResource(this.context, R.drawable.shotglass_overlay);
        if (overlay != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
            // texImage2D copies the pixels into GL, so the decoded bitmap is recycled right away;
            // a null decode leaves that texture empty without failing.
            overlay.recycle();
        }

        /* prepare a texture for the shadow */
        mShadowTextureID = texNames[2];
        GLES20.glActiveTexture(GLES30.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mShadowTextureID);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlProgram.checkGlError("glBindTexture mShadowTextureID");

        // Upload the texture
        overlay = BitmapUtils.decodeTexture(this.context, R.drawable.shotglass_dropshadow);

        if (overlay != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
            overlay.recycle();
        }

	    /* prepare a texture for the indicator */
	    mIndicatorTextureID = texNames[3];
	    GLES20.glActiveTexture(GLES30.GL_TEXTURE6);
	    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mIndicatorTextureID);

	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
	    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
	    GlProgram.checkGlError("glBindTexture mIndicatorTextureID");

	    // Upload the indicator texture
	    Bitmap indicator = BitmapUtils.decodeResource(this.context, R.drawable.shotglass_indicator);
	    if (indicator != null) {
		    GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, indicator, 0);

		    indicator.recycle();
	    }




        /* prepare a texture for the overlay image -- leftend */
        mOverlayLeftEndTextureID = texNames[4];
        // The two end overlays are also set up on unit 4; whichever is bound last stays there,
        // which is why draw rebinds unit 4 every frame.
        GLES20.glActiveTexture(GLES30.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayLeftEndTextureID);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlProgram.checkGlError("glBindTexture mOverlayTextureID");

        // Upload the overlay texture
        overlay = BitmapUtils.decodeResource(this.context, R.drawable.shotglass_overlay_leftend);
        if (overlay != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
            overlay.recycle();
        }

        /* prepare a texture for the overlay image -- right end */
        mOverlayRightEndTextureID = texNames[5];
        GLES20.glActiveTexture(GLES30.GL_TEXTURE4);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayRightEndTextureID);

        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlProgram.checkGlError("glBindTexture mOverlayTextureID");

        // Upload the overlay texture
        overlay = BitmapUtils.decodeResource(this.context, R.drawable.shotglass_overlay_rightend);
        if (overlay != null) {
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, overlay, 0);
            overlay.recycle();
        }

        // Enable depth testing
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Deletes and regenerates all 11 buffer objects, then uploads the current mesh. This needs the
     * GL context current and a mesh already created.
     */
    private void uploadBuffers() {

        /*Generate 11 buffers: 0. Element index 1. Element vertex 2. Element vertex flat 3. element tex coord. etc */
        GLES20.glDeleteBuffers(11, mBuffers);
        // Indices 4 to 6 hold the shadow quad (indices, positions, texture coordinates), and 7 to
        // 10 hold the indicator quad (indices, positions, flat positions, texture coordinates).
        GLES20.glGenBuffers(11, mBuffers);

        //now push the buffers to GPU
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBuffers.get(0));
        // Byte sizes are element counts times element size: 2 bytes per unsigned short index and 4
        // per float.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexCount() * 2,
                mesh.getIndexBuffer(), GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(1));
        // Attribute 2 reads the transformed vertices, so the buffer picks up whatever transform
        // updateModelMatrix last gave the mesh. Attribute 3 reads the untransformed vertices.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.getVertexCount() * 4,
                mesh.getTransformedVertexBuffer(), GLES20.GL_STATIC_DRAW);

        // Three floats per vertex with stride 0 means tightly packed x, y, z; the pointer is
        // recorded against the array buffer bound just above.
        GLES20.glVertexAttribPointer(2, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(2);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(2));
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.getVertexCount() * 4,
                mesh.getVertexBuffer(), GLES20.GL_STATIC_DRAW);

        //vertex position attribute [flat]
        GLES20.glVertexAttribPointer(3, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(3);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(3));
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.getTexCoordCount() * 4,
                mesh.getTexCoordBuffer(), GLES20.GL_STATIC_DRAW);

        //texture coordinate attribute
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(0);


        //drop shadow buffers
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBuffers.get(4));
        // Quad sizes are fixed: 8 bytes is 4 short indices, 48 bytes is 4 vertices times 3 floats
        // times 4 bytes, and 32 bytes is 4 vertices times 2 floats times 4 bytes.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 8,
                mesh.getQuadIndexBuffer(), GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(5));
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 48,
                mesh.getQuadVertexBuffer(), GLES20.GL_STATIC_DRAW);

        //vertex position attribute
        GLES20.glVertexAttribPointer(4, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(4);


        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(6));
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 32,
                mesh.getQuadTexBuffer(), GLES20.GL_STATIC_DRAW);

        //texture coordinate attribute
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(1);

	    //setup indicator
	    GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, mBuffers.get(7));
	    // The indicator quad uses the same fixed sizes as the shadow quad, with both a tilted and
	    // a flat position set for the blend.
	    GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 8,
			    mesh.getOverlayIndexBuffer(), GLES20.GL_STATIC_DRAW);

	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(8));
	    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 48,
			    mesh.getOverlayVertexBuffer(), GLES20.GL_STATIC_DRAW);

	    //vertex position attribute
	    GLES20.glVertexAttribPointer(5, 3, GLES20.GL_FLOAT, false, 0, 0);
	    GLES20.glEnableVertexAttribArray(5);

	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(9));
	    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 48,
			    mesh.getOverlayCoordBuffer(), GLES20.GL_STATIC_DRAW);
	    GLES20.glVertexAttribPointer(7, 3, GLES20.GL_FLOAT, false, 0, 0);
	    GLES20.glEnableVertexAttribArray(7);

	    GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, mBuffers.get(10));
	    GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 32,
			    mesh.getOverlayTexBuffer(), GLES20.GL_STATIC_DRAW);

	    //texture coordinate attribute
	    GLES20.glVertexAttribPointer(6, 2, GLES20.GL_FLOAT, false, 0, 0);
	    GLES20.glEnableVertexAttribArray(6);

	    GlProgram.checkGlError("setup indicator buffers");


    }

    public final boolean isDragging() {
        return dragging;
    }

    //---------------------------------
    public final boolean handleTouch(MotionEvent event) {
	    // Every event reaches the tap detector first, so single taps are reported to the listener
	    // even when scrolling is disabled or a special mode is on.
	    this.tapDetector.onTouchEvent(event);

        // Panorama and flat modes skip all drag, pinch and tilt handling below.
        if (allowScroll && !panoramaMode && !flatMode) {
            int motionAction = event.getActionMasked();

            switch (motionAction) {
                case MotionEvent.ACTION_DOWN:
                    // The tilt at touch-down is remembered so that later moves restore it;
                    // scrolling does not change the tilt unless onScroll shifts this value.
                    this.dragStartOffset = this.tiltAngle;
                    scrollVelocity = 0;
                    dragging = false;
                    break;
            }


            // Pinch zoom runs only at full tilt, when zoom is enabled and the view is not pinned.
            if (zoomEnabled && tiltAngle == 1.0f && !panoramaMode && !pinned) { //raw photosphere
                this.scaleDetector.onTouchEvent(event);
            }

            // The scroll detector runs on each event, so onScroll and onFling may change
            // tiltPosition, scrollVelocity, tiltOffset and dragStartOffset before the checks
            // below.
            this.scrollDetector.onTouchEvent(event);
            log.verbose(new StringBuilder().append("y-offset: ").append(this.dragStartOffset).toString());

            // When unzoomed, unpinned and not mid-tilt, the tilt is reset each event to the
            // drag-start value, clamped to 0..1.
            if ((ShotglassViewController.this.zoom == 1f) && (!tiltInProgress) && !flatMode && !pinned) {
                log.verbose("tilting");
                setTiltAngle(this.dragStartOffset);
            }

            if (ShotglassViewController.this.zoom > 1.0f) {
                float maxPan;
                // This simplifies to 0.5 * (1 - 1/zoom): zoom 2 allows a pan of ±0.25, and the
                // maximum zoom of 3 allows ±0.333. The video height times scale must be nonzero
                // for the division.
                maxPan = (mVideoHeight * mVideoScale * zoom -  mVideoHeight * mVideoScale) * (0.5f / (mVideoHeight * mVideoScale * zoom));
                ShotglassViewController.this.tiltOffset = Math.max(-maxPan, Math.min(maxPan, ShotglassViewController.this.tiltOffset));
            }
            else {
                ShotglassViewController.this.tiltOffset = 0; //if we interrupt scale gesture, we reset pan centering to initial sub.
            }

            switch (motionAction) {
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    log.debug(new StringBuilder().append("snap shotglass").toString());

                    // On release or cancel, the tilt snaps to whichever end is nearer, with 0.5
                    // itself going to 0. The result is saved under the same preference key the
                    // constructor reads.
                    if (this.tiltAngle > 0.5f) {
                        this.tiltAngle = 1.0f;
                        if (listener != null) {
                            ViewMode viewMode = ViewMode.Panorama;
                        }
                    } else {
                        this.tiltAngle = 0.0f;
                        if (listener != null) {
                            ViewMode viewMode = ViewMode.ShotGlass;
                        }
                    }
                    PreferenceManager.getDefaultSharedPreferences( this.context)
                            .edit().putFloat("persistent-tilt-angle", this.tiltAngle).commit();

                    // Clearing this lets the next gesture tilt and fling again.
                    this.tiltInProgress = false;
                    break;
            }
        }
		// The event is reported as consumed whatever mode or flags are set.
		return true;
    }

    /**
     * Synchronized on this to pair with the synchronized block in updateFrame, which reads
     * mPendingBitmap. This method makes no GL calls, so it can run off the GL thread. A null or
     * recycled bitmap is ignored and leaves the current image in place.
     */
    public final synchronized void setBitmap(final Bitmap bitmap) {
        if ((bitmap != null) && (!bitmap.isRecycled())) {
            synchronized (bitmap) {
                this.mBitmapReady = false;
                // A side equal to the limit also takes this path. The factor is taken from the
                // larger side: a 4096x2048 bitmap with a 2048 limit becomes 2048x1024.
                if ((bitmap.getHeight() >= maxBitmapSize) || (bitmap.getWidth() >= maxBitmapSize)) {
                    float width = bitmap.getWidth();
                    float height = bitmap.getHeight();
                    float aspect = Math.min(maxBitmapSize / width, maxBitmapSize / height);

                    // The factor is 0 only when the size limit is 0. In that case every bitmap
                    // lands on this path and is rejected after being logged, and mBitmapReady
                    // stays false.
                    if (aspect == 0) {
                        IllegalArgumentException e = new IllegalArgumentException("view aspect ratio must be > 0");
                        log.error(e);
                        return;
                    }

                    log.warn("Bitmap too big, need to rescale from: " +width + "x" + height+" to: "+ width * aspect + "x" + height * aspect);

                    // The caller's bitmap is never stored: both branches keep a separate pending
                    // bitmap, which updateFrame recycles after uploading.
                    this.mPendingBitmap = Bitmap.createScaledBitmap(bitmap, (int) (width * aspect), (int) (height * aspect), true);
                }
                else {
                    // Bitmaps below the limit are copied at their original size and keep their
                    // config and mutability.
                    this.mPendingBitmap = bitmap.copy(bitmap.getConfig(), bitmap.isMutable());
                }
                this.mBitmapReady = true;
                // Setting the current id to 0 tells updateFrame to create a fresh texture, and the
                // old id is queued for deletion there.
                if (this.mCurrentImageTextureID != 0) this.mRetiredImageTextureID = this.mCurrentImageTextureID;
                this.mCurrentImageTextureID = 0;
            }
        }
    }

    /**
     * Once the flag is false, draw goes back to a video blend factor of 1 and updateFrame stops
     * uploading any pending bitmap.
     */
    public final void invalidateBitmap() {
        mBitmapReady = false;
    }

    /**
     * The mesh change waits until the next updateFrame, and only happens once the screen size is
     * known.
     */
    public final void setPanoramaMode(boolean panoramaMode) {
        this.panoramaMode = panoramaMode;
        this.meshDirty = true;
    }

    public final void setFlatMode(boolean flatMode) {
        this.flatMode = flatMode;
        this.meshDirty = true;
    }

    public final void setMaxBitmapSize(int size) {
        this.maxBitmapSize = size;
    }

    public final void setListener(ViewTouchListener listener) {
        this.listener = listener;
    }

    public final void setShadowEnabled(boolean shadowEnabled) {
        this.shadowEnabled = shadowEnabled;
    }

    /**
     * The parameter is a fraction from 0 to 1, not an angle; 1.4 is stored as 1 and -0.2 as 0.
     */
    private void setTiltAngle(float degrees) {
        if (degrees > 1.0f) {
            tiltAngle = 1.0f;
        } else if (degrees < 0) {
            tiltAngle = 0.0f;
        } else {
            tiltAngle = degrees;
        }
    }

	ViewTouchListener listener;
    /**
     * Frame-time value used only while dragging, to set how fast tiltPosition drifts.
     */
    private float smoothedDelta;

    /**
     * Builds the mesh transform: scale first, then translate by (0, -1.9, -3), then rotate 28.5
     * degrees about x. That order follows from rotation times translation followed by scaleM,
     * which multiplies on the right.
     */
    private void updateModelMatrix() {
        Matrix.setIdentityM(mModelMatrix, 0);

        float modelScale;
        float offsetX = 0.0f;
        float offsetY = -1.9f;

        float[] tiltXRotationMatrix = new float[16];
        Matrix.setIdentityM(tiltXRotationMatrix, 0);
        Matrix.rotateM(tiltXRotationMatrix, 0, 28.5f, 1.0f, 0, 0);

        float[] viewTranslation = new float[16];
        Matrix.setIdentityM(viewTranslation, 0);
        Matrix.translateM(viewTranslation, 0, offsetX, offsetY, -3.0f);

        // Landscape uses a scale of 1/1.21, about 0.826. Portrait also divides by height over
        // width: 1080x1920 gives 1/(1.21 * 1.778), about 0.465. With the 0.9 factor below, the
        // final scale is about 0.744 and 0.418.
        if (this.screenWidth > this.screenHeight) {
            modelScale = 1.0f / 1.21f;
        } else {
            modelScale = 1 / (1.21f * ((float) this.screenHeight / this.screenWidth));
        }

        Matrix.multiplyMM(mModelMatrix, 0, tiltXRotationMatrix, 0, viewTranslation, 0);

        /* set scaling factor when drawing proper coordinates.
        * --- depends on aspect ratio of screen. arbitrary */
        Matrix.scaleM(mModelMatrix, 0, 0.9f * modelScale, 0.9f * modelScale, 0.9f * modelScale);

        // The mesh keeps this transform for its transformed vertices, so the buffers are
        // re-uploaded here to put the tilted positions into buffer 1.
        this.mesh.setTransform(mModelMatrix);
        uploadBuffers();
    }

    public final void setUpsideDown(boolean upsideDown) {
        this.upsideDown = upsideDown;
    }

    public final void setRenderEnabled(boolean renderEnabled) {
        this.renderEnabled = renderEnabled;
    }

    public final void setTiltOff() {
        this.tiltAngle = 0.0f;
    }

	public final void setIndicatorEnabled(boolean indicatorEnabled) {
		this.indicatorEnabled = indicatorEnabled;
	}

    //---------------------------------
    public final void updateFrame(long ms) {

        // If the screen size is still zero, the flag is cleared without a rebuild; setScreenSize
        // builds the mesh for the current mode itself when a size arrives.
        if (meshDirty) {
            if ((screenWidth != 0) && (screenHeight != 0)) {
                // The mesh is non-null here because screenWidth and screenHeight only become
                // nonzero in setScreenSize, which also creates a mesh.
                synchronized (mesh) {

                    // Panorama and flat modes force full tilt and use their own mesh types; any
                    // other mode uses the base mesh.
                    if (this.panoramaMode) {
                        this.tiltAngle = 1.0f;
                        this.mesh = new ShotGlassMesh(this.screenWidth, this.screenHeight);
                    } else if (this.flatMode) {
                        this.tiltAngle = 1.0f;
                        mesh = new EditorMesh(this.screenWidth, this.screenHeight);
                    }
                    else {
                        this.mesh = new Mesh(this.screenWidth, this.screenHeight);
                    }
                    uploadBuffers();
                    updateModelMatrix();
                }
            }
            meshDirty = false;
        }

        //calculates the tilt offset RELATIVE TO ITS OLD ANGLE.
        if (this.dragging) {
            // While a finger is dragging, tiltPosition drifts downward by 5e-05 per unit of
            // smoothedDelta, so a smoothedDelta of 16 moves it by 0.0008 per frame.
            float newOffset = this.tiltPosition;

            if (this.smoothedDelta == 0) {
                this.smoothedDelta = (this.smoothedDelta + ms) * .5f;
            } else {
                this.smoothedDelta = ms;
            }

            newOffset -= 5.0000002e-05f * this.smoothedDelta;
            this.tiltPosition = newOffset;

        } else {
            // After release, the fling or scroll velocity keeps moving the position and decays
            // with frame time. At 16 ms the factor is 0.984, so 0.1 becomes 0.0984; once below
            // 0.001 in magnitude it stops at 0.
            this.tiltPosition -= this.scrollVelocity;

            if (this.scrollVelocity != 0) {
                this.scrollVelocity *= (1 - 0.001f * ms);
                if (Math.abs(this.scrollVelocity) < 0.001f) {
                    this.scrollVelocity = 0;
                }
            }

        }

        //reconstruct tilt offset based on new
        if (!pinned) {
            // Unpinned: at full tilt the device-driven scrollOffset is added, so a position of 0.7
            // plus 0.5 gives 1.2, which wraps to 0.2. Both values stay within -1..1.
            this.effectiveOffset = this.tiltPosition;

            if (this.tiltAngle == 1.0f) {
                //in tilting: effectiveOffset = tiltPosition + scrollOffset;
                this.effectiveOffset += this.scrollOffset;
            }

            this.tiltPosition = wrapUnit(this.tiltPosition);
            this.effectiveOffset = wrapUnit(this.effectiveOffset);

        } else {
            // Pinned: scrollOffset is ignored and the position is clamped to 0..0.8. Writing the
            // clamp back into tiltPosition stops further scrolling from building up past either
            // end.
            this.effectiveOffset = this.tiltPosition;
            if (this.effectiveOffset < 0) {
                this.effectiveOffset = 0;
                this.tiltPosition = 0;
            } else if (this.effectiveOffset > 0.8f) {
                this.effectiveOffset = 0.8f;
                this.tiltPosition = 0.8f;
            }
        }

        // The listener hears the final offset every frame, whether or not it changed.
        if (listener != null) listener.onOffsetChanged(this.effectiveOffset);

        //see if we should switch to the video bitmap
        if (this.mBitmapReady && (this.mPendingBitmap != null) && !this.mPendingBitmap.isRecycled()) {
            // Holds the same lock as setBitmap, so the pending bitmap cannot be replaced while it
            // is being uploaded.
            synchronized (this) {
                //Tex unit created, time to get a fullscreen with bitmap texture.
                GLES20.glActiveTexture(GLES30.GL_TEXTURE3);
                // A new texture is only made after setBitmap has reset the current id to 0;
                // otherwise the existing texture is rebound to unit 3 below.
                if (this.mCurrentImageTextureID == 0) {
                    if (this.mRetiredImageTextureID != 0) {
                        // The replaced image texture is deleted here because this code runs with
                        // the GL context current.
                        GLES20.glDeleteTextures(1, new int[] { this.mRetiredImageTextureID }, 0);
                        this.mRetiredImageTextureID = 0;
                    }
                    int texNames[] = new int[1];
                    GLES20.glGenTextures(1, texNames, 0);
                    mCurrentImageTextureID = texNames[0];

                    //bind to our texture handles.
                    GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mCurrentImageTextureID);

                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
                    GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
                    GlProgram.checkGlError("glBindTexture mCurrentImageID");

                    if (!this.mPendingBitmap.isRecycled()) {
                        // The still image's size goes through setVideoSize, so its stacked or
                        // unstacked status and the video scale follow the image's proportions as
                        // well.
                        this.setVideoSize(this.mPendingBitmap.getWidth(), this.mPendingBitmap.getHeight());
                        GLUtils.texImage2D(GLES30.GL_TEXTURE_2D, 0, this.mPendingBitmap, 0);
                        this.mPendingBitmap.recycle();
                    }
                }
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.mCurrentImageTextureID);
            }
        }

        //switch the photo id to find overlay
        if (pinned) {
            // While pinned, the main overlay is bound to unit 4 here; draw rebinds unit 4 anyway
            // based on effectiveOffset.
            GLES20.glActiveTexture(GLES20.GL_TEXTURE4);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOverlayTextureID);
        }
    }

    /**
     * Sources whose height is more than half their width are treated as two stacked images. For
     * 1920x1080, 2160 > 1920, so it is stacked and stored as 3840x540. For 3840x1080 it is
     * unstacked and stored as given.
     */
    public final void setVideoSize(int width, int height) {
        mVideoHeight = height;
        mVideoWidth = width;

        if ((height * 2) > width) {
            log.info(String.format("Playing stacked video: %d x %d", width, height));
            this.stackedVideo = true;
            mVideoWidth *= 2;
            mVideoHeight /= 2;
        } else {
            log.info(String.format("Playing unstacked video: %d x %d", width, height));
            this.stackedVideo = false;
        }

        // The scale is only updated when both heights are nonzero, so it keeps its previous value
        // until the other size is known.
        if ((this.screenHeight != 0 ) && (mVideoHeight!= 0)) {
            this.mVideoScale = (float) this.screenHeight / (float) mVideoHeight;
        }

        log.verbose(new StringBuilder()
                .append("Updating video size: mVideoHeight: ").append(mVideoHeight)
                .append(" mVideoWidth: ").append(mVideoWidth)
                .append(" mVideoScale: ").append(mVideoScale)
                .toString());
    }

    /**
     * Takes a yaw in degrees and replaces the current offset; it does not add to it.
     */
    public final void setScrollOffset(double scrollOffset) {
        if ((scrollOffset > 1) || (scrollOffset < 1)) {
            log.verbose("Update scrolling offset (" + this.scrollOffset + ") by " + scrollOffset);
        }

        // Degrees become a fraction of a turn: 90 gives 0.25, and 450 gives 1.25, which wrapUnit
        // below turns into 0.25.
        scrollOffset /= 360.f;

        // if we're scrolling, then update scrolling offset, and leave y offset alone
        if (orientationEnabled && !dragging && !flatMode) {
            // Device orientation is ignored while orientation input is disabled, while the user is
            // dragging, and in flat mode.
            this.scrollOffset = (float) scrollOffset;
            this.scrollOffset = wrapUnit(this.scrollOffset);
        }
    }

    /**
     * Needs the GL context current, since it re-uploads the mesh buffers. It sets up the
     * projection and mesh, so it must run before the first draw.
     */
    public final void setScreenSize(int width, int height) {
        screenWidth = width;
        screenHeight = height;

        if ((this.screenHeight != 0 ) && (mVideoHeight!= 0)) {
            this.mVideoScale = (float) this.screenHeight / (float) mVideoHeight;
		}

        Matrix.setIdentityM(mProjectionMatrix, 0);
        // An orthographic box that spans the screen's aspect ratio horizontally: 1920x1080 gives x
        // from about -1.78 to 1.78, with y from -1 to 1 and depth from -6 to 6.
        float aspect = (float)width/(float)height;
        float left = -aspect;
        Matrix.orthoM( mProjectionMatrix, 0, left, aspect, -1.0f, 1.0f, -6.0f, 6.0f);


	    // The mesh is rebuilt directly here for the current mode, so a size change does not depend
	    // on the meshDirty flag.
	    if (this.panoramaMode) {
		    this.tiltAngle = 1.0f;
		    mesh = new ShotGlassMesh(this.screenWidth, this.screenHeight);
	    } else if (this.flatMode) {
		    this.tiltAngle = 1.0f;
		    mesh = new EditorMesh(this.screenWidth, this.screenHeight);
	    }
	    else {
		    this.mesh = new Mesh(this.screenWidth, this.screenHeight);
	    }
	    uploadBuffers();
        updateModelMatrix();

        log.verbose(new StringBuilder()
                .append("Updating screen size: mScreenHeight: ").append(screenHeight)
                .append(" mScreenWidth: ").append(screenWidth)
                .toString());
    }

	/**
	 * Turns drag distances into tiltOffset at full tilt and into tiltPosition otherwise, and turns
	 * fling speed into the scrollVelocity that updateFrame uses up after release.
	 */
	private final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

             /*When we are 360 photosphere only, we should split scrolling along the Y axis.
            When mixing in 3D mode, we should only handle the X axis.
            If we're in 3D only though, then X should be ignored. */

            //handle for tilt shift
            if (tiltAngle == 1.0f){
                //wrap tiltOffset back into -1..1
                tiltOffset += 10 * distanceY / screenHeight;
                // Vertical drags at full tilt add 10 * distanceY / screenHeight, so 20 px on a
                // 1000 px screen adds 0.2. Past ±1 the value wraps by a multiple of 2: 1.2 becomes
                // 1.2 - 2 = -0.8.
                if (tiltOffset > 1.f || tiltOffset < -1.f) {
                    tiltOffset -= Math.floor((tiltOffset + 1)/2)*2;

                    // After a wrap, the reciprocal of the new offset is added to both the position
                    // and the drag-start tilt, with its sign flipped when not upside down. For
                    // -0.8 that adds 1.25.
                    float newOffset;
                    if (upsideDown) {
                        newOffset = 1/tiltOffset;
                    } else {
                        newOffset = -1/tiltOffset;
                    }
                    tiltPosition += newOffset;

                    dragStartOffset += newOffset;
                }
            }

            //Only do horizontal scrolling for non-tilted video.
            if (tiltAngle == 0.0f || !tiltInProgress) {
                // Horizontal drags run when the view is flat or no tilt is in progress. The move
                // is 40 * distanceX / screenHeight, so 10 px on a 1000 px screen moves 0.4.
                dragging = true;
                float deltaMove = 40 * distanceX / screenHeight;
                //if we are scrolling across a very straight not-upsidedown horizon, then tilting doesn't matter

                float newOffset;

                // When tilted, the direction follows the sign of Worldd's theta and is flipped
                // again when upside down. When flat, the raw move is used and a velocity of half
                // its size is stored with the opposite sign.
                if (tiltAngle > 0f) {
                    if (Worldd.getTheta() > 0) {
                        newOffset = upsideDown ? deltaMove : -deltaMove;
                    } else {
                        newOffset = upsideDown ? -deltaMove : deltaMove;
                    }
                } else {
                    //we're upright. so be ordinary.
                    newOffset = deltaMove;
                    scrollVelocity = -20 * distanceX / screenHeight;

                }
                tiltPosition += newOffset;

                //if the theta is too magnanimous, then we might actually have to change the meaning of tilt
                if (tiltAngle > 0 && Math.abs(Worldd.getTheta()) > 0.2f) {
                    // At any tilt, a theta beyond 0.2 in magnitude marks a tilt in progress. That
                    // blocks flings and the reset of tilt to the drag-start value until the finger
                    // lifts.
                    tiltInProgress = true;
                }
            }
            // Returning false leaves the event unconsumed for the detectors.
            return false; //pass to tap gesture
        }

        /**
         * Flings only count at zoom 1 with no tilt in progress; otherwise the fling is reported as
         * consumed with no other effect.
         */
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (zoom == 1f && !tiltInProgress) {
                dragging = false;

                float newOffset;
                // When tilted, vertical speed sets the velocity; when flat, horizontal speed does.
                // The two assignments leave scrollVelocity at twice newOffset: 1000 px/s across on
                // a flat 1000 px screen gives 80.
                if (tiltAngle > 0)
                    newOffset = 30 * velocityY / screenHeight; //only if 3D is on
                else
                    newOffset = 40 * velocityX / screenHeight;

                scrollVelocity = newOffset;
                scrollVelocity += newOffset;

                if (tiltAngle > 0)
                    return true; //consume the tap margin
                return false;
            }
            return true;
        }
    }

	private final class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// Each pinch step multiplies the zoom, and the result is held to 1..3: 2.5 times a
			// factor of 1.4 gives 3.5, which is cut to 3.
			zoom *= detector.getScaleFactor();

			// Don't let the object get too small or too large.
			zoom = Math.max(1f, Math.min(zoom, 3.0f));

			return true;
		}
	}
}
