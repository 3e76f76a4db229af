package com.melsatra.insta360.sdk.render.ext3d.geometry;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.render.util.BlendUtils;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import java.nio.Buffer;
import java.nio.FloatBuffer;

/**
 * Flat grid of (slices+1) by (stacks+1) vertices on a 2:1 plane. Every vertex gets texture
 * coordinates into both fisheye lenses plus a pair of blend weights.
 */
public class FishEyeGeometry extends GridGeometry {
    private static String TAG = FishEyeGeometry.class.getName();

    protected float mapWidth;
    protected float mapHeight;

    private k.a.n.g.b.b_2 projectionAxis;
    protected int drawMode;
    private boolean useUVs;
    private boolean hasColor;
    protected boolean vertexRSC2Enabled;

    private FishEyeMode fishEyeMode;
    protected SeamlessWorker seamlessWorker;
    private k.a.n.a leftTransform;
    private k.a.n.a rightTransform;
    private final float pi = 3.1415927f;

    /**
     * This is only read when UVs are recomputed. The constructor has already built UVs with it
     * false, so a change takes effect on the next updateUVs.
     */
    @Override
    public void setVertexRSC2Enabled(boolean vertexRSC2Enabled) {
        this.vertexRSC2Enabled = vertexRSC2Enabled;
    }

    public FishEyeGeometry(FishEyeMode fishEyeMode, float mapHeight, int slices, int stacks, k.a.n.a leftTransform, k.a.n.a rightTransform, SeamlessWorker seamlessWorker) {
        super(slices, stacks);

        this.seamlessWorker = seamlessWorker;
        this.leftTransform = leftTransform;
        this.rightTransform = rightTransform;
        this.fishEyeMode = fishEyeMode;
        // Width is twice the height. For example, mapHeight 1 spans x from -1 to 1 and y from -0.5
        // to 0.5.
        mapWidth = mapHeight * 2f;
        this.mapHeight = mapHeight;
        projectionAxis = k.a.n.g.b.b_2.Z;
        useUVs = true;
        hasColor = false;
        drawMode = 1;

        buildGeometry();
    }

    private void buildGeometry() {
        // Vertex (i, j) is stored at i*(stacks+1)+j. For example, 4 slices by 2 stacks gives 15
        // vertices and 48 indices.
        int vertices = (slices + 1) * (stacks + 1);

        float[] position = new float[vertices * 3];
        int[] indices = new int[slices * stacks * 6];
        float[] normals = new float[vertices * 3];

        // 设置平面网格顶点坐标
        int index = 0;
        for (int i = 0; i <= slices; i++) {
            for (int j = 0; j <= stacks; j++) {
                float x = ((float) i / slices - 0.5f) * mapWidth;
                float y = ((float) j / stacks - 0.5f) * mapHeight;
                float z = 0;

                if (projectionAxis == k.a.n.g.b.b_2.X) {
                    x = 0;
                    y = ((float) i / slices - 0.5f) * mapWidth;
                    z = ((float) j / stacks - 0.5f) * mapHeight;
                } else if (projectionAxis == k.a.n.g.b.b_2.Y) {
                    x = ((float) i / slices - 0.5f) * mapWidth;
                    y = 0;
                    z = ((float) j / stacks - 0.5f) * mapHeight;
                } else if (projectionAxis == k.a.n.g.b.b_2.Z) {
                    x = ((float) i / slices - 0.5f) * mapWidth;
                    y = ((float) j / stacks - 0.5f) * mapHeight;
                    z = 0;
                }

                position[index] = x;
                position[index + 1] = y;
                position[index + 2] = z;

                normals[index] = projectionAxis == k.a.n.g.b.b_2.X ? 1 : 0;
                normals[index + 1] = projectionAxis == k.a.n.g.b.b_2.Y ? 1 : 0;
                normals[index + 2] = projectionAxis == k.a.n.g.b.b_2.Z ? 1 : 0;

                index += 3;
            }
        }

        // This must run before setData, which receives leftTexCoords. It must also run before
        // uploadBuffers, which copies rightTexCoords and blendAlphas.
        if (useUVs) {
            createUVs();
        }

        // 设置网格三角形索引
        int idx = 0;
        int extend = stacks + 1;
        for (int i = 0; i < slices; i++) {
            for (int j = 0; j < stacks; j++) {
                int tl = i * extend + j;
                int tr = tl + 1;

                int bl = (i + 1) * extend + j;
                int br = bl + 1;

                // Both branches wind each triangle counter-clockwise as seen from the positive
                // axis, so it agrees with the normal. The Y plane needs the opposite vertex order
                // because its (x, z) layout flips the cross product.
                if (projectionAxis == k.a.n.g.b.b_2.X || projectionAxis == k.a.n.g.b.b_2.Z) {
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

    private void createUVs() {
        android.util.Log.i("xym","createUVs begin");

        // Lens 1 fills leftTexCoords and the blend weights. Lens 0 fills rightTexCoords through an
        // extra matrix built from Z and 180.
        if (!seamlessWorker.canUseSeamless()) {
            android.util.Log.i("xym", "use normal method createUVs");

            IFishEyeLens lens = fishEyeMode.getLens(1);
            computeUVs(new k.a.n.a(), lens, leftTexCoords, true);

            lens = fishEyeMode.getLens(0);
            k.a.n.a m = new k.a.n.a();
            m.m(k.a.n.g.b.b_2.Z, 180.0);

            computeUVs(m, lens, rightTexCoords, false);
        } else {
            android.util.Log.i("xym", "use seamless method createUVs");

            long time = System.currentTimeMillis();
            createSeamlessUVs();
            android.util.Log.i("SeamlessWorker ", "create uv:" + (System.currentTimeMillis() - time) + " MS");
        }

    }

    private void createSeamlessUVs() {

        int index = 0;
        int indexOffset = 0;
        int blend = 0;
        for (int i = 0; i <= slices; i++) {
            for (int j = 0; j <= stacks; j++) {
                // j runs from z = -1 at j = 0 to z = 1 at j = stacks. i sweeps the longitude from
                // 2π down to 0.
                double theta = j / ((double) stacks) * pi;
                double z = -Math.cos(theta);
                double xy = Math.sin(theta);

                double fi = (1 - i / ((double) slices)) * 2 * pi;

                double y = xy * Math.sin(fi);
                double x = xy * Math.cos(fi);

                k.a.n.g.b point = new k.a.n.g.b(x, y, z);
                leftTransform.o(point);
                rightTransform.o(point);

                double theta1 = Math.atan2(Math.sqrt(point.a_4 * point.a_4 + point.b_3 * point.b_3), point.c);
                theta1 = (theta1 + pi) % pi;
                // Adding 2π before the modulo keeps a negative atan2 positive, so u lies in (0, 1]
                // and v in [0, 1].
                float u = 1 - (float) ((Math.atan2(point.b_3, point.a_4) + pi * 2) % (pi * 2)) / (pi * 2);
                float v = (float) theta1 / (pi);

                float tex[] = seamlessWorker.leftMap(u, v);

                leftTexCoords[index++] = tex[0];
                leftTexCoords[index++] = tex[1];

                float tex1[] = seamlessWorker.rightMap(u, v);
                rightTexCoords[indexOffset++] = tex1[0];
                rightTexCoords[indexOffset++] = tex1[1];

                float alpha = BlendUtils.adjustAlpha(seamlessWorker.leftAlphaMap(u, v)[0]);

                // Two weights per vertex that always sum to 1.
                blendAlphas[blend++] = alpha;
                blendAlphas[blend++] = 1.0f - alpha;
            }

        }
    }

    public void setLeftTransform(k.a.n.a leftTransform) {
        this.leftTransform = leftTransform;
    }

    public void setRightTransform(k.a.n.a rightTransform) {
        this.rightTransform = rightTransform;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public k.a.n.g.a getTexCoord(k.a.n.g.b point, int lensIndex) {
        IFishEyeLens lens = fishEyeMode.getLens(lensIndex);

        k.a.n.a m = new k.a.n.a();
        if (lensIndex == 0) {
            m.m(k.a.n.g.b.b_2.Z, 180f);
            // Any nonzero index is treated as 1 by the offset-version check below. The lens itself
            // is still looked up with the original index.
            lensIndex = 0;
        } else {
            lensIndex = 1;
        }

        k.a.n.a lensInv = new k.a.n.a();
        lensInv.n(k.a.n.g.b.e, -90);
        lensInv.n(k.a.n.g.b.e, -lens.getPitchAngle());
        lensInv.n(k.a.n.g.b.f, -lens.getYawAngle());
        lensInv.n(k.a.n.g.b.d, -lens.getRollAngle());

        double i = 0;
        double j = 0;
        if (projectionAxis == k.a.n.g.b.b_2.X) {
            i = point.b_3;
            j = point.c;
        } else if (projectionAxis == k.a.n.g.b.b_2.Y) {
            i = point.a_4;
            j = point.c;
        } else if (projectionAxis == k.a.n.g.b.b_2.Z) {
            i = point.a_4;
            j = point.b_3;
        }
        // Maps plane coordinates back into [0, 1]. For example, x = mapWidth/2 gives i = 1.
        i = i / mapWidth + 0.5f;
        j = j / mapHeight + 0.5f;

        //calc position
        double theta = j * pi;
        double z = -Math.cos(theta);
        double xy = Math.sin(theta);

        double fi = (1 - i) * 2f * pi;
        double y = xy * Math.sin(fi);
        double x = xy * Math.cos(fi);

        k.a.n.g.b ray = new k.a.n.g.b(x, y, z);
        // Same order as in computeUVs: leftTransform, rightTransform, the per-lens matrix, then
        // the lens inverse. Reordering them changes the result.
        leftTransform.o(ray);
        rightTransform.o(ray);

        m.o(ray);
        lensInv.o(ray);

        double alpha = Math.atan2(Math.sqrt(ray.a_4 * ray.a_4 + ray.b_3 * ray.b_3), ray.c);
        // Caps the angle from the lens axis at half of (blend width + 180) plus 10 degrees. For
        // example, blend width 10 caps it at 105 degrees.
        alpha = Math.min(alpha, Math.toRadians((lens.getBlendWidth() + 180.0f) / 2 + 10));
        double beta = Math.atan2(ray.b_3, ray.a_4);

        //convert from longitude/latitude to x/y pixel in original picture
        double R = alpha / Math.PI * 180.0;
        R = lens.map(R);

        double centerLensAngle = lens.map(lens.getFieldOfView() / 2);

        // An angle of half the field of view lands exactly at radius getCenterR.
        double r = R / centerLensAngle * lens.getCenterR();

        double x1 = Math.cos(beta) * r + lens.getCenterX();
        double y1 = Math.sin(beta) * r * 1.0 + lens.getCenterY();

        double x2;
        if (isOffsetVersion5() && lensIndex == 0) {
            x2 = 0.5f - (float) (x1) / lens.getOriginWidth();
        } else {
            x2 = (float) (x1) / lens.getOriginWidth();
        }

        double y2 = (float) (y1) / lens.getOriginHeight();

        return new k.a.n.g.a(x2, y2);
    }

    @Override
    protected void updateUVs() {
        createUVs();
        updateBuffers();
    }

    public void setFishEyeMode(FishEyeMode fishEyeMode) {
        // A null on either side, or an equal mode, is ignored. UVs are not rebuilt here; updateUVs
        // does that.
        if (this.fishEyeMode == null || fishEyeMode == null || this.fishEyeMode.equals(fishEyeMode)) {
            return;
        }

        this.fishEyeMode = fishEyeMode;
    }

    /**
     * Reads lens 0 only, so fishEyeMode must be non-null.
     */
    public boolean isOffsetVersion5() {
        return fishEyeMode.getLens(0).getOffsetVersion() == 5;

    }

    public boolean usesNormalOffset() {
        return fishEyeMode.getLens(0).getOffsetVersion() == 5 && !seamlessWorker.canUseSeamless();
    }

    /**
     * needAlpha is true for the lens 1 pass. It selects the first per-vertex matrix source, writes
     * the blend weights, and skips the offset-version-5 mirroring.
     */
    private void computeUVs(k.a.n.a left, IFishEyeLens lens, float[] uv, boolean needAlpha) {
        k.a.n.a lensInv = new k.a.n.a();
        lensInv.n(k.a.n.g.b.e, -90);
        lensInv.n(k.a.n.g.b.e, -lens.getPitchAngle());
        lensInv.n(k.a.n.g.b.f, -lens.getYawAngle());
        lensInv.n(k.a.n.g.b.d, -lens.getRollAngle());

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

                k.a.n.g.b p = new k.a.n.g.b(x, y, z);
                leftTransform.o(p);

                // with per-vertex rotation enabled, the matrix is read from the geometry's buffer
                if (needAlpha) {
                    if (vertexRSC2Enabled && mGeometry.E()) {
                        // index advances by 2 per vertex, so index*8 equals vertex*16: each vertex
                        // owns 16 floats. The rewind leaves the shared buffer at position 0 for
                        // other readers.
                        float[] matrix = new float[16];
                        ((FloatBuffer) ((Buffer) mGeometry.t()).position(index * 8)).get(matrix, 0, 16);
                        ((Buffer) mGeometry.t()).rewind();
                        new k.a.n.a(matrix).o(p);
                    } else {
                        rightTransform.o(p);
                    }
                } else {

                    if (vertexRSC2Enabled && mGeometry.F()) {
                        float[] matrix = new float[16];
                        ((FloatBuffer) ((Buffer) mGeometry.u()).position(index * 8)).get(matrix, 0, 16);
                        ((Buffer) mGeometry.u()).rewind();
                        new k.a.n.a(matrix).o(p);
                    } else {
                        rightTransform.o(p);
                    }
                }

                left.o(p);
                lensInv.o(p);

                double alpha = Math.atan2(Math.sqrt(p.a_4 * p.a_4 + p.b_3 * p.b_3), p.c);
                if (needAlpha) {
                    // The weight uses the unclamped angle. The clamp below only limits the lookup
                    // radius.
                    float a = blendAlpha(lens.getBlendWidth(), (float) alpha);
                    blendAlphas[indexOffset++] = a;
                    blendAlphas[indexOffset++] = 1.0f - a;
                }

                alpha = Math.min(alpha, Math.toRadians((lens.getBlendWidth() + 180.0f) / 2 + 10));

                double beta = Math.atan2(p.b_3, p.a_4);

                double R = alpha / Math.PI * 180.0;
                R = lens.map(R);

                double centerLensAngle = lens.map(lens.getFieldOfView() / 2);

                double r = R / centerLensAngle * lens.getCenterR();

                double x1 = Math.cos(beta) * r + lens.getCenterX();
                double y1 = Math.sin(beta) * r * 1.0 + lens.getCenterY();

                if (isOffsetVersion5() && !needAlpha) {
                    uv[index++] = 0.5f - (float) (x1) / lens.getOriginWidth();
                } else {
                    uv[index++] = (float) (x1) / lens.getOriginWidth();
                }

                uv[index++] = (float) (y1) / lens.getOriginHeight();
            }
        }
    }

    private float blendAlpha(float w, float alpha0) {
        // Linear ramp across the blend band, clamped to [0, 1]. With w 10, 85 degrees gives 1, 90
        // gives 0.5, and 95 gives 0.
        float alpha = (float) ((w / 2.0 + 90.0 - alpha0 / Math.PI * 180.0) / w);
        alpha = Math.min(1.0f, Math.max(0.0f, alpha));
        return BlendUtils.adjustAlpha(alpha);
    }
}
