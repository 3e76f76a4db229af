/*
 * Builds a band around the Y axis at distance radius from it, width tall, covering the fraction
 * sweep of a full turn. buildGeometry steps the angle in degrees and emits two triangles per step,
 * each with its own vertices and texture coordinates. It numbers the indices in order, derives
 * horizontal normals from the positions and adds optional white colors before passing everything
 * to setData.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;
import android.util.Log;

public class RingGeometry extends k.a.c {
    private float radius;
    private int segments;
    private float width;
    private float sweep;
    private boolean hasTexCoords;
    private boolean hasColors;

    /**
     * Creates a new RingGeometry with the specified radius and width.
     *
     * @param innerRadius The radius of the ring
     * @param numSegments The number of segments for the ring
     * @param width       The width of the ring band
     * @param thetaLength The part of the full circle to be covered (0-1)
     */
    public RingGeometry(float innerRadius, int numSegments, float width, float thetaLength) {
        // Defaults to texture coordinates on, colors off and the double-sided flag set.
        this(innerRadius, numSegments, width, thetaLength, true, false, true);
    }

    public RingGeometry(float innerRadius, int numSegments, float width, float thetaLength, boolean hasTexCoords, boolean hasColors, boolean doubleSidedToggle) {
        this.radius = innerRadius;
        this.segments = numSegments;
        this.width = width;
        this.sweep = thetaLength;
        this.hasTexCoords = hasTexCoords;
        this.hasColors = hasColors;

        // In DEBUG the band is drawn as an opaque white line strip with colors forced on and
        // texture coordinates dropped.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            this.hasTexCoords = false;
            this.hasColors = true;

            setTransparent(false);
            setColor(0xffffff);
        }

        buildGeometry(doubleSidedToggle);
    }

    protected void buildGeometry(boolean doubleSidedToggle) {
        float startRng = 0;
        // sweep is a fraction of a full turn, so 0.5 with 4 segments gives an endRng of 180 and a
        // step of 45 degrees.
        float endRng = 360 * sweep;
        // toPI is sweep * PI, so dividing a radian angle by 2 * toPI maps the covered arc onto u
        // from 0 to 1; at 90 degrees with sweep 0.5 that is (PI/2) / PI = 0.5.
        double toPI = sweep * Math.PI;
        float step = endRng / segments;

        int vCount = segments * 3 * 4;
        float[] vertices = new float[vCount * 3];
        float[] texCoords = new float[vCount * 2];

        int[] indices = new int[vCount];
        int index = 0;
        int texCoordIdx = 0;
        int vertIndex = 0;
        Log.i("eeeeeee", "vCount:" + vCount);

        // The band runs from y = -width/2 to y = +width/2.
        float offXY = width / 2;

        float angle = startRng;
        // The loop stops once the accumulated angle, rounded up, reaches endRng, so a value such
        // as 179.99998 left by float drift ends the loop instead of adding another segment.
        while (Math.ceil(angle) < endRng) {
            double angleA = Math.toRadians(angle);
            angle += step;
            double angleB = Math.toRadians(angle);

            // first triangle
            vertices[index++] = (float) (-radius * Math.sin(angleA));
            vertices[index++] = -offXY;
            vertices[index++] = (float) (-radius * Math.cos(angleA));

            texCoords[texCoordIdx++] = (float) (angleA / (2 * toPI));
            // v is 1 on the bottom edge (y = -offXY) and 0 on the top edge.
            texCoords[texCoordIdx++] = 1f;

            vertices[index++] = (float) (-radius * Math.sin(angleB));
            vertices[index++] = offXY;
            vertices[index++] = (float) (-radius * Math.cos(angleB));

            texCoords[texCoordIdx++] = (float) (angleB / (2 * toPI));
            texCoords[texCoordIdx++] = 0f;

            vertices[index++] = (float) (-radius * Math.sin(angleA));
            vertices[index++] = offXY;
            vertices[index++] = (float) (-radius * Math.cos(angleA));

            texCoords[texCoordIdx++] = (float) (angleA / (2 * toPI));
            texCoords[texCoordIdx++] = 0f;

            // vertIndex counts the vertices emitted so far, 6 per segment.
            vertIndex += 3;

            // second triangle
            vertices[index++] = (float) (-radius * Math.sin(angleA));
            vertices[index++] = -offXY;
            vertices[index++] = (float) (-radius * Math.cos(angleA));

            texCoords[texCoordIdx++] = (float) (angleA / (2 * toPI));
            texCoords[texCoordIdx++] = 1f;

            vertIndex += 1;

            vertices[index++] = (float) (-radius * Math.sin(angleB));
            vertices[index++] = -offXY;
            vertices[index++] = (float) (-radius * Math.cos(angleB));

            texCoords[texCoordIdx++] = (float) (angleB / (2 * toPI));
            texCoords[texCoordIdx++] = 1f;

            vertIndex += 1;

            vertices[index++] = (float) (-radius * Math.sin(angleB));
            vertices[index++] = offXY;
            vertices[index++] = (float) (-radius * Math.cos(angleB));

            texCoords[texCoordIdx++] = (float) (angleB / (2 * toPI));
            texCoords[texCoordIdx++] = 0f;

            vertIndex += 1;

//            面的顶点
            indices[vertIndex - 6] = vertIndex - 6;
            indices[vertIndex - 5] = vertIndex - 5;
            indices[vertIndex - 4] = vertIndex - 4;

            indices[vertIndex - 3] = vertIndex - 3;
            indices[vertIndex - 2] = vertIndex - 2;
            indices[vertIndex - 1] = vertIndex - 1;
        }

        Log.i("eeeeeee", "indCount:" + vertIndex + " ,count" + index);

        float[] normals = new float[vCount * 3];
        // Normals
        for (int i = 0; i < normals.length; i++) {
            // Each normal copies x and z from the position and sets y to zero, so it points
            // straight away from the Y axis and has length radius rather than 1.
            if (i % 3 == 1) {
                normals[i] = 0;
            } else {
                normals[i] = vertices[i];
            }
        }

        float[] colors = null;
        if (hasColors) {
            int ccccount = vCount * 4;
            colors = new float[ccccount];

            for (int a = 0; a < ccccount; a += 4) {
                colors[a] = colors[a + 1] = colors[a + 2] = colors[a + 3] = 1f;
            }
        }

        // Texture coordinates are passed only when hasTexCoords is set.
        setData(vertices, normals, hasTexCoords ? texCoords : null, colors, indices, doubleSidedToggle);
    }
}
