/*
 * Builds two flat panels side by side, each showing the same strip of the texture (u 0 to .22),
 * sized from the view's aspect ratio. The base constructor calls this buildGeometry, so the
 * overridden counts size the arrays for 8 vertices. Only the vertex, texture and index buffers are
 * built.
 */
package com.obnebex.v360.views.video;

import com.obnebex.common.util.graphics.gl.GlUtils;

import java.nio.Buffer;

public final class ShotGlassMesh extends Mesh {
    public ShotGlassMesh(int width, int height) {
        super(width, height);
    }

    @Override
    public final int getIndexCount() {
        return 10;
    }

    @Override
    public final int getTexCoordCount() {
        return 16;
    }

    @Override
    public final int getVertexCount() {
        return 24;
    }

    @Override
    public final void buildGeometry() {
        // This simplifies to width / height. A 1920×1080 view gives w ≈ 1.778, so each panel is ≈
        // 1.778 wide and 1.5 high.
        float w = 2.0f * width / height / 2.0f;
        float halfHeight = 0.75f;
        float z = 0.0f;

        float t0 = 0.0f;
        float t1 = 1.0f;

        // left panel
        vertices[0] = -w;
        vertices[1] = -halfHeight;
        vertices[2] = z;
        // v is t1 on the bottom edge and t0 on the top edge. Both panels repeat the same u range.
        texCoords[0] = t0;
        texCoords[1] = t1;
        vertices[3] = -w;
        vertices[4] = halfHeight;
        vertices[5] = z;
        texCoords[2] = t0;
        texCoords[3] = t0;
        vertices[6] = 0.0f;
        vertices[7] = halfHeight;
        vertices[8] = z;
        texCoords[4] = 0.22f;
        texCoords[5] = t0;
        vertices[9] = 0.0f;
        vertices[10] = -halfHeight;
        vertices[11] = z;
        texCoords[6] = 0.22f;
        texCoords[7] = t1;

        // right panel
        vertices[12] = 0.0f;
        vertices[13] = -halfHeight;
        vertices[14] = z;
        texCoords[8] = t0;
        texCoords[9] = t1;
        vertices[15] = 0.0f;
        vertices[16] = halfHeight;
        vertices[17] = z;
        texCoords[10] = t0;
        texCoords[11] = t0;
        vertices[18] = w;
        vertices[19] = halfHeight;
        vertices[20] = z;
        texCoords[12] = 0.22f;
        texCoords[13] = t0;
        vertices[21] = w;
        vertices[22] = -halfHeight;
        vertices[23] = z;
        texCoords[14] = 0.22f;
        texCoords[15] = t1;

        // Vertices run bottom-left, top-left, top-right, bottom-right in each panel. Repeating 2
        // and 5 adds zero-area triangles between the panels, and 5, 4, 6, 7 draws the second
        // panel.
        indices[0] = 0;
        indices[1] = 1;
        indices[2] = 3;
        indices[3] = 2;
        indices[4] = 2;
        indices[5] = 5;
        indices[6] = 5;
        indices[7] = 4;
        indices[8] = 6;
        indices[9] = 7;

        vertexBuffer = GlUtils.asFloatBuffer(vertices);
        texCoordBuffer = GlUtils.asFloatBuffer(texCoords);
        indexBuffer = GlUtils.asShortBuffer(indices);
    }

    @Override
    public final void setTransform(float[] transform) {
        // The rebuilt panels depend only on width and height, not on the stored transform.
        this.transform = transform;
        ((Buffer) vertexBuffer).clear();
        ((Buffer) texCoordBuffer).clear();
        ((Buffer) indexBuffer).clear();
        buildGeometry();
    }
}
