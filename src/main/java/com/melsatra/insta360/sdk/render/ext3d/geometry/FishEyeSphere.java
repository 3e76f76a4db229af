/*
 * Builds a UV sphere whose two texture-coordinate sets sample a dual-fisheye image, one set per
 * lens. The constructor stores the radius, grid sizes, lens mode and the pre and post rotation
 * matrices. buildGeometry then creates positions, unit normals, triangle indices and optional
 * white colors, and asks computeLensUvs for both UV sets when second UVs are enabled.
 * computeLensUvs runs mapFishEyeUvs once per lens, projecting every grid direction through the
 * matrices into that lens's image. After updateLens swaps the mode and marks UVs dirty, updateUVs
 * recomputes both sets and passes them to uploadBuffers.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class FishEyeSphere extends k.a.c {
    public static float maxU = Float.MIN_VALUE;
    public static float minU = Float.MAX_VALUE;

    private final float pi = (float) Math.PI;

    private boolean withSecondUv;
    private boolean withColors;

    private float radius;
    /**
     * stackCount is the number of rows from pole to pole and sliceCount the number of columns
     * around; each adds one to its vertex count because the poles and the seam column are
     * repeated.
     */
    private int sliceCount;
    private int stackCount;
    private FishEyeMode fishEyeMode;
    private org.rajawali3d.math.Matrix4 preMatrix;
    private org.rajawali3d.math.Matrix4 postMatrix;

    /**
     * Creates a new sphere geometry with the specified parameters.
     * Create big textureCoord with two lens fisheye textures.
     */
    public FishEyeSphere(float radius, int widthSegments, int heightSegments,
                         FishEyeMode fomatType, org.rajawali3d.math.Matrix4 preMatrix, org.rajawali3d.math.Matrix4 postMatrix) {
        // Defaults to second UVs on and per-vertex colors off.
        this(radius, widthSegments, heightSegments, true, false, fomatType, preMatrix, postMatrix);
    }

    /**
     * Creates a new sphere geometry with the specified parameters.
     *
     * @param radius          sphere的半径
     * @param widthSegments   显示宽度是可以划分成多少个份数份
     * @param heightSegments  高度是可以划分成多少份
     */
    public FishEyeSphere(float radius, int widthSegments, int heightSegments,
                         boolean withSecondUv, boolean withColors,
                         FishEyeMode fomatType, org.rajawali3d.math.Matrix4 preMatrix, org.rajawali3d.math.Matrix4 postMatrix) {

        fishEyeMode = fomatType;

        this.preMatrix = preMatrix;
        this.postMatrix = postMatrix;

        this.radius = radius;
        this.sliceCount = widthSegments;
        this.stackCount = heightSegments;

        this.withSecondUv = withSecondUv;
        this.withColors = withColors;

        // In DEBUG the mesh is drawn as an opaque white line strip, colors are forced on and
        // second UVs off, so buildGeometry passes null UV arrays.
        if (DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            this.withSecondUv = false;
            this.withColors = true;
            setTransparent(false);
            setColor(0xffffff);
        }

        // Runs last because it reads every field set above.
        buildGeometry();
    }

    public void setPostMatrix(org.rajawali3d.math.Matrix4 postMatrix) {

        // Only stores the matrix; the UVs change only when computeLensUvs next runs, for example
        // through updateUVs.
        this.postMatrix = postMatrix;
    }

    public void setPreMatrix(org.rajawali3d.math.Matrix4 preMatrix) {

        this.preMatrix = preMatrix;
    }

    public void updateLens(FishEyeMode currentLens) {

        // A null mode is ignored and the current UVs stay as they are; otherwise the new mode is
        // kept for the next UV computation.
        if (currentLens != null) {
            fishEyeMode = currentLens;
            setUVsDirty(true);
        }
    }

    private void buildGeometry() {

        // With stackCount 4 and sliceCount 8 there are 5 * 9 = 45 vertices and 3 * 16 = 48
        // triangles, which gives 144 indices.
        int vcount = (stackCount + 1) * (sliceCount + 1);
        int ccount = (stackCount - 1) * (sliceCount * 2);

        float[] vertices = new float[vcount * 3]; // 3 positions x,y,z
        float[] normals = new float[vertices.length]; // 3 normals x,y,z
        float[] colors = null;
        int[] indices = new int[ccount * 3]; // 每个三角面有3个索引

        // Multiplying each coordinate by 1/radius turns the position into a unit outward normal.
        float normalLength = 1f / radius;
        int curVCount = 0;
        int curICount = 0;

        for (int slice = 0; slice <= stackCount; slice++) {
            // y轴坐标（上到下）
            float yCoord = -radius * (float) Math.cos(slice * pi / stackCount);
            float radX = radius * (float) Math.sin(slice * pi / stackCount);

            for (int sce = 0; sce <= sliceCount; sce++) {
                // 截面圆上的坐标（顺时针）
                float xCoord = radX * (float) Math.cos(2 * sce * pi / sliceCount); // x轴坐标
                float zCoord = radX * (float) Math.sin(2 * sce * pi / sliceCount); // z轴坐标

                normals[curVCount] = xCoord * normalLength;
                vertices[curVCount++] = xCoord;
                normals[curVCount] = -yCoord * normalLength;
                // Stores -yCoord, which is radius * cos, so row 0 is the top pole at +radius and
                // the last row is the bottom pole.
                vertices[curVCount++] = -yCoord;
                normals[curVCount] = zCoord * normalLength;
                vertices[curVCount++] = zCoord;

                if (sce > 0 && slice > 0) {
                    // a and b are the current row's vertices at columns sce and sce-1, and c and d
                    // are the previous row's vertices at sce-1 and sce; the row stride is
                    // sliceCount + 1 because the seam column is duplicated.
                    int a = slice * (sliceCount + 1) + sce;
                    int b = slice * (sliceCount + 1) + sce - 1;
                    int c = (slice - 1) * (sliceCount + 1) + sce - 1;
                    int d = (slice - 1) * (sliceCount + 1) + sce;

                    // The first and last rows get one triangle per segment, the others two
                    if (slice == stackCount) {
                        indices[curICount++] = a;
                        indices[curICount++] = c;
                        indices[curICount++] = d;
                    }
                    else if (slice == 1) {
                        indices[curICount++] = a;
                        indices[curICount++] = b;
                        indices[curICount++] = c;
                    }
                    else {
                        indices[curICount++] = a;
                        indices[curICount++] = b;
                        indices[curICount++] = c;
                        indices[curICount++] = a;
                        indices[curICount++] = c;
                        indices[curICount++] = d;
                    }
                }
            }
        }

        float[] uvs = null;
        float[] uvs2 = null;

        // Both UV arrays hold one (u, v) pair per vertex, in the same row-then-column order as the
        // vertex loop.
        if (withSecondUv) {
            int uvCount = (stackCount + 1) * (sliceCount + 1) * 2;
            uvs = new float[uvCount];
            uvs2 = new float[uvCount];

            computeLensUvs(uvs, uvs2);
        }

        if (withColors) {
            int ccccount = vcount * 4;
            colors = new float[ccccount];

            for (int a = 0; a < ccccount; a += 4) {
                // Every vertex gets opaque white.
                colors[a] = colors[a + 1] = colors[a + 2] = colors[a + 3] = 1f;
            }
        }

        setData(vertices, normals, uvs, uvs2, colors, indices, true);

    }

    private void computeLensUvs(float[] uvs, float[] uvs2) {
        // The first UV set samples lens 1 and the second samples lens 0; lens 0's directions get
        // an extra 180-degree turn about Z before its own rotations.
        IFishEyeLens lens = fishEyeMode.getLens(1);

        // A new Matrix4 is the identity, so lens 1 gets no offset rotation.
        org.rajawali3d.math.Matrix4 mtxGLRotate = new org.rajawali3d.math.Matrix4();
        mapFishEyeUvs(mtxGLRotate, lens, uvs);

        lens = fishEyeMode.getLens(0);
        //add 180 Z
        mtxGLRotate.rotate(org.rajawali3d.math.vector.Vector3.Axis.Z, 180);
        mapFishEyeUvs(mtxGLRotate, lens, uvs2);
    }

    @Override
    protected void updateUVs() {
        // Recomputes both UV sets for the current fishEyeMode and matrices and hands them to
        // uploadBuffers; positions, normals and indices are not rebuilt.
        int uvCount = (stackCount + 1) * (sliceCount + 1) * 2;
        float[] uvs = new float[uvCount];
        float[] uvs2 = new float[uvCount];
        computeLensUvs(uvs, uvs2);
        uploadBuffers(uvs, uvs2);
    }

    protected void uploadBuffers(float[] uvs, float[] uvs2) {
        // First UVs
        FloatBuffer texBuffer = ByteBuffer.allocateDirect(uvs.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texBuffer.put(uvs);
        mGeometry.b(mGeometry.v(), texBuffer, 0);

        // Second UVs
        FloatBuffer texBuffer2 = ByteBuffer.allocateDirect(uvs2.length * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        texBuffer2.put(uvs2);
        mGeometry.b(mGeometry.w(), texBuffer2, 0);
    }

    private void mapFishEyeUvs(org.rajawali3d.math.Matrix4 offsetMatrix, IFishEyeLens fishEyeLens, float[] uvs) {

        int offsetIndex = 0;

        // Builds the base rotation for this lens: a fixed -90 degrees about Y, then the negated
        // pitch about Y, yaw about Z and roll about X, all taken from the lens.
        org.rajawali3d.math.Matrix4 mtxRotate = new org.rajawali3d.math.Matrix4();
        mtxRotate.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
        mtxRotate.rotate(org.rajawali3d.math.vector.Vector3.Y, -fishEyeLens.getPitchAngle());
        mtxRotate.rotate(org.rajawali3d.math.vector.Vector3.Z, -fishEyeLens.getYawAngle());
        mtxRotate.rotate(org.rajawali3d.math.vector.Vector3.X, -fishEyeLens.getRollAngle());

        // Walks the grid in the same row-then-column order as buildGeometry, so pair i of uvs
        // belongs to vertex i.
        for (int yPos = 0; yPos <= stackCount; yPos++) {
            double angleA = ((double) yPos / stackCount) * pi;
            double cosAngleA = Math.cos(angleA);
            double sinAngleA = Math.sin(angleA);

            for (int xPos = 0; xPos <= sliceCount; xPos++) {
                double angleB = ((double) xPos / sliceCount) * pi * 2;

                // This is the unit direction of the grid point, equal to the vertex direction with
                // y and z swapped, so the pole axis here is z.
                double x = sinAngleA * Math.cos(angleB);
                double y = sinAngleA * Math.sin(angleB);
                double z = cosAngleA;

                org.rajawali3d.math.vector.Vector3 reg = new org.rajawali3d.math.vector.Vector3(x, y, z);

                // The rotations are applied in a fixed order: pre, post, the per-lens offset, then
                // the lens rotation.
                preMatrix.rotateVector(reg);
                postMatrix.rotateVector(reg);
                offsetMatrix.rotateVector(reg);
                mtxRotate.rotateVector(reg);

                // theta1 is the angle between reg and its z axis, converted to degrees as angle1.
                // phi1 is the angle of (x, y) around that axis.
                double theta1 = Math.atan2(Math.sqrt(reg.x * reg.x + reg.y * reg.y), reg.z);
                double angle1 = theta1 / Math.PI * 180.0;
                double phi1 = Math.atan2(reg.y, reg.x);
                // Gives the distance in pixels from the image circle's center: the mapped angle is
                // scaled so that a direction at half the field of view lands exactly on centerR.
                // For example, with a field of view of 200, an angle of 100 gives r = centerR.
                double r2_1 = fishEyeLens.map(angle1) / fishEyeLens.map(fishEyeLens.getFieldOfView() / 2) * fishEyeLens.getCenterR();
                double x2_1 = r2_1 * Math.cos(phi1) + fishEyeLens.getCenterX();
                double y2_1 = r2_1 * Math.sin(phi1) + fishEyeLens.getCenterY();
                // Adds the circle center and divides by the full image size to give coordinates
                // relative to the source image; for example, centerX 1000, r 500, phi 0 and width
                // 4000 give u = 0.375.
                uvs[offsetIndex++] = (float) x2_1 / (float) fishEyeLens.getOriginWidth();
                uvs[offsetIndex++] = (float) y2_1 / (float) fishEyeLens.getOriginHeight();
            }
        }
    }
}
