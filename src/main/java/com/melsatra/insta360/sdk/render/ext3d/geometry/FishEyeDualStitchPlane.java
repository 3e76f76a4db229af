/*
 * Builds a flat grid mesh that shows two fisheye images stitched into one picture. The vertices
 * form a regular grid on the plane, and each vertex also gets two UV sets, one per lens: the grid
 * point is read as a direction on a sphere and projected into that lens's fisheye image. The
 * constructor stores the mode and both rotation matrices, then buildMesh creates positions,
 * normals, indices, both UV sets and optional white colors and passes them all to setData. Later
 * changes go through setMode or the rotation setters, and updateUVs (or buildBuffers followed by
 * uploadBuffers) recomputes both UV sets with fillUvs and sends them as direct float buffers.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FishEyeDualStitchPlane extends k.a.c {
    /**
     * frontRotation and backRotation are both applied, in that order, to every sample ray for both
     * lenses in fillLensCoords.
     */
    private org.rajawali3d.math.Matrix4 frontRotation;
    private org.rajawali3d.math.Matrix4 backRotation;
    /**
     * Source of the two lens descriptions: fillUvs takes lens 1 for the front UV set and lens 0
     * for the back.
     */
    private FishEyeMode mode;

    /**
     * Always radius * 2. The grid spans it along one in-plane axis and spans only radius along the
     * other, so the plane is twice as long as it is wide.
     */
    protected float diameter;
    protected float radius;
    /**
     * Cell counts of the grid, which has (lonSegments + 1) * (latSegments + 1) vertices; the
     * sample math divides by both, so a zero gives NaN positions.
     */
    protected int latSegments;
    protected int lonSegments;
    /**
     * Picks which coordinate stays zero, the normal direction and the triangle winding.
     */
    private org.rajawali3d.math.vector.Vector3.Axis axis;
    protected int type;
    private boolean generateUv;
    private boolean generateColor;

    /**
     * Float approximation of pi used for the sample angles; the theta cap and the degree
     * conversion use Math.toRadians and Math.PI instead.
     */
    private final float PI = 3.1415927f;

    /**
     * Defaults to a Z-axis plane with UVs on, colors off and type 1.
     */
    public FishEyeDualStitchPlane(FishEyeMode mode, float radius, int latSegments, int lonSegments, org.rajawali3d.math.Matrix4 frontRotation, org.rajawali3d.math.Matrix4 backRotation) {
        this(mode, radius, latSegments, lonSegments, org.rajawali3d.math.vector.Vector3.Axis.Z, true, false, 1, frontRotation, backRotation);
    }

    /**
     * Only stores the matrix; UVs keep their old values until fillUvs runs again through updateUVs
     * or buildBuffers.
     */
    public void setFrontRotation(org.rajawali3d.math.Matrix4 frontRotation) {
        this.frontRotation = frontRotation;
    }

    public void setBackRotation(org.rajawali3d.math.Matrix4 backRotation) {
        this.backRotation = backRotation;
    }

    public float getRadius() {
        return radius;
    }

    /**
     * Every field is set before buildMesh because it reads all of them. When k.a.c.DEBUG is set,
     * the mesh is drawn as a line strip with UVs forced off and white colors on, whatever the
     * arguments say.
     */
    public FishEyeDualStitchPlane(FishEyeMode mode, float radius, int latSegments, int lonSegments, org.rajawali3d.math.vector.Vector3.Axis axis, boolean generateUv, boolean generateColor, int type, org.rajawali3d.math.Matrix4 frontRotation, org.rajawali3d.math.Matrix4 backRotation) {
        this.frontRotation = frontRotation;
        this.backRotation = backRotation;
        this.mode = mode;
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
        buildMesh();
    }


    /**
     * Builds the whole mesh once from the current fields. Positions, normals, UVs and colors are
     * sized per grid point, and indices per cell at six entries for two triangles.
     */
    private void buildMesh() {
        int i, j;
        float[] vertices = new float[3 * (lonSegments + 1) * (latSegments + 1)];
        float[] normals = new float[3 * (lonSegments + 1) * (latSegments + 1)];
        int[] indices = new int[lonSegments * latSegments * 3 * 2];

        int vertOffset = 0;
        float latHeight, lonWidth;

        for (j = 0; j <= latSegments; j++) {
            for (i = 0; i <= lonSegments; i++) {
                // Example with radius 1, latSegments 2 and lonSegments 4: latHeight runs -1, 0, 1
                // over the rows and lonWidth runs -0.5 to 0.5 in steps of 0.25, centred on the
                // origin.
                latHeight = (j / (float) latSegments - 0.5f) * diameter;
                lonWidth = (i / (float) lonSegments - 0.5f) * radius;

                // The coordinate named by axis stays zero; a null axis leaves the whole position
                // at zero.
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

                // The normal is the unit vector along axis, the same for every vertex of the flat
                // plane.
                normals[vertOffset] = axis == org.rajawali3d.math.vector.Vector3.Axis.X ? 1 : 0;
                normals[vertOffset + 1] = axis == org.rajawali3d.math.vector.Vector3.Axis.Y ? 1 : 0;
                normals[vertOffset + 2] = axis == org.rajawali3d.math.vector.Vector3.Axis.Z ? 1 : 0;

                vertOffset += 3;
            }
        }

        int tidx, bidx;
        // Rows hold lonSegments + 1 vertices, so vertex (i, j) sits at j * width + i.
        int width = lonSegments + 1;
        int idx = 0;
        for (j = 0; j < latSegments; j++) {
            for (i = 0; i < lonSegments; i++) {
                // tidx - 1 and tidx are the cell's corners on row j, and bidx - 1 and bidx are its
                // corners on row j + 1. Example with lonSegments 4 (width 5) and cell (0, 0): tidx
                // is 1 and bidx is 6, giving triangles 5, 6, 0 and 6, 1, 0.
                tidx = j * width + i;
                tidx += 1;
                bidx = (j + 1) * width + i;
                bidx += 1;
                // X and Z use one winding; any other axis gets the reverse, which for the cell
                // above gives 5, 0, 6 and 6, 0, 1.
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

        float[] frontUvs = null;
        float[] backUvs = null;
        // Two floats per vertex in each set, filled in the same grid order as the vertices.
        if (generateUv) {
            frontUvs = new float[2 * (lonSegments + 1) * (latSegments + 1)];
            backUvs = new float[2 * (lonSegments + 1) * (latSegments + 1)];
            fillUvs(frontUvs, backUvs);
        }

        float[] colors = null;
        if (generateColor) {
            // Opaque white, four floats (RGBA) for every vertex.
            colors = new float[4 * (lonSegments + 1) * (latSegments + 1)];
            for (int k = 0; k < colors.length; k += 4) {
                colors[k] = 1;
                colors[k + 1] = 1;
                colors[k + 2] = 1;
                colors[k + 3] = 1;
            }
        }
        setData(vertices, normals, frontUvs, backUvs, colors, indices, true);
    }

    /**
     * Fresh matrices are made on each call, so repeated calls with the same mode and rotations
     * give the same UVs.
     */
    private void fillUvs(float[] frontUvs, float[] backUvs) {
        IFishEyeLens lens = mode.getLens(1);
        fillLensCoords(new org.rajawali3d.math.Matrix4(), lens, frontUvs);
        lens = mode.getLens(0);
        // The second lens looks the other way, so it is turned half a circle around Z
        org.rajawali3d.math.Matrix4 back = new org.rajawali3d.math.Matrix4();
        back.rotate(org.rajawali3d.math.vector.Vector3.Axis.Z, 180);
        fillLensCoords(back, lens, backUvs);
    }

    /**
     * Does nothing if either mode is null or the two are equal, so a plane built with a null mode
     * never takes one here. On a real change it stores the mode and flags the UVs with setUVsDirty
     * instead of recomputing them in place.
     */
    public void setMode(FishEyeMode mode) {
        if (this.mode != null && mode != null && !this.mode.equals(mode)) {
            this.mode = mode;
            setUVsDirty(true);
        }
    }

    @Override
    protected void updateUVs() {
        // Both sets are recomputed and uploaded together, so front and back always come from the
        // same mode and rotations. Without generated UVs there is no UV buffer to upload to.
        if (generateUv) {
            float[][] buffers = buildBuffers();
            uploadBuffers(buffers[0], buffers[1]);
        }
    }

    /**
     * Allocates new arrays and fills both UV sets from the current mode and rotations without
     * uploading anything. It returns the front set at index 0 and the back set at index 1, the
     * order uploadBuffers takes.
     */
    public float[][] buildBuffers() {
        float[] frontUvs = new float[(lonSegments + 1) * (latSegments + 1) * 2];
        float[] backUvs = new float[(lonSegments + 1) * (latSegments + 1) * 2];
        fillUvs(frontUvs, backUvs);
        return new float[][]{frontUvs, backUvs};
    }

    /**
     * Copies each array into a direct, native-order float buffer of length * 4 bytes, since each
     * float takes four bytes, and passes it to mGeometry.b: the front set goes with mGeometry.v()
     * and the back set with mGeometry.w().
     */
    public void uploadBuffers(float[] frontUvs, float[] backUvs) {
        FloatBuffer buffer0 = ByteBuffer.allocateDirect(frontUvs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer0.put(frontUvs);
        mGeometry.b(mGeometry.v(), buffer0, 0);
        FloatBuffer buffer1 = ByteBuffer.allocateDirect(backUvs.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer1.put(backUvs);
        mGeometry.b(mGeometry.w(), buffer1, 0);
    }

    /**
     * Computes one UV pair per grid vertex for one lens. The grid point is read as a sphere
     * direction, turned, then projected with the lens's radial mapping onto its image and
     * normalised by the image size.
     */
    private void fillLensCoords(org.rajawali3d.math.Matrix4 rotate, IFishEyeLens lens, float[] uvs) {
        int uvOffset = 0;
        // Lens orientation: a fixed -90 degree turn about Y, then the lens pitch about Y, yaw
        // about Z and roll about X, each negated.
        org.rajawali3d.math.Matrix4 rotation = new org.rajawali3d.math.Matrix4();
        rotation.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
        rotation.rotate(org.rajawali3d.math.vector.Vector3.Y, -lens.getPitchAngle());
        rotation.rotate(org.rajawali3d.math.vector.Vector3.Z, -lens.getYawAngle());
        rotation.rotate(org.rajawali3d.math.vector.Vector3.X, -lens.getRollAngle());
        for (int j = 0; j <= latSegments; j++) {
            for (int i = 0; i <= lonSegments; i++) {
                // lon runs from 0 to pi along a row and is the angle from -Z; lat runs from 2 pi
                // down to 0 over the rows and is the angle around Z, so the point is a unit
                // vector. Example: i = lonSegments / 2 gives lon pi/2, z 0 and a point on the XY
                // circle.
                double lon = (double) i / lonSegments * PI;
                double lat = (1 - (double) j / latSegments) * 2 * PI;

                double x = Math.sin(lon) * Math.cos(lat);
                double y = Math.sin(lon) * Math.sin(lat);
                double z = -Math.cos(lon);

                org.rajawali3d.math.vector.Vector3 ray = new org.rajawali3d.math.vector.Vector3(x, y, z);
                // All turns act on the same vector in this order: both shared matrices, then the
                // per-lens extra turn, then the lens orientation.
                frontRotation.rotateVector(ray);
                backRotation.rotateVector(ray);
                rotate.rotateVector(ray);
                rotation.rotateVector(ray);
                // theta is the angle of the turned ray from +Z, in radians from 0 to pi; phi is
                // its angle around Z.
                double theta = Math.atan2(Math.sqrt(ray.x * ray.x + ray.y * ray.y), ray.z);
                // Caps theta at (getBlendWidth() + 180) / 2 + 10 degrees; a blend width of 10 gives a cap
                // of 105 degrees.
                theta = Math.min(theta, Math.toRadians((lens.getBlendWidth() + 180.0f) / 2.0f + 10.0f));
                double phi = Math.atan2(ray.y, ray.x);
                // lens.map takes degrees here, and the ratio scales the result so that a ray at
                // getFieldOfView() / 2 degrees lands exactly getCenterR from the centre.
                theta = lens.map(theta / Math.PI * 180.0) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
                // Converts polar coordinates to pixels around the lens centre; dividing by the
                // original image width and height below gives texture coordinates.
                double u = theta * Math.cos(phi) + lens.getCenterX();
                double v = theta * Math.sin(phi) + lens.getCenterY();
                uvs[uvOffset++] = (float) u / (float) (lens.getOriginWidth());
                uvs[uvOffset++] = (float) v / (float) (lens.getOriginHeight());
            }
        }
    }

    /**
     * Always radius * 2, set once in the constructor.
     */
    public float getDiameter() {
        return diameter;
    }
}
