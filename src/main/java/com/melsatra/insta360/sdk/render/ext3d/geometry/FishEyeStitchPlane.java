/*
 * Builds a flat grid mesh textured from a single fisheye image. The grid points are positions on
 * the plane, and when UVs are on, each grid point is also read as a direction on a sphere and
 * projected into the lens image to get its texture coordinate. The constructor stores the settings
 * and calls buildMesh(false), which hands positions, normals, UVs, colors and indices to setData.
 * setLens with a different lens calls buildMesh(true), which recomputes everything but sends on
 * only UVs and positions as direct float buffers.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;

import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FishEyeStitchPlane extends k.a.c {
    /**
     * Lens used for every UV; setLens replaces it and rebuilds.
     */
    private IFishEyeLens lens;

    /**
     * Always radius * 2. The grid spans it along one in-plane axis and spans radius along the
     * other.
     */
    protected float diameter;
    protected float radius;
    protected int latSegments;
    protected int lonSegments;
    private org.rajawali3d.math.vector.Vector3.Axis axis;
    protected int type;
    /**
     * Forced off in DEBUG mode, and also decides whether buildMesh creates a UV array at all.
     */
    private boolean generateUv;
    private boolean generateColor;

    private final float PI = 3.1415927f;

    /**
     * Defaults to a Z-axis plane with UVs and colors on, type 1 and debug false.
     */
    public FishEyeStitchPlane(IFishEyeLens lens, float radius, int latSegments, int lonSegments) {
        this(lens, radius, latSegments, lonSegments, org.rajawali3d.math.vector.Vector3.Axis.Z, true, true, 1, false);
    }

    /**
     * Does nothing if either lens is null or the two are equal, so a plane built with a null lens
     * never takes one here; otherwise it rebuilds in update mode.
     */
    public void setLens(IFishEyeLens lens) {
        if (this.lens != null && lens != null && !this.lens.equals(lens)) {
            this.lens = lens;
            buildMesh(true);
        }
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Every field is set before buildMesh(false), which reads all of them. When k.a.c.DEBUG is
     * set, the mesh is drawn as a line strip with UVs forced off and white colors on, regardless
     * of the arguments.
     */
    public FishEyeStitchPlane(IFishEyeLens lens, float radius, int latSegments, int lonSegments, org.rajawali3d.math.vector.Vector3.Axis axis, boolean generateUv, boolean generateColor, int type, boolean debug) {
        this.lens = lens;
        diameter = radius * 2;
        this.radius = radius;
        this.latSegments = latSegments;
        this.lonSegments = lonSegments;
        this.axis = axis;
        this.generateUv = generateUv;
        this.generateColor = generateColor;
        this.type = type;
        if (k.a.c.DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            this.generateUv = false;
            this.generateColor = true;
            setTransparent(false);
            setColor(0x00FFFFFF);
        }
        buildMesh(false);
    }


    /**
     * With update false, every array goes to setData. With update true, all arrays are recomputed
     * but only UVs (when generated) and positions are passed on through mGeometry.b; the fields
     * fix the grid size, so counts match the first build.
     */
    private void buildMesh(boolean update) {
        int i, j;
        float[] vertices = new float[3 * (lonSegments + 1) * (latSegments + 1)];
        float[] uvs = null;
        if (generateUv) {
            uvs = new float[2 * (lonSegments + 1) * (latSegments + 1)];
        }
        float[] normals = new float[3 * (lonSegments + 1) * (latSegments + 1)];
        float[] colors = null;
        if (generateColor) {
            colors = new float[4 * (lonSegments + 1) * (latSegments + 1)];
        }
        int[] indices = new int[lonSegments * latSegments * 3 * 2];

        int vertOffset = 0, colorOffset = 0;
        float latHeight, lonWidth;

        // lens.toString() runs unconditionally, so a null lens throws here before any geometry is
        // made.
        Insta360Log.i("FishEyeStitchPlane", "lens=" + lens.toString() + ";" + axis);
        for (j = 0; j <= latSegments; j++) {
            for (i = 0; i <= lonSegments; i++) {
                // With radius 1, latHeight runs from -1 to 1 over the rows and lonWidth from -0.5
                // to 0.5 along each row.
                latHeight = (j / (float) latSegments - 0.5f) * diameter;
                lonWidth = (i / (float) lonSegments - 0.5f) * radius;

                if (axis == org.rajawali3d.math.vector.Vector3.Axis.X) {
                    vertices[vertOffset] = 0;
                    vertices[vertOffset + 1] = latHeight;
                    vertices[vertOffset + 2] = lonWidth;
                } else if (axis == org.rajawali3d.math.vector.Vector3.Axis.Y) {
                    vertices[vertOffset] = latHeight;
                    vertices[vertOffset + 1] = 0;
                    vertices[vertOffset + 2] = lonWidth;
                } else if (axis == org.rajawali3d.math.vector.Vector3.Axis.Z) {
                    vertices[vertOffset] = latHeight;
                    vertices[vertOffset + 1] = lonWidth;
                    vertices[vertOffset + 2] = 0;
                }

                if (generateUv) {
                    // Rotate the sphere direction into the lens frame and project it onto the fisheye image
                    org.rajawali3d.math.Matrix4 rotate = new org.rajawali3d.math.Matrix4();
                    // The lens rotation is rebuilt for each vertex from a fixed -90 degree turn
                    // about Y plus the negated pitch, yaw and roll. Here there is no shared
                    // rotation and no cap on theta.
                    rotate.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
                    rotate.rotate(org.rajawali3d.math.vector.Vector3.Y, -lens.getPitchAngle());
                    rotate.rotate(org.rajawali3d.math.vector.Vector3.Z, -lens.getYawAngle());
                    rotate.rotate(org.rajawali3d.math.vector.Vector3.X, -lens.getRollAngle());
                    // lon runs from 0 to pi along a row and is the angle from -Z; lat runs from 2
                    // pi down to 0 over the rows and is the angle around Z, giving a unit
                    // direction.
                    double lon = (double) i / lonSegments * PI;
                    double lat = (1 - (double) j / latSegments) * 2 * PI;

                    double x = Math.sin(lon) * Math.cos(lat);
                    double y = Math.sin(lon) * Math.sin(lat);
                    double z = -Math.cos(lon);

                    org.rajawali3d.math.vector.Vector3 ray = new org.rajawali3d.math.vector.Vector3(x, y, z);
                    rotate.rotateVector(ray);
                    double theta = Math.atan2(Math.sqrt(ray.x * ray.x + ray.y * ray.y), ray.z);
                    double phi = Math.atan2(ray.y, ray.x);
                    // A ray at half the field of view, in degrees, maps to getCenterR pixels from
                    // the centre; u and v are then normalised by the original image size.
                    theta = lens.map(theta / Math.PI * 180.0) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
                    double u = theta * Math.cos(phi) + lens.getCenterX();
                    double v = theta * Math.sin(phi) + lens.getCenterY();
                    // colorOffset is the UV write position, two floats per vertex, and it advances
                    // only when UVs are generated.
                    uvs[colorOffset] = (float) u / (float) (lens.getOriginWidth());
                    uvs[colorOffset + 1] = (float) v / (float) (lens.getOriginHeight());
                    colorOffset += 2;
                }
                // The same normal, the unit vector along axis, for every vertex.
                normals[vertOffset] = axis == org.rajawali3d.math.vector.Vector3.Axis.X ? 1 : 0;
                normals[vertOffset + 1] = axis == org.rajawali3d.math.vector.Vector3.Axis.Y ? 1 : 0;
                normals[vertOffset + 2] = axis == org.rajawali3d.math.vector.Vector3.Axis.Z ? 1 : 0;


                vertOffset += 3;
            }
        }

        int tidx, bidx;
        int width = lonSegments + 1;
        int idx = 0;
        for (j = 0; j < latSegments; j++) {
            for (i = 0; i < lonSegments; i++) {
                // tidx - 1 and tidx are corners on row j, and bidx - 1 and bidx are on row j + 1.
                // With lonSegments 4, cell (0, 0) gives 5, 6, 0 and 6, 1, 0 for X or Z, and 5, 0,
                // 6 and 6, 0, 1 otherwise.
                tidx = j * width + i;
                tidx += 1;
                bidx = (j + 1) * width + i;
                bidx += 1;
                if (axis == org.rajawali3d.math.vector.Vector3.Axis.X || axis == org.rajawali3d.math.vector.Vector3.Axis.Z) {
                    indices[idx++] = bidx - 1;
                    indices[idx++] = bidx;
                    indices[idx++] = tidx - 1;
                    indices[idx++] = bidx;
                    indices[idx++] = tidx;
                    indices[idx++] = tidx - 1;
                } else {
                    indices[idx++] = bidx - 1;
                    indices[idx++] = tidx - 1;
                    indices[idx++] = bidx;
                    indices[idx++] = bidx;
                    indices[idx++] = tidx - 1;
                    indices[idx++] = tidx;
                }
            }
        }

        if (generateColor) {
            // Opaque white RGBA for every vertex.
            for (int k = 0; k < colors.length; k += 4) {
                colors[k] = 1;
                colors[k + 1] = 1;
                colors[k + 2] = 1;
                colors[k + 3] = 1;
            }
        }
        if (update) {
            if (generateUv) {
                // Direct, native-order buffers of length * 4 bytes, one float per four bytes. UVs
                // go with mGeometry.v() and positions with mGeometry.z().
                FloatBuffer buffer = ByteBuffer.allocateDirect(uvs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
                buffer.put(uvs);
                mGeometry.b(mGeometry.v(), buffer, 0);
            }

            FloatBuffer vBuffer = ByteBuffer.allocateDirect(
                    vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
            vBuffer.put(vertices);
            mGeometry.b(mGeometry.z(), vBuffer, 0);
        } else {
            // Passes null for UVs or colors when they are turned off.
            setData(vertices, normals, uvs, colors, indices, true);
        }
    }


    /**
     * Always radius * 2, set once in the constructor.
     */
    public float getDiameter() {
        return diameter;
    }
}
