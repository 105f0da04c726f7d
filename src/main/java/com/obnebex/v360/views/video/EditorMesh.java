/*
 * Builds a flat 2×2 grid of textured panels, each showing one quarter of the texture's width,
 * sized from the view's width-to-height ratio. The base-class constructor calls this
 * buildGeometry, so the overridden counts below size the arrays for 16 vertices, and the geometry
 * is ready once construction finishes. setTransform clears the buffers and rebuilds the same
 * panels. Only the vertex, texture and index buffers are built here, so the base class's quad,
 * overlay and transformed-vertex buffers are never built for this mesh.
 */
package com.obnebex.v360.views.video;

import com.obnebex.common.util.graphics.gl.GlUtils;

import java.nio.Buffer;

public final class EditorMesh extends Mesh {
    public EditorMesh(int width, int height) {
        super(width, height);
    }

    @Override
    public final int getIndexCount() {
        // includes degenerate points
        return 22;
    }

    @Override
    public final int getTexCoordCount() {
        // 4 sections x 8 values
        return 32;
    }

    @Override
    public final int getVertexCount() {
        // 4 sections x 12 values
        return 48;
    }

    @Override
    public final void buildGeometry() {
        float gap = .025f;
        // Three panel heights plus .15 of gaps fill twice the aspect ratio. Example: a 1000×1000
        // view gives (2 − .15) / 3 ≈ .617 high and ≈ .925 wide.
        float panelHeight = (2f * width / height - .05f - .1f) / 3f;
        float panelWidth = 1.5f * panelHeight;

        // for wide videos fall back to fixed panel dimensions that fit the view
        if (2f * panelHeight + .05f + .1f > 2f) {
            panelHeight = .925f;
            panelWidth = 1.3875f;
        }

        // Each panel sits gap away from both axes, leaving a .05 wide cross between the four.
        float left = -gap - panelWidth;
        float right = panelWidth + gap;
        float top = panelHeight + gap;
        float bottom = -gap - panelHeight;

        // top left panel
        vertices[0] = left;
        vertices[1] = gap;
        vertices[2] = 0f;
        // Each panel lists its vertices bottom-left, top-left, top-right, bottom-right. v is 1 on
        // the bottom edge and 0 on the top edge. u spans one quarter: 0–.25 here, then .25–.5,
        // .5–.75 and .75–1 for the panels that follow.
        texCoords[0] = 0f;
        texCoords[1] = 1f;

        vertices[3] = left;
        vertices[4] = top;
        vertices[5] = 0f;
        texCoords[2] = 0f;
        texCoords[3] = 0f;

        vertices[6] = -gap;
        vertices[7] = top;
        vertices[8] = 0f;
        texCoords[4] = .25f;
        texCoords[5] = 0f;

        vertices[9] = -gap;
        vertices[10] = gap;
        vertices[11] = 0f;
        texCoords[6] = .25f;
        texCoords[7] = 1f;

        // top right panel
        vertices[12] = gap;
        vertices[13] = gap;
        vertices[14] = 0f;
        texCoords[8] = .25f;
        texCoords[9] = 1f;

        vertices[15] = gap;
        vertices[16] = top;
        vertices[17] = 0f;
        texCoords[10] = .25f;
        texCoords[11] = 0f;

        vertices[18] = right;
        vertices[19] = top;
        vertices[20] = 0f;
        texCoords[12] = .5f;
        texCoords[13] = 0f;

        vertices[21] = right;
        vertices[22] = gap;
        vertices[23] = 0f;
        texCoords[14] = .5f;
        texCoords[15] = 1f;

        // bottom left panel
        vertices[24] = left;
        vertices[25] = bottom;
        vertices[26] = 0f;
        texCoords[16] = .5f;
        texCoords[17] = 1f;

        vertices[27] = left;
        vertices[28] = -gap;
        vertices[29] = 0f;
        texCoords[18] = .5f;
        texCoords[19] = 0f;

        vertices[30] = -gap;
        vertices[31] = -gap;
        vertices[32] = 0f;
        texCoords[20] = .75f;
        texCoords[21] = 0f;

        vertices[33] = -gap;
        vertices[34] = bottom;
        vertices[35] = 0f;
        texCoords[22] = .75f;
        texCoords[23] = 1f;

        // bottom right panel
        vertices[36] = gap;
        vertices[37] = bottom;
        vertices[38] = 0f;
        texCoords[24] = .75f;
        texCoords[25] = 1f;

        vertices[39] = gap;
        vertices[40] = -gap;
        vertices[41] = 0f;
        texCoords[26] = .75f;
        texCoords[27] = 0f;

        vertices[42] = right;
        vertices[43] = -gap;
        vertices[44] = 0f;
        texCoords[28] = 1f;
        texCoords[29] = 0f;

        vertices[45] = right;
        vertices[46] = bottom;
        vertices[47] = 0f;
        texCoords[30] = 1f;
        texCoords[31] = 1f;

        // Strip order 0, 1, 3, 2 gives triangles (0,1,3) and (1,3,2), covering the first panel.
        // Later panels start from their top-left vertex, e.g. 5, 4, 6, 7 yields (5,4,6) and
        // (4,6,7).
        int idx = 0;
        indices[idx++] = 0;
        indices[idx++] = 1;
        indices[idx++] = 3;
        indices[idx++] = 2;

        // create degenerate point to stop connecting strips
        indices[idx++] = 2;
        // Repeating 2 and 5 makes the triangles (3,2,2), (2,2,5), (2,5,5) and (5,5,4) zero-area,
        // so nothing is drawn in the gap between two panels.
        indices[idx++] = 5;
        indices[idx++] = 5;
        indices[idx++] = 4;

        // another degenerate point to start on 4
        indices[idx++] = 6;
        indices[idx++] = 7;

        // create degenerate point to stop connecting strips
        indices[idx++] = 7;
        indices[idx++] = 9;
        indices[idx++] = 9;
        indices[idx++] = 8;

        // another degenerate point to start on 8
        indices[idx++] = 10;
        indices[idx++] = 11;

        // create degenerate point to stop connecting strips
        indices[idx++] = 11;
        indices[idx++] = 13;
        indices[idx++] = 13;
        indices[idx++] = 12;

        // another degenerate point to start on 12
        indices[idx++] = 14;
        indices[idx++] = 15;

        vertexBuffer = GlUtils.asFloatBuffer(vertices);
        texCoordBuffer = GlUtils.asFloatBuffer(texCoords);
        indexBuffer = GlUtils.asShortBuffer(indices);
    }

    @Override
    public final void setTransform(float[] transform) {
        // The stored transform does not affect the panels rebuilt below, which depend only on
        // width and height. transformedVertexBuffer is left alone because it is never built for
        // this mesh.
        this.transform = transform;
        ((Buffer) vertexBuffer).clear();
        ((Buffer) texCoordBuffer).clear();
        ((Buffer) indexBuffer).clear();
        buildGeometry();
    }
}
