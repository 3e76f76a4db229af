/*
 * Builds a flat grid mesh whose vertices are given texture coordinates that sample two fisheye
 * lens images, plus a per-vertex pair of blend weights for mixing them. The constructor lays out
 * the plane and then fills the parent's leftTexCoords, rightTexCoords and blendAlphas arrays
 * through createUVs, before handing them to setData and uploadBuffers. Each grid vertex is mapped
 * to a direction on the unit sphere, rotated by leftTransform and rightTransform, and then
 * projected into a lens image, either by the lens model in computeUVs or by the SeamlessWorker
 * maps. getTexCoord repeats the same projection for any single point on the plane, and updateUVs
 * redoes all of it after the transforms or mode change.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.render.util.BlendUtils;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import java.nio.Buffer;
import java.nio.FloatBuffer;

public class FishEyeGeometry extends GridGeometry {
    private static String TAG = FishEyeGeometry.class.getName();

    /**
     * Plane extent in model units; the constructor sets the width to twice the height, so a height
     * of 1 gives a 2 by 1 plane whose x spans -1..1 and y spans -0.5..0.5.
     */
    protected float mapWidth;
    protected float mapHeight;

    /**
     * The constructor sets this to Z, so the plane lies in XY with normal (0,0,1), and the X and Y
     * branches below follow the same pattern on other planes.
     */
    private org.rajawali3d.math.vector.Vector3.Axis projectionAxis;
    protected int drawMode;
    private boolean useUVs;
    private boolean hasColor;
    /**
     * When true, computeUVs takes each vertex's rotation from a matrix stored per vertex instead
     * of from rightTransform.
     */
    protected boolean vertexRSC2Enabled;

    private FishEyeMode fishEyeMode;
    protected SeamlessWorker seamlessWorker;
    /**
     * Both transforms are applied in sequence to every sphere direction, left first, before the
     * lens projection; replacing them has no effect until updateUVs or getTexCoord runs.
     */
    private org.rajawali3d.math.Matrix4 leftTransform;
    private org.rajawali3d.math.Matrix4 rightTransform;
    /**
     * Float approximation of pi used by the sphere parameterisation, so angles here carry float
     * precision.
     */
    private final float pi = 3.1415927f;

    @Override
    public void setVertexRSC2Enabled(boolean vertexRSC2Enabled) {
        this.vertexRSC2Enabled = vertexRSC2Enabled;
    }

    /**
     * slices and stacks are grid cell counts along width and height, giving (slices+1)*(stacks+1)
     * vertices; all fields must be set before buildGeometry, because createUVs reads the
     * transforms, the mode and the worker.
     */
    public FishEyeGeometry(FishEyeMode fishEyeMode, float mapHeight, int slices, int stacks, org.rajawali3d.math.Matrix4 leftTransform, org.rajawali3d.math.Matrix4 rightTransform, SeamlessWorker seamlessWorker) {
        super(slices, stacks);

        this.seamlessWorker = seamlessWorker;
        this.leftTransform = leftTransform;
        this.rightTransform = rightTransform;
        this.fishEyeMode = fishEyeMode;
        mapWidth = mapHeight * 2f;
        this.mapHeight = mapHeight;
        projectionAxis = org.rajawali3d.math.vector.Vector3.Axis.Z;
        useUVs = true;
        hasColor = false;
        drawMode = 1;

        buildGeometry();
    }

    private void buildGeometry() {
        // With slices=2 and stacks=2 there are 9 vertices and 2*2*6=24 indices; vertex k sits at
        // i*(stacks+1)+j, since j runs in the inner loop.
        int vertices = (slices + 1) * (stacks + 1);

        float[] position = new float[vertices * 3];
        int[] indices = new int[slices * stacks * 6];
        float[] normals = new float[vertices * 3];

        // 设置平面网格顶点坐标
        int index = 0;
        for (int i = 0; i <= slices; i++) {
            for (int j = 0; j <= stacks; j++) {
                // Grid fractions are centred on zero, e.g. i=0 with mapWidth=2 gives x=-1 and
                // i=slices gives x=1.
                float x = ((float) i / slices - 0.5f) * mapWidth;
                float y = ((float) j / stacks - 0.5f) * mapHeight;
                float z = 0;

                if (projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.X) {
                    x = 0;
                    y = ((float) i / slices - 0.5f) * mapWidth;
                    z = ((float) j / stacks - 0.5f) * mapHeight;
                } else if (projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.Y) {
                    x = ((float) i / slices - 0.5f) * mapWidth;
                    y = 0;
                    z = ((float) j / stacks - 0.5f) * mapHeight;
                } else if (projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.Z) {
                    x = ((float) i / slices - 0.5f) * mapWidth;
                    y = ((float) j / stacks - 0.5f) * mapHeight;
                    z = 0;
                }

                position[index] = x;
                position[index + 1] = y;
                position[index + 2] = z;

                // The normal is the unit vector of the projection axis, so every vertex shares one
                // facing direction.
                normals[index] = projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.X ? 1 : 0;
                normals[index + 1] = projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.Y ? 1 : 0;
                normals[index + 2] = projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.Z ? 1 : 0;

                index += 3;
            }
        }

        // UVs must be filled before setData below, which receives leftTexCoords, and before
        // uploadBuffers, which copies rightTexCoords and blendAlphas.
        if (useUVs) {
            createUVs();
        }

        // 设置网格三角形索引
        int idx = 0;
        int extend = stacks + 1;
        for (int i = 0; i < slices; i++) {
            for (int j = 0; j < stacks; j++) {
                // For i=0, j=0 with stacks=2, extend is 3, so tl=0, tr=1, bl=3 and br=4; the Z
                // branch then emits triangles (3,4,0) and (4,1,0).
                int tl = i * extend + j;
                int tr = tl + 1;

                int bl = (i + 1) * extend + j;
                int br = bl + 1;

                // The Y plane uses the opposite winding so its triangles face the same way
                // relative to its own normal.
                if (projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.X || projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.Z) {
                    indices[idx++] = bl;
                    indices[idx++] = br;
                    indices[idx++] = tl;

                    indices[idx++] = br;
                    indices[idx++] = tr;
                    indices[idx++] = tl;
                } else {
                    indices[idx++] = bl;
                    indices[idx++] = tl;
                    indices[idx++] = br;

                    indices[idx++] = br;
                    indices[idx++] = tl;
                    indices[idx++] = tr;
                }
            }
        }

        // With hasColor false, as the constructor sets it, no colour array is built and null is
        // passed on.
        float[] color = null;

        if (hasColor) {
            color = new float[vertices * 4];
            for (int i = 0; i < color.length; i += 4) {
                color[i] = 1;
                color[i + 1] = 1;
                color[i + 2] = 1;
                color[i + 3] = 1;

            }
        }

        setData(position, normals, leftTexCoords, color, indices, true);
        uploadBuffers();
    }

    /**
     * Fills all three per-vertex arrays, either by the per-lens model or by the seamless maps,
     * depending on what the worker reports.
     */
    private void createUVs() {
        android.util.Log.i("xym","createUVs begin");

        if (!seamlessWorker.canUseSeamless()) {
            android.util.Log.i("xym", "use normal method createUVs");

            // Lens 1 writes leftTexCoords and, through needAlpha, the blend weights; lens 0 writes
            // rightTexCoords after an extra 180 degree turn about Z, so the two lenses face
            // opposite ways.
            IFishEyeLens lens = fishEyeMode.getLens(1);
            computeUVs(new org.rajawali3d.math.Matrix4(), lens, leftTexCoords, true);

            lens = fishEyeMode.getLens(0);
            org.rajawali3d.math.Matrix4 m = new org.rajawali3d.math.Matrix4();
            m.rotate(org.rajawali3d.math.vector.Vector3.Axis.Z, 180.0);

            computeUVs(m, lens, rightTexCoords, false);
        } else {
            android.util.Log.i("xym", "use seamless method createUVs");

            long time = System.currentTimeMillis();
            createSeamlessUVs();
            android.util.Log.i("SeamlessWorker ", "create uv:" + (System.currentTimeMillis() - time) + " MS");
        }

    }

    /**
     * Each vertex becomes a sphere direction, is rotated, is converted back to normalised
     * longitude u and latitude v, and is then looked up in the worker's left, right and alpha
     * maps.
     */
    private void createSeamlessUVs() {

        int index = 0;
        int indexOffset = 0;
        int blend = 0;
        for (int i = 0; i <= slices; i++) {
            for (int j = 0; j <= stacks; j++) {
                // j from 0 to stacks sweeps theta from 0 to pi, so z runs from -1 at j=0 to 1 at
                // j=stacks.
                double theta = j / ((double) stacks) * pi;
                double z = -Math.cos(theta);
                double xy = Math.sin(theta);

                // i from 0 to slices sweeps fi from 2*pi down to 0; e.g. i=0 at j=stacks/2 gives
                // the direction (1,0,0).
                double fi = (1 - i / ((double) slices)) * 2 * pi;

                double y = xy * Math.sin(fi);
                double x = xy * Math.cos(fi);

                org.rajawali3d.math.vector.Vector3 point = new org.rajawali3d.math.vector.Vector3(x, y, z);
                leftTransform.rotateVector(point);
                rightTransform.rotateVector(point);

                // theta1 is the polar angle from +Z, in 0..pi, so v=theta1/pi lies in 0..1; a
                // point with z=0 gives v=0.5.
                double theta1 = Math.atan2(Math.sqrt(point.x * point.x + point.y * point.y), point.z);
                theta1 = (theta1 + pi) % pi;
                // atan2 is shifted into 0..2*pi and the result is flipped, so (0,1,0) gives
                // u=1-0.25=0.75 and (1,0,0) gives u=1.
                float u = 1 - (float) ((Math.atan2(point.y, point.x) + pi * 2) % (pi * 2)) / (pi * 2);
                float v = (float) theta1 / (pi);

                // Only the first two entries of each returned array are stored, as the u and v of
                // that lens.
                float tex[] = seamlessWorker.leftMap(u, v);

                leftTexCoords[index++] = tex[0];
                leftTexCoords[index++] = tex[1];

                float tex1[] = seamlessWorker.rightMap(u, v);
                rightTexCoords[indexOffset++] = tex1[0];
                rightTexCoords[indexOffset++] = tex1[1];

                // Weights are stored in pairs, alpha for the left lens and 1-alpha for the right,
                // so the two always sum to 1.
                float alpha = BlendUtils.adjustAlpha(seamlessWorker.leftAlphaMap(u, v)[0]);

                blendAlphas[blend++] = alpha;
                blendAlphas[blend++] = 1.0f - alpha;
            }

        }
    }

    public void setLeftTransform(org.rajawali3d.math.Matrix4 leftTransform) {
        this.leftTransform = leftTransform;
    }

    public void setRightTransform(org.rajawali3d.math.Matrix4 rightTransform) {
        this.rightTransform = rightTransform;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Inverse of the grid layout for one point: plane position to sphere direction, then rotation
     * into the chosen lens's frame, then projection to a normalised image coordinate, using the
     * same steps as computeUVs.
     */
    @Override
    public org.rajawali3d.math.vector.Vector2 getTexCoord(org.rajawali3d.math.vector.Vector3 point, int lensIndex) {
        IFishEyeLens lens = fishEyeMode.getLens(lensIndex);

        // Lens 0 gets the same 180 degree Z turn that createUVs gives it; any other index is
        // treated as lens 1.
        org.rajawali3d.math.Matrix4 m = new org.rajawali3d.math.Matrix4();
        if (lensIndex == 0) {
            m.rotate(org.rajawali3d.math.vector.Vector3.Axis.Z, 180f);
            lensIndex = 0;
        } else {
            lensIndex = 1;
        }

        // Undoes the lens mounting: a fixed -90 degree turn about Y, then the lens pitch, yaw and
        // roll are negated.
        org.rajawali3d.math.Matrix4 lensInv = new org.rajawali3d.math.Matrix4();
        lensInv.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
        lensInv.rotate(org.rajawali3d.math.vector.Vector3.Y, -lens.getPitchAngle());
        lensInv.rotate(org.rajawali3d.math.vector.Vector3.Z, -lens.getYawAngle());
        lensInv.rotate(org.rajawali3d.math.vector.Vector3.X, -lens.getRollAngle());

        double i = 0;
        double j = 0;
        if (projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.X) {
            i = point.y;
            j = point.z;
        } else if (projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.Y) {
            i = point.x;
            j = point.z;
        } else if (projectionAxis == org.rajawali3d.math.vector.Vector3.Axis.Z) {
            i = point.x;
            j = point.y;
        }
        // Normalises back to grid fractions, so the plane centre becomes (0.5,0.5) and maps to
        // theta=pi/2, fi=pi, the direction (-1,0,0).
        i = i / mapWidth + 0.5f;
        j = j / mapHeight + 0.5f;

        //calc position
        double theta = j * pi;
        double z = -Math.cos(theta);
        double xy = Math.sin(theta);

        double fi = (1 - i) * 2f * pi;
        double y = xy * Math.sin(fi);
        double x = xy * Math.cos(fi);

        org.rajawali3d.math.vector.Vector3 ray = new org.rajawali3d.math.vector.Vector3(x, y, z);
        leftTransform.rotateVector(ray);
        rightTransform.rotateVector(ray);

        // The order matches computeUVs: the scene transforms first, then the lens flip, then the
        // inverse mounting.
        m.rotateVector(ray);
        lensInv.rotateVector(ray);

        // alpha is the angle from the lens axis; it is capped at (blendWidth+180)/2+10 degrees,
        // e.g. 105 degrees for blendWidth 10, so directions behind the lens stay near the image
        // edge.
        double alpha = Math.atan2(Math.sqrt(ray.x * ray.x + ray.y * ray.y), ray.z);
        alpha = Math.min(alpha, Math.toRadians((lens.getBlendWidth() + 180.0f) / 2 + 10));
        double beta = Math.atan2(ray.y, ray.x);

        //convert from longitude/latitude to x/y pixel in original picture
        double R = alpha / Math.PI * 180.0;
        // R is in degrees before lens.map; dividing by the mapped half field of view scales it so
        // a ray at exactly fov/2 lands at radius getCenterR from the lens centre.
        R = lens.map(R);

        double centerLensAngle = lens.map(lens.getFieldOfView() / 2);

        double r = R / centerLensAngle * lens.getCenterR();

        double x1 = Math.cos(beta) * r + lens.getCenterX();
        double y1 = Math.sin(beta) * r * 1.0 + lens.getCenterY();

        double x2;
        // For offset version 5 the lens-0 x is mirrored about 0.25, e.g. x1/width=0.1 becomes 0.4,
        // matching the rightTexCoords written by computeUVs.
        if (isOffsetVersion5() && lensIndex == 0) {
            x2 = 0.5f - (float) (x1) / lens.getOriginWidth();
        } else {
            x2 = (float) (x1) / lens.getOriginWidth();
        }

        double y2 = (float) (y1) / lens.getOriginHeight();

        return new org.rajawali3d.math.vector.Vector2(x2, y2);
    }

    /**
     * Recomputes all arrays with the current transforms and mode, then pushes them to the GPU
     * buffers.
     */
    @Override
    protected void updateUVs() {
        createUVs();
        updateBuffers();
    }

    public void setFishEyeMode(FishEyeMode fishEyeMode) {
        // A null argument, a null current mode or an equal mode is ignored; the new mode affects
        // UVs only after updateUVs.
        if (this.fishEyeMode == null || fishEyeMode == null || this.fishEyeMode.equals(fishEyeMode)) {
            return;
        }

        this.fishEyeMode = fishEyeMode;
    }

    public boolean isOffsetVersion5() {
        return fishEyeMode.getLens(0).getOffsetVersion() == 5;

    }

    /**
     * True only when lens 0 uses offset version 5 and the worker cannot use the seamless path.
     */
    public boolean usesNormalOffset() {
        return fishEyeMode.getLens(0).getOffsetVersion() == 5 && !seamlessWorker.canUseSeamless();
    }

    /**
     * Writes two uv floats per vertex into uv, and, when needAlpha is set, two blend weights into
     * blendAlphas; left is the extra per-lens turn applied after the scene transforms.
     */
    private void computeUVs(org.rajawali3d.math.Matrix4 left, IFishEyeLens lens, float[] uv, boolean needAlpha) {
        org.rajawali3d.math.Matrix4 lensInv = new org.rajawali3d.math.Matrix4();
        lensInv.rotate(org.rajawali3d.math.vector.Vector3.Y, -90);
        lensInv.rotate(org.rajawali3d.math.vector.Vector3.Y, -lens.getPitchAngle());
        lensInv.rotate(org.rajawali3d.math.vector.Vector3.Z, -lens.getYawAngle());
        lensInv.rotate(org.rajawali3d.math.vector.Vector3.X, -lens.getRollAngle());

        int index = 0;
        int indexOffset = 0;
        for (int i = 0; i <= slices; i++) {
            for (int j = 0; j <= stacks; j++) {
                double theta = j / ((double) stacks) * pi;
                double z = -Math.cos(theta);
                double xy = Math.sin(theta);

                double fi = (1 - i / ((double) slices)) * 2 * pi;

                double y = xy * Math.sin(fi);
                double x = xy * Math.cos(fi);

                org.rajawali3d.math.vector.Vector3 p = new org.rajawali3d.math.vector.Vector3(x, y, z);
                leftTransform.rotateVector(p);

                // with per-vertex rotation enabled, the matrix is read from the geometry's buffer
                if (needAlpha) {
                    // index counts uv floats, two per vertex, and it is not yet advanced for this
                    // vertex, so index*8 equals vertex*16, one 4x4 matrix per vertex; the rewind
                    // leaves the buffer at zero for later readers.
                    if (vertexRSC2Enabled && mGeometry.E()) {
                        float[] matrix = new float[16];
                        ((FloatBuffer) ((Buffer) mGeometry.t()).position(index * 8)).get(matrix, 0, 16);
                        ((Buffer) mGeometry.t()).rewind();
                        new org.rajawali3d.math.Matrix4(matrix).rotateVector(p);
                    } else {
                        rightTransform.rotateVector(p);
                    }
                } else {

                    if (vertexRSC2Enabled && mGeometry.F()) {
                        float[] matrix = new float[16];
                        ((FloatBuffer) ((Buffer) mGeometry.u()).position(index * 8)).get(matrix, 0, 16);
                        ((Buffer) mGeometry.u()).rewind();
                        new org.rajawali3d.math.Matrix4(matrix).rotateVector(p);
                    } else {
                        rightTransform.rotateVector(p);
                    }
                }

                // The per-lens turn comes after the scene rotation and before the inverse
                // mounting, the same order getTexCoord uses.
                left.rotateVector(p);
                lensInv.rotateVector(p);

                double alpha = Math.atan2(Math.sqrt(p.x * p.x + p.y * p.y), p.z);
                // The weight uses the angle before the cap below, so the blend ramp is not cut
                // short by clamping.
                if (needAlpha) {
                    float a = blendAlpha(lens.getBlendWidth(), (float) alpha);
                    blendAlphas[indexOffset++] = a;
                    blendAlphas[indexOffset++] = 1.0f - a;
                }

                alpha = Math.min(alpha, Math.toRadians((lens.getBlendWidth() + 180.0f) / 2 + 10));

                double beta = Math.atan2(p.y, p.x);

                double R = alpha / Math.PI * 180.0;
                R = lens.map(R);

                double centerLensAngle = lens.map(lens.getFieldOfView() / 2);

                double r = R / centerLensAngle * lens.getCenterR();

                double x1 = Math.cos(beta) * r + lens.getCenterX();
                double y1 = Math.sin(beta) * r * 1.0 + lens.getCenterY();

                // Only the lens-0 pass, the one without alpha, is mirrored for offset version 5.
                if (isOffsetVersion5() && !needAlpha) {
                    uv[index++] = 0.5f - (float) (x1) / lens.getOriginWidth();
                } else {
                    uv[index++] = (float) (x1) / lens.getOriginWidth();
                }

                uv[index++] = (float) (y1) / lens.getOriginHeight();
            }
        }
    }

    /**
     * w is the blend width in degrees and alpha0 is the angle from the lens axis in radians.
     */
    private float blendAlpha(float w, float alpha0) {
        // This is a linear ramp centred on 90 degrees; with w=10, 85 degrees gives 1, 90 gives 0.5
        // and 95 gives 0, and clamping keeps the values outside the band at 0 or 1.
        float alpha = (float) ((w / 2.0 + 90.0 - alpha0 / Math.PI * 180.0) / w);
        alpha = Math.min(1.0f, Math.max(0.0f, alpha));
        return BlendUtils.adjustAlpha(alpha);
    }
}
