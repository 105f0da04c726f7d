/*
 * Builds the geometry for the panorama view: a ring of radius 1.21 for each of two portholes, a
 * flat strip with the same texture coordinates, a viewpoint quad and a thin overlay bar, each
 * wrapped into NIO buffers for GL. Array sizes come from the overridable count methods, which the
 * constructor calls before buildGeometry, so a subclass that overrides buildGeometry must override
 * the counts to match. The ring, quad and overlay go through the 4×4 transform. setTransform
 * stores a new matrix and rebuilds everything. Until then the transform is all zeros, so every
 * transformed position is zero.
 */
package com.obnebex.v360.views.video;

import android.opengl.Matrix;
import com.obnebex.common.util.graphics.gl.GlUtils;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

public class Mesh {

    protected float[] vertices;
    /**
     * Ring positions after the transform, three floats per vertex, in the same order as vertices.
     */
    private float[] transformedVertices;
    protected float[] texCoords;
    protected short[] indices;
    protected FloatBuffer vertexBuffer;
    private FloatBuffer transformedVertexBuffer;
    protected FloatBuffer texCoordBuffer;
    protected ShortBuffer indexBuffer;
    protected int width;
    protected int height;
    /**
     * 4×4 column-major matrix as used by android.opengl.Matrix; setTransform stores the caller's
     * array itself.
     */
    protected float[] transform;

    private float[] quadVertices;
    private float[] quadTexCoords;
    private short[] quadIndices;

    private FloatBuffer quadVertexBuffer;
    private FloatBuffer quadTexBuffer;
    private ShortBuffer quadIndexBuffer;

    private float[] overlayVertices;
    /**
     * Untransformed positions for the overlay, in the same layout as overlayVertices.
     */
    private float[] overlayCoords;
    private float[] overlayTexCoords;
    private short[] overlayIndices;

    private FloatBuffer overlayVertexBuffer;
    private FloatBuffer overlayCoordBuffer;
    private FloatBuffer overlayTexBuffer;
    private ShortBuffer overlayIndexBuffer;


    public Mesh(int width, int height) {
        this.width = width;
        this.height = height;
        // The count methods are overridable, so a subclass's smaller counts size these arrays.
        transformedVertices = new float[getVertexCount()];
        vertices = new float[getVertexCount()];
        texCoords = new float[getTexCoordCount()];
        indices = new short[getIndexCount()];
        transform = new float[16];

        quadVertices = new float [12];
        quadTexCoords = new float [8];
        quadIndices = new short [4];

        overlayVertices = new float [12];
        overlayCoords = new float[12];
        overlayTexCoords = new float [8];
        overlayIndices = new short [4];

        buildGeometry();
    }

    // number of indices
    public int getIndexCount() {
        // Two portholes of 501 samples each, indexed in pairs: 2 × 501 = 1002.
        return 1002;
    }

    public final ShortBuffer getIndexBuffer() {
        return indexBuffer;
    }

    public final ShortBuffer getOverlayIndexBuffer() {
        return overlayIndexBuffer;
    }

    public final FloatBuffer getOverlayTexBuffer() {
        return overlayTexBuffer;
    }

    public final FloatBuffer getOverlayVertexBuffer() {
        return overlayVertexBuffer;
    }

    public final FloatBuffer getOverlayCoordBuffer() {
        return overlayCoordBuffer;
    }

    public final ShortBuffer getQuadIndexBuffer() {
        return quadIndexBuffer;
    }

    public final FloatBuffer getQuadTexBuffer() {
        return quadTexBuffer;
    }

    public final FloatBuffer getQuadVertexBuffer() {
        return quadVertexBuffer;
    }

    // number of texture components
    public int getTexCoordCount() {
        // Two texture components for each of the 1002 vertices.
        return 2004;
    }

    public final FloatBuffer getTexCoordBuffer() {
        return texCoordBuffer;
    }

    // number of vertex components
    public int getVertexCount() {
        // Three position components for each of the 1002 vertices.
        return 3006;
    }

    public final FloatBuffer getTransformedVertexBuffer() {
        return transformedVertexBuffer;
    }

    public final FloatBuffer getVertexBuffer() {
        return vertexBuffer;
    }

    public void buildGeometry() {
        int index = 0;
        // The arrays and the index offset 501 below are sized for 501 samples per porthole, i = 0,
        // .002, …, 1.
        float increment = 0.002f;
        float radius = 1.21f;

        // iterate over left and right panels to build sphere
        for (int porthole = 0; porthole < 2; porthole++) {
            float maxX = porthole == 0 ? -0.1497f : 1.1511f;
            float minX = porthole == 0 ? 0.1584f : 0.9011f;

            // Porthole 0 is shifted +.1 along the ring's third axis and maps to the strip's row at
            // y −1 with v 1. Porthole 1 is shifted −.118 and maps to the row at y 1 with v 0.
            float offsetY = porthole == 0 ? .1f : -.118f;
            float upVal = porthole == 0 ? -1f : 1f;
            float texY = porthole == 0 ? 1f : 0f;
            for (float i = 0f; i <= 1f; i+=increment) {
                float circumferenceStart = 1.5707964f;
                float circumferenceEnd = 7.853982f;
                // The angle runs from 1.5707964 to 7.853982, a span of ≈ 6.2832 (one full turn),
                // so i = 0 and i = 1 land on the same point.
                float circumferenceValue = circumferenceStart * (1f - i) + circumferenceEnd * i;

                float x = (float) (radius * Math.cos(circumferenceValue));
                float y = (float) (Math.sin(circumferenceValue) * -radius + offsetY);

                // Maps the ring's height back into 0–1. Because y − offsetY = −1.21·sin, ratio =
                // .5 − sin/2. At i = 0, sin is 1 and ratio is 0, so the second component below
                // equals minX; on the opposite side ratio is 1 and it equals maxX.
                float ratio = (y - offsetY) / 2.42f + .5f;

                // The circle lies in the first and third components, while the second blends maxX
                // and minX by ratio.
                float[] inVec = new float[]{x, maxX * ratio + (1f - ratio) * minX, y, 1f};
                float[] outVec = new float[4];

                // transform the point by the transform matrix
                Matrix.multiplyMV(outVec, 0, transform, 0, inVec, 0);
                // Only x, y and z of the product are kept; w is dropped without dividing by it.
                transformedVertices[index * 3] = outVec[0];
                transformedVertices[index * 3 + 1] = outVec[1];
                transformedVertices[index * 3 + 2] = outVec[2];

                // translate to linear video space (X, Y, Z)
                vertices[index * 3] = -6f * (1f - i) + 6f * i;
                // The flat strip runs x = 12i − 6, from −6 at i = 0 to 6 at i = 1, at height upVal
                // and depth −.5. It shares texture coordinates and indices with the ring.
                vertices[index * 3 + 1] = upVal;
                vertices[index * 3 + 2] = -.5f;

                // map texture coords to 2D space (U, V)
                texCoords[index << 1] = i;
                // u follows i, and v is 1 for porthole 0 and 0 for porthole 1, so the band between
                // the two rows spans the whole texture height.
                texCoords[(index << 1) + 1] = texY;
                index++;
            }
        }

        // create the index buffer, interleaving the vertices of both portholes
        for (int i = 0; i <= 1000f; i+=2) {
            // indices[i] is point i/2 of porthole 0 and indices[i+1] is the same point of porthole
            // 1, which starts at vertex 501. For example, i = 4 gives 2 and 503, and the last
            // pass, i = 1000, fills slots 1000 and 1001.
            indices[i] = (short) (i / 2);
            indices[i + 1] = (short) (int) (501f + i / 2);
        }

        vertexBuffer = GlUtils.asFloatBuffer(vertices);
        transformedVertexBuffer = GlUtils.asFloatBuffer(transformedVertices);
        texCoordBuffer = GlUtils.asFloatBuffer(texCoords);
        indexBuffer = GlUtils.asShortBuffer(indices);

        // build the viewpoint quad
        quadVertices[2] =-1.88191f;
        // Each vertex is written z, y, x. The corners are (−1.89763, .23542, −1.88191), (−1.89763,
        // −.25212, 1.88191), (1.89763, −.25212, 1.88191) and (1.89763, .23542, −1.88191). They are
        // reset from constants on every call, so repeated setTransform calls do not compound the
        // transform.
        quadVertices[1] =0.23542f;
        quadVertices[0] =-1.89763f;
        quadVertices[5] =1.88191f;
        quadVertices[4] =-0.25212f;
        quadVertices[3] =-1.89763f;
        quadVertices[8] =1.88191f;
        quadVertices[7] =-0.25212f;
        quadVertices[6] =1.89763f;
        quadVertices[11] =-1.88191f;
        quadVertices[10] =0.23542f;
        quadVertices[9] =1.89763f;

        // transform quad vertices to view space
        int viewIndex = 0;
        while (viewIndex < 12) {
            float[] viewVec = new float[] {quadVertices[viewIndex], quadVertices[viewIndex + 1], quadVertices[viewIndex + 2], 1f};
            float[] outVec = new float[4];

            // apply transform
            Matrix.multiplyMV(outVec, 0, transform, 0, viewVec, 0);
            quadVertices[viewIndex] = outVec[0];
            quadVertices[viewIndex + 1] = outVec[1];
            quadVertices[viewIndex + 2] = outVec[2];
            viewIndex += 3;
        }
        // Corners 0 to 3 get (0,0), (0,1), (1,1) and (1,0). With index order 0, 1, 3, 2 the strip
        // forms triangles (0,1,3) and (1,3,2).
        quadTexCoords[0] = 0f;
        quadTexCoords[1] = 0f;
        quadTexCoords[2] = 0f;
        quadTexCoords[3] = 1f;
        quadTexCoords[4] = 1f;
        quadTexCoords[5] = 1f;
        quadTexCoords[6] = 1f;
        quadTexCoords[7] = 0f;

        quadIndices[0] = 0;
        quadIndices[1] = 1;
        quadIndices[2] = 3;
        quadIndices[3] = 2;
        quadVertexBuffer = GlUtils.asFloatBuffer(quadVertices);
        quadTexBuffer = GlUtils.asFloatBuffer(quadTexCoords);
        quadIndexBuffer = GlUtils.asShortBuffer(quadIndices);


        // build the overlay

        overlayVertices[0] = .02f;
        // A bar .04 wide (x ±.02) running from y −.2697 to 1.2711 at z 1.31. Its corners are
        // ordered so that indices 0 to 3 already form a strip.
        overlayVertices[1] = 1.2711f;
        overlayVertices[2] = 1.3100001f;
        overlayVertices[3] = .02f;
        overlayVertices[4] = -.2697f;
        overlayVertices[5] = 1.3100001f;
        overlayVertices[6] = -.020f;
        overlayVertices[7] = 1.2711f;
        overlayVertices[8] = 1.3100001f;
        overlayVertices[9] = -.020f;
        overlayVertices[10] = -.2697f;
        overlayVertices[11] = 1.3100001f;

        // The same x values with y ±1 at z .49; these are never passed through the transform.
        overlayCoords[0] = .02f;
        overlayCoords[1] = 1f;
        overlayCoords[2] = .49f;
        overlayCoords[3] = .02f;
        overlayCoords[4] = -1f;
        overlayCoords[5] = .49f;
        overlayCoords[6] = -.020f;
        overlayCoords[7] = 1f;
        overlayCoords[8] = .49f;
        overlayCoords[9] = -.020f;
        overlayCoords[10] = -1f;
        overlayCoords[11] = .49f;

        // transform overlay vertices to view space
        viewIndex = 0;
        while (viewIndex < 12) {
            float[] viewVec = new float[] {overlayVertices[viewIndex], overlayVertices[viewIndex + 1], overlayVertices[viewIndex + 2], 1f};
            float[] outVec = new float[4];

            // apply transform
            Matrix.multiplyMV(outVec, 0, transform, 0, viewVec, 0);
            overlayVertices[viewIndex] = outVec[0];
            overlayVertices[viewIndex + 1] = outVec[1];
            overlayVertices[viewIndex + 2] = outVec[2];
            viewIndex += 3;
        }


        // Corners 0 to 3 get (0,0), (0,1), (1,0) and (1,1), matching the strip order 0, 1, 2, 3.
        overlayTexCoords[0] = 0f;
        overlayTexCoords[1] = 0f;
        overlayTexCoords[2] = 0f;
        overlayTexCoords[3] = 1f;
        overlayTexCoords[4] = 1f;
        overlayTexCoords[5] = 0f;
        overlayTexCoords[6] = 1f;
        overlayTexCoords[7] = 1f;

        overlayIndices[0] = 0;
        overlayIndices[1] = 1;
        overlayIndices[2] = 2;
        overlayIndices[3] = 3;

        overlayVertexBuffer = GlUtils.asFloatBuffer(overlayVertices);
        overlayCoordBuffer = GlUtils.asFloatBuffer(overlayCoords);
        overlayTexBuffer = GlUtils.asFloatBuffer(overlayTexCoords);
        overlayIndexBuffer = GlUtils.asShortBuffer(overlayIndices);
    }

    public void setTransform(float[] transform) {
        // The new matrix takes effect only through the rebuild. clear() resets position and limit
        // but not contents, and buildGeometry then replaces every buffer field.
        this.transform = transform;
        ((Buffer) vertexBuffer).clear();
        ((Buffer) transformedVertexBuffer).clear();
        ((Buffer) texCoordBuffer).clear();
        ((Buffer) indexBuffer).clear();
        buildGeometry();
    }
}
