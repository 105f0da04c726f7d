/*
 * Draws one output frame with OpenGL ES 2.0: the video image on an external OES texture mapped
 * over a Mesh, then a drop-shadow quad textured from a bitmap, both under the same orthographic
 * matrix. init() must run first, on a thread with a current GL context, because it builds the two
 * programs, the mesh, the seven buffers and both textures. setDimensions then uses the mesh to set
 * the model transform and re-uploads the buffers. configure and setAngle only store values that
 * draw() turns into uniforms each frame.
 */
package com.obnebex.v360.data.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;
import com.obnebex.common.util.graphics.BitmapUtils;

import com.obnebex.common.util.graphics.gl.GlProgram;
import com.obnebex.v360.R;
import com.obnebex.v360.views.video.Mesh;

import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * Renders a single frame of the dolly-shot together with its drop shadow.
 */
public final class FrameRenderer {

    private Context context;

    /**
     * Fraction of a full turn set by setAngle, passed to the shader as xOffset.
     */
    private float angle = 0;
    private int xOffsetUniform;           // uniform handle
    private int upsideDownUniform;        // uniform handle

    private float[] mvpMatrix = new float[16];
    private float[] transform = new float[16];
    private float[] projection = new float[16];

    private GlProgram program;
    private Mesh mesh;
    private int mvpUniform;               // uniform handle
    private int textureId;
    private int blendFactorUniform;                   // uniform handle
    /**
     * After the constructor's clamp this is 1 or 0; draw sends its square, which is the same
     * value.
     */
    private float blendFactor;
    private int shadowTextureId;
    /**
     * Layout: 0 mesh indices, 1 transformed vertices, 2 source vertices, 3 texture coordinates, 4
     * quad indices, 5 quad vertices, 6 quad texture coordinates.
     */
    private IntBuffer buffers = IntBuffer.allocate(7);    // 4 mesh buffers + 3 shadow buffers

    private GlProgram shadowProgram;
    private int shadowMvpUniform;         // uniform handle
    private int shadowBlendUniform;       // uniform handle
    private int shadowTexUniform;         // uniform handle
    private int stackedAtCoordUniform;    // uniform handle

    private boolean upsideDown;
    private boolean stacked;

    public FrameRenderer(Context context, boolean tilt) {
        this.context = context;
        // With tilt false the start value of minus pi/4, about -0.785, is clamped to 0 below.
        blendFactor = tilt ? 1.0f : (float) (- Math.PI / 4);
        // keep the blend factor within [0, 1]
        if (blendFactor > 1.0f) {
            blendFactor = 1.0f;
        } else if (blendFactor < 0) {
            blendFactor = 0;
        }
    }

    public final void draw() {

        float xOffset = angle;
        // mvpMatrix is a copy of the projection. The model transform is handed to the mesh in
        // setDimensions.
        System.arraycopy(projection, 0, mvpMatrix, 0, 16);

        GLES20.glUseProgram(program.getHandle());
        GlProgram.checkGlError("glUseProgram");

        // The glDrawElements call below reads its indices from this element buffer, starting at
        // offset 0.
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers.get(0));
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.get(1));

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.get(2));

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.get(3));
        // Texture coordinates are re-uploaded every frame with a dynamic-draw hint, sized at 4
        // bytes per float.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.getTexCoordCount() * 4,
                mesh.getTexCoordBuffer(), GLES20.GL_DYNAMIC_DRAW);

        GLES20.glUniformMatrix4fv(mvpUniform, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(blendFactorUniform, blendFactor*blendFactor);

        // stackedAtCoord is 0.5 when configure found the frame less than twice as wide as it is
        // high, otherwise 1.0.
        if (stacked)	GLES20.glUniform1f(stackedAtCoordUniform, 0.5f);
        else GLES20.glUniform1f(stackedAtCoordUniform, 1.0f);

        if (upsideDown)	GLES20.glUniform1f(upsideDownUniform, 1.0f);
        else GLES20.glUniform1f(upsideDownUniform, 0.0f);

        GLES20.glUniform1f(xOffsetUniform, xOffset);
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, mesh.getIndexCount(), GLES20.GL_UNSIGNED_SHORT, 0);
        GlProgram.checkGlError("glDrawElements");

        // draw the shadow now
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        // Binds the shadow texture on unit 5, the unit given to the tex uniform below.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowTextureId);

        GLES20.glUseProgram(shadowProgram.getHandle());
        GlProgram.checkGlError("glUseProgram");

        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers.get(4));
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.get(5));
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.get(6));

        GLES20.glUniformMatrix4fv(shadowMvpUniform, 1, false, mvpMatrix, 0);
        GLES20.glUniform1f(shadowBlendUniform, blendFactor*blendFactor);
        GLES20.glUniform1i(shadowTexUniform, 5);

        // The shadow is a single quad: four unsigned-short indices drawn as a triangle strip,
        // which makes two triangles.
        int mNumIndices = 4;
        GLES20.glDrawElements(GLES20.GL_TRIANGLE_STRIP, mNumIndices,
                GLES20.GL_UNSIGNED_SHORT, 0);
        GlProgram.checkGlError("glDrawElements");
        // Blocks until GL has finished every command issued above.
        GLES20.glFinish();
    }

    public final int getTextureId() {
        return textureId;
    }

    public final void init() {
        program = new GlProgram(R.raw.editor_vsh, R.raw.editor_fsh, this.context) {

            @Override
            public final void bindAttributes() {
                // The two programs use distinct attribute locations (2, 3 and 0 here, 4 and 1 for
                // the shadow), so createBuffers can enable all five arrays at once.
                bindAttribLocation(2, "aPosition");
                bindAttribLocation(3, "aPositionFlat");
                bindAttribLocation(0, "aTextureCoord");
            }

        };
        shadowProgram = new GlProgram(R.raw.dropshadow_vsh, R.raw.dropshadow_fsh, context) {

            @Override
            public final void bindAttributes() {
                bindAttribLocation(4, "aShadowPosition");
                bindAttribLocation(1, "aShadowTexCoord");
            }

        };

        mesh = new Mesh(0, 0);

        // get the location of some of the uniforms
        mvpUniform = program.getUniformLocation("uMVPMatrix");
        xOffsetUniform = program.getUniformLocation("xOffset");
        blendFactorUniform = program.getUniformLocation("vertexBlendFactor");
        stackedAtCoordUniform = program.getUniformLocation("stackedAtCoord");
        upsideDownUniform = program.getUniformLocation("upsideDown");
        shadowMvpUniform = shadowProgram.getUniformLocation("uMVPMatrix");
        shadowBlendUniform = shadowProgram.getUniformLocation("uVertexBlendFactor");
        shadowTexUniform = shadowProgram.getUniformLocation("tex");

        // create buffers before loading texture
        createBuffers();

        int[] values = new int[2];
        GLES20.glGenTextures(2, values, 0);

        // values[0] is the external OES texture on unit 0 that VideoRenderer's SurfaceTexture
        // writes video frames into.
        textureId = values[0];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, textureId);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GlProgram.checkGlError("glBindTexture mTextureID");

        // values[1] holds the shadow bitmap; it must still be bound on unit 5 when texImage2D
        // below runs, because the upload goes to the bound texture.
        shadowTextureId = values[1];
        GLES20.glActiveTexture(GLES20.GL_TEXTURE5);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, shadowTextureId);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MIN_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D,
                GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        GlProgram.checkGlError("glBindTexture mShadowTextureID");

        // load the dropshadow
        Bitmap textureImage = BitmapUtils.decodeTexture(context, R.drawable.shotglass_dropshadow);
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, textureImage, 0);
        // texImage2D has copied the pixels into GL, so the bitmap can be recycled at once.
        textureImage.recycle();

        // enable depth testing
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
    }

    /**
     * Generates seven new buffer names and fills them from the mesh; the attribute pointers set
     * here record which buffer each attribute reads, and draw() relies on them without setting
     * them again.
     */
    private void createBuffers() {
        GLES20.glGenBuffers(7, buffers);

        // triangle buffers
        // set the triangle-list indices
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers.get(0));
        // The byte size is the index count times 2, the size of an unsigned short.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, mesh.getIndexCount()*2,
                mesh.getIndexBuffer(), GLES20.GL_STATIC_DRAW);

        // set the mesh vertices
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.get(1));
        // The byte size is the count times 4, the size of a float; attribute 2 reads three floats
        // per vertex from this buffer.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.getVertexCount()*4,
                mesh.getTransformedVertexBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glVertexAttribPointer(2, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(2);

        // set the source vertices
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.get(2));
        // The untransformed vertices feed attribute 3, also three floats per vertex.
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.getVertexCount()*4,
                mesh.getVertexBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glVertexAttribPointer(3, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(3);

        // set the initial texture transform
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.get(3));
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, mesh.getTexCoordCount()*4,
                mesh.getTexCoordBuffer(), GLES20.GL_STATIC_DRAW);
        // Attribute 0 takes two floats per vertex from the texture-coordinate buffer.
        GLES20.glVertexAttribPointer(0, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(0);


        // shadow buffers
        GLES20.glBindBuffer(GLES20.GL_ELEMENT_ARRAY_BUFFER, buffers.get(4));
        // Fixed sizes for one quad: 8 bytes is 4 shorts, 48 is 4 vertices times 3 floats times 4
        // bytes, and 32 below is 4 vertices times 2 floats times 4 bytes.
        GLES20.glBufferData(GLES20.GL_ELEMENT_ARRAY_BUFFER, 8,
                mesh.getQuadIndexBuffer(), GLES20.GL_STATIC_DRAW);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.get(5));
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 48,
                mesh.getQuadVertexBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glVertexAttribPointer(4, 3, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(4);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, buffers.get(6));
        GLES20.glBufferData(GLES20.GL_ARRAY_BUFFER, 32,
                mesh.getQuadTexBuffer(), GLES20.GL_STATIC_DRAW);
        GLES20.glVertexAttribPointer(1, 2, GLES20.GL_FLOAT, false, 0, 0);
        GLES20.glEnableVertexAttribArray(1);
    }

    public final void setAngle(final float angle) {
        // Degrees become a fraction of a turn: 90 gives 0.25 and -180 gives -0.5, while 360 or 450
        // reach a magnitude of 1 or more and reset to 0.
        this.angle =  angle/360.0f;
        if ((this.angle >= 1) || (this.angle <=-1)) this.angle=0;
    }

    public final void configure(int width, int height, boolean upsideDown) {
        // stacked is set when the frame is less than twice as wide as high: 1920x1080 gives 2160 >
        // 1920, so stacked; 3840x1080 gives 2160 < 3840, so not.
        if (height*2 > width) stacked = true;
        this.upsideDown = upsideDown;
    }

    public final void setDimensions(int width, int height) {
        Matrix.setIdentityM(projection, 0);

        // Projection matrix
        float aspect = (float) width/height;
        // The x range is plus or minus aspect, so 16x9 gives about 1.78 and 4x3 about 1.33; y
        // stays within 1 and depth spans -6 to 6.
        Matrix.orthoM(projection, 0, -aspect, aspect, -1f, 1f, -6f, 6f);
        Matrix.setIdentityM(transform, 0);

        // rotate the shot-glass about the x axis
        float dalpha = 28.5f;
        float[] r1 = new float[16];
        Matrix.setIdentityM(r1, 0);
        Matrix.rotateM(r1, 0, dalpha, 1f, 0f, 0f);


        // fine tune position of shot-glass
        float[] t2 = new float[16];
        Matrix.setIdentityM(t2, 0);
        Matrix.translateM(t2, 0, 0f, -1.9f, -3f);

        // combine these matrices into transform-matrix
        Matrix.multiplyMM(transform, 0, r1, 0, t2, 0);

        // scale shot-glass
        float scale = 0.7438016f;
        // transform is r1 times t2 times the scale, so a vertex is scaled by 0.7438016, moved by
        // (0, -1.9, -3), then tilted 28.5 degrees about x.
        Matrix.scaleM(transform, 0, scale, scale, scale);

        // The transform goes to the mesh rather than into mvpMatrix, so only the transformed
        // vertex buffer carries it.
        mesh.setTransform(transform);

        // The old buffers are deleted and rebuilt so buffer 1 gets the newly transformed vertices;
        // this needs init() to have run.
        GLES20.glDeleteBuffers(7, buffers);
        createBuffers();

    }

}
