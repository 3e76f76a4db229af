/*
 * Builds a UV sphere whose texture coordinates sample two fisheye lens images, and converts
 * between image coordinates, sphere points and screen positions. The constructor stores the lens
 * mode, the pre and post rotation matrices and the SeamlessWorker, then buildMesh lays out
 * vertices, normals and indices, fills UVs and uploads them. UVs come either from projecting each
 * vertex through one lens model (fillUVs) or from the SeamlessWorker lookup maps, chosen by
 * canUseSeamless. Both paths write one left and one right coordinate pair plus a blend alpha pair
 * per vertex, in the same row-then-column order as the vertices. updateUVs reruns this after the
 * setters change the matrices or lens mode, and uvToSphere inverts the per-lens projection.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.insta360.arutils.vo.FishEyeMode;
import com.melsatra.insta360.arutils.vo.IFishEyeLens;
import com.melsatra.insta360.sdk.render.util.BlendUtils;
import com.melsatra.insta360.sdk.render.util.SeamlessWorker;

import java.util.Stack;

public class FisheyeSphereGeometry extends GridGeometry {
    private SeamlessWorker seamlessWorker;
    private FishEyeMode fishEyeMode;
    private org.rajawali3d.math.Matrix4 preMatrix;
    private org.rajawali3d.math.Matrix4 postMatrix;
    private float radius;
    private final float pi = 3.1415927F;
    private boolean withUvs;
    private boolean withColors;

    public FisheyeSphereGeometry(float radius, int widthSegments,
                                 int heightSegments, FishEyeMode fishEyeMode, org.rajawali3d.math.Matrix4 preMatrix, org.rajawali3d.math.Matrix4 postMatrix, SeamlessWorker worker) {
        this(radius, widthSegments, heightSegments, true, false, fishEyeMode, preMatrix, postMatrix, worker);
    }

    /**
     * Returns the lens whose image center lies nearest to (u, v) in pixel units. Ties keep the
     * lower index. It returns -1 only when the mode has no lenses.
     */
    private int findLensIndex(float u, float v) {
        double minRadius = Double.MAX_VALUE;
        int lensIndex = -1;

        for (int i = 0; i < fishEyeMode.getLensCount(); i++) {
            IFishEyeLens lens = fishEyeMode.getLens(i);
            double radius1 = lensRadius(u, v, lens);

            if (radius1 < minRadius) {
                minRadius = radius1;
                lensIndex = i;
            }
        }
        return lensIndex;
    }

    /**
     * Lays out a (slices + 1) by (stacks + 1) vertex grid. The longitude 0 and 2π columns coincide
     * in space but are separate vertices, so the seam can carry different UVs. Example: stacks 2
     * and slices 4 give 15 vertices and 24 indices, which is four triangles in each of the two
     * rows.
     */
    private void buildMesh() {
        int widthSize = slices + 1;
        int heightSize = stacks + 1;
        int vertexSize = widthSize * heightSize;
        float[] vertices = new float[vertexSize * 3];
        float[] normals = new float[vertexSize * 3];

        // Each pole row collapses one edge to a point and needs only one triangle per quad, so the
        // count is slices * (2 * (stacks - 1)) triangles.
        int indicesCount = slices * 2 * (stacks - 1) * 3;
        int[] triangles = new int[indicesCount];
        int index = 0;
        int vertIndex = 0;
        int trivIndex = 0;

        double theta, phi;
        float ux, uy, uz, ringRadius;

        // Vertices lie on a sphere of this radius, so scaling by 1/radius makes each normal the
        // unit vector from the center.
        float normLength = 1f / radius;

        for (int latNumber = 0; latNumber <= stacks; ++latNumber) {
            theta = pi * latNumber / stacks;
            // Row 0 has theta 0, so after the sign flip below it sits at y = +radius, and the last
            // row sits at y = -radius.
            uy = -radius * (float) Math.cos(theta);
            ringRadius = radius * (float) Math.sin(theta);
            for (int longNumber = 0; longNumber <= slices; ++longNumber) {

                phi = 2 * pi * longNumber / slices;
                ux = (float) Math.cos(phi) * ringRadius;
                uz = (float) Math.sin(phi) * ringRadius;

                normals[index++] = ux * normLength;
                normals[index++] = -uy * normLength;
                normals[index++] = uz * normLength;
                vertices[vertIndex++] = ux;
                vertices[vertIndex++] = -uy;
                vertices[vertIndex++] = uz;
                if (longNumber > 0 && latNumber > 0) {
                    int a = (slices + 1) * latNumber + longNumber;
                    int b = (slices + 1) * latNumber + (longNumber - 1);
                    int c = (slices + 1) * (latNumber - 1) + (longNumber - 1);
                    int d = (slices + 1) * (latNumber - 1) + longNumber;

                    // In the last row, a and b both lie on the bottom pole, so only the triangle
                    // a, c, d has area.
                    if (latNumber == stacks) {
                        triangles[trivIndex++] = a;
                        triangles[trivIndex++] = c;
                        triangles[trivIndex++] = d;
                    } else if (latNumber == 1) {
                        triangles[trivIndex++] = a;
                        triangles[trivIndex++] = b;
                        triangles[trivIndex++] = c;
                    } else {
                        triangles[trivIndex++] = a;
                        triangles[trivIndex++] = b;
                        triangles[trivIndex++] = c;
                        triangles[trivIndex++] = a;
                        triangles[trivIndex++] = c;
                        triangles[trivIndex++] = d;
                    }
                }
            }
        }

        // createUVs fills the inherited coordinate and alpha arrays in place, so it must run
        // before setData reads them.
        if (withUvs) {
            createUVs();
        }

        float[] colors = null;
        // Each vertex gets opaque white RGBA.
        if (withColors) {
            colors = new float[vertexSize * 4];
            for (int i = 0; i < colors.length; i += 4) {
                colors[i] = 1;
                colors[i + 1] = 1;
                colors[i + 2] = 1;
                colors[i + 3] = 1;
            }
        }
        setData(vertices, normals, leftTexCoords, rightTexCoords, colors, triangles, true);
        uploadBuffers();
    }

    /**
     * Without seamless support, lens 1 fills the left coordinates along with the blend alphas.
     * Lens 0 fills the right coordinates with a 180° turn about Z. The Z rotation is added only
     * after the first fill, so the left pass uses the identity matrix.
     */
    private void createUVs() {
        Log.i("xym", "createUVs begin");
        if (!seamlessWorker.canUseSeamless()) {
            Log.i("xym", "use normal method createUVs");
            IFishEyeLens lens = fishEyeMode.getLens(1);
            org.rajawali3d.math.Matrix4 lastMatrix = new org.rajawali3d.math.Matrix4();
            fillUVs(lastMatrix, lens, leftTexCoords, true);
            lens = fishEyeMode.getLens(0);
            lastMatrix.rotate(org.rajawali3d.math.vector.Vector3.Axis.Z, 180.0);
            fillUVs(lastMatrix, lens, rightTexCoords, false);
        } else {
            Log.i("xym", "use seamless method createUVs");
            long time = System.currentTimeMillis();
            createSeamlessUVs();
            long timeNow = System.currentTimeMillis();
            Log.i("SeamlessWorker", " create uv:" + (timeNow - time) + " MS");
        }
    }

    /**
     * Converts each vertex direction, after the pre and post rotations, into a normalized
     * longitude and polar pair and looks those up in the worker maps. Example: a rotated ray (0,
     * 1, 0) has polar angle π/2 and azimuth π/2, so lat = 1 - 0.25 = 0.75 and longi = 0.5.
     */
    private void createSeamlessUVs() {
        int leftUvIndex = 0;
        int rightUvIndex = 0;
        int alphaIndex = 0;

        for (int i = 0; i <= stacks; i++) {
            double theta = (double) i / stacks * pi;
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);
            for (int j = 0; j <= slices; j++) {
                double phi = (double) j / slices * (2 * pi);
                double cosPhi = Math.cos(phi);
                double sinPhi = Math.sin(phi);

                double x = sinTheta * cosPhi;
                double y = sinTheta * sinPhi;
                double z = cosTheta;

                org.rajawali3d.math.vector.Vector3 tmpRay = new org.rajawali3d.math.vector.Vector3(x, y, z);
                preMatrix.rotateVector(tmpRay);
                postMatrix.rotateVector(tmpRay);


                double radiusFov = Math.atan2(Math.sqrt(tmpRay.x * tmpRay.x + tmpRay.y * tmpRay.y), tmpRay.z);

                double diffFov = (Math.atan2(tmpRay.y, tmpRay.x) + 2 * pi) % (2 * pi);
                float latCoef = (float) diffFov / (pi * 2);
                float lat = 1 - latCoef;
                // The polar angle from atan2 with a non-negative first argument lies in [0, π], so
                // this keeps it in [0, π) before it is scaled to [0, 1).
                double diffRadius = (radiusFov + pi) % pi;
                float longCoef = (float) diffRadius / (pi);
                float longi = longCoef;
                float[] leftParams = seamlessWorker.leftMap(lat, longi);

                leftTexCoords[leftUvIndex] = leftParams[0];
                leftUvIndex++;
                leftTexCoords[leftUvIndex] = leftParams[1];
                leftUvIndex++;

                float[] rightParams = seamlessWorker.rightMap(lat, longi);
                rightTexCoords[rightUvIndex] = rightParams[0];
                rightUvIndex++;
                rightTexCoords[rightUvIndex] = rightParams[1];
                rightUvIndex++;

                // Only the left alpha map is read. The right weight is taken as its complement, so
                // each pair sums to 1.
                float[] alphaParams = seamlessWorker.leftAlphaMap(lat, longi);

                float blendAlphaResult = BlendUtils.adjustAlpha(alphaParams[0]);
                blendAlphas[alphaIndex] = blendAlphaResult;
                alphaIndex++;
                blendAlphas[alphaIndex] = 1 - blendAlphaResult;
                alphaIndex++;
            }
        }
    }

    /**
     * The new matrix takes effect on the next updateUVs.
     */
    public void setPreMatrix(org.rajawali3d.math.Matrix4 matrix) {
        this.preMatrix = matrix;
    }

    public void setPostMatrix(org.rajawali3d.math.Matrix4 matrix) {
        this.postMatrix = matrix;
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    /**
     * Recomputes all UVs and alphas from the current matrices and lens mode, then refreshes the
     * buffers.
     */
    @Override
    protected void updateUVs() {
        createUVs();
        updateBuffers();
    }

    public FisheyeSphereGeometry(float radius, int widthSegments,
                                 int heightSegments, boolean withUvs, boolean withColors, FishEyeMode fishEyeMode, org.rajawali3d.math.Matrix4 preMatrix, org.rajawali3d.math.Matrix4 postMatrix, SeamlessWorker worker) {
        super(widthSegments, heightSegments);
        this.seamlessWorker = worker;
        this.fishEyeMode = fishEyeMode;
        this.preMatrix = preMatrix;
        this.postMatrix = postMatrix;
        this.radius = radius;
        this.withUvs = withUvs;
        this.withColors = withColors;
        // When the flag is set, the sphere is drawn as an opaque white line strip with vertex
        // colors and no UVs.
        if (k.a.c.DEBUG) {
            mDrawingMode = GLES20.GL_LINE_STRIP;
            this.withUvs = false;
            this.withColors = true;
            setTransparent(false);
            setColor(0xffffff);
        }
        buildMesh();
    }

    /**
     * A null argument is ignored. The new mode affects UVs only after updateUVs.
     */
    public void setFishEyeMode(FishEyeMode fishEyeMode) {
        if (fishEyeMode != null) {
            this.fishEyeMode = fishEyeMode;
        }
    }

    public boolean isOffsetVersion5() {
        // Only lens 0 is checked.
        return this.fishEyeMode.getLens(0).getOffsetVersion() == 5;
    }

    /**
     * Ramps the weight from 1 to 0 across a band of width diff degrees centered on 90° from the
     * lens axis. fov is in radians. Example: with diff 10, angles of 85°, 90° and 95° give x = 1,
     * 0.5 and 0 before adjustAlpha.
     */
    private float blendAlpha(float diff, float fov) {
        float x = (diff / 2 + 90 - (float) (fov / Math.PI * 180)) / diff;
        x = Math.min(1.0f, x);
        x = Math.max(0, x);
        return BlendUtils.adjustAlpha(x);
    }

    public boolean isNormalUVMode() {
        return isOffsetVersion5() && !seamlessWorker.canUseSeamless();
    }

    /**
     * Projects every vertex direction into one lens image and writes normalized (u, v) pairs into
     * fillUVs. When withAlpha is set, it also writes the (alpha, 1 - alpha) pair for each vertex
     * into blendAlphas.
     */
    private void fillUVs(org.rajawali3d.math.Matrix4 matrix, IFishEyeLens lens, float[] fillUVs, boolean withAlpha) {
        org.rajawali3d.math.Matrix4 rotateMatrix = new org.rajawali3d.math.Matrix4();

        // This orientation is built from the lens angles once per call and applied after the
        // caller's matrix. uvToSphere undoes the same steps in reverse.
        rotateMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -90.0);
        rotateMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -lens.getPitchAngle());
        rotateMatrix.rotate(org.rajawali3d.math.vector.Vector3.Z, -lens.getYawAngle());
        rotateMatrix.rotate(org.rajawali3d.math.vector.Vector3.X, -lens.getRollAngle());

        int fillIndex = 0;
        int alphaIndex = 0;
        for (int i = 0; i <= stacks; i++) {
            double theta = (double) i / stacks * pi;
            double cosTheta = Math.cos(theta);
            double sinTheta = Math.sin(theta);
            for (int j = 0; j <= slices; j++) {
                double phi = (double) j / slices * (2 * pi);
                double cosPhi = Math.cos(phi);
                double sinPhi = Math.sin(phi);

                double x = sinTheta * cosPhi;
                double y = sinTheta * sinPhi;
                double z = cosTheta;
                org.rajawali3d.math.vector.Vector3 tmpRay = new org.rajawali3d.math.vector.Vector3(x, y, z);

                preMatrix.rotateVector(tmpRay);
                postMatrix.rotateVector(tmpRay);

                matrix.rotateVector(tmpRay);
                rotateMatrix.rotateVector(tmpRay);

                // This is the angle between the ray and the lens optical axis, in radians.
                double radiusFov = Math.atan2(Math.sqrt(tmpRay.x * tmpRay.x + tmpRay.y * tmpRay.y), tmpRay.z);

                if (withAlpha) {
                    float blendAlphaResult = blendAlpha(lens.getBlendWidth(), (float) radiusFov);
                    blendAlphas[alphaIndex] = blendAlphaResult;
                    alphaIndex++;
                    blendAlphas[alphaIndex] = 1 - blendAlphaResult;
                    alphaIndex++;
                }

                double theta1 = Math.atan2(tmpRay.y, tmpRay.x);
                // The radius is normalized so that a ray at half the lens field of view lands
                // exactly at getCenterR pixels from the lens center. map takes degrees.
                double r = lens.map(radiusFov / Math.PI * 180) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();

                double resultX = lens.getCenterX() + r * Math.cos(theta1);
                double resultY = lens.getCenterY() + r * Math.sin(theta1);
                // For offset version 5, the lens filled without alpha has its u mirrored within the
                // left half (0.5 - u).
                if (isOffsetVersion5() && !withAlpha) {
                    fillUVs[fillIndex++] = 0.5F - (float) resultX / lens.getOriginWidth();
                } else {
                    fillUVs[fillIndex++] = (float) resultX / lens.getOriginWidth();
                }
                // Pixel positions are divided by the original image size to give normalized
                // texture coordinates.
                fillUVs[fillIndex++] = (float) resultY / lens.getOriginHeight();
            }
        }
    }

    /**
     * Touch coordinates are divided by the viewport width and height from indices 2 and 3. The
     * method returns null when the geometry check fails or there is no viewport, and returns an
     * empty stack when no points come back.
     */
    public synchronized Stack<org.rajawali3d.math.vector.Vector3> pickSpherePoints(double x, double y, int[] viewport) {
        if (mGeometry != null && mGeometry.q() > 0 && viewport != null) {
            Stack<org.rajawali3d.math.vector.Vector3> stack;
            double newX = x / viewport[2];
            double newY = y / viewport[3];
            k.a.n.f_2 touchPoint = k.a.n.f_2.a(newX, newY, mVPMatrix);
            stack = new Stack<>();
            org.rajawali3d.math.vector.Vector3[] temp = k.a.n.f_2.c(touchPoint, getPosition(), radius);
            if (temp != null) {
                for (org.rajawali3d.math.vector.Vector3 ray : temp) {
                    stack.add(ray);
                }
            }
            return stack;
        }
        return null;
    }

    /**
     * Copies of the model and view-projection matrices are passed on, so the originals stay
     * unchanged. The returned y is subtracted from the viewport height, so it is measured from the
     * top edge. The method returns null without a viewport or matrix.
     */
    public synchronized double[] projectToScreen(org.rajawali3d.math.vector.Vector3 ray, int[] viewport, org.rajawali3d.math.Matrix4 matrix) {
        if (viewport != null && matrix != null) {
            org.rajawali3d.math.Matrix4 modelMatrix = matrix.clone();
            org.rajawali3d.math.Matrix4 VPMatrix = mVPMatrix.clone();
            double[] outPoints = new double[4];
            k.a.t.f_2.a(ray.x, ray.y, ray.z, modelMatrix.getDoubleValues(), 0, VPMatrix
                    .getDoubleValues(), 0, viewport, 0, outPoints, 0);
            return new double[]{outPoints[0], viewport[3] - outPoints[1], outPoints[2]};
        }
        return null;
    }

    /**
     * Distance in pixels from the lens center to the normalized point (u, v) scaled to the
     * original image size.
     */
    private double lensRadius(float u, float v, IFishEyeLens lens) {
        float dx = u * lens.getOriginWidth() - lens.getCenterX();
        float dy = v * lens.getOriginHeight() - lens.getCenterY();
        double radius1 = Math.sqrt(dx * dx + dy * dy);
        return radius1;
    }

    // Binary search for the field angle whose projected radius on the lens matches the given radius
    private double findFieldAngle(IFishEyeLens lens, double radius) {
        double min = 0;
        double mid = 0;
        double max = lens.getFieldOfView() / 2;

        while (min <= max) {
            mid = (min + max) / 2;
            double r = lens.map(mid) / lens.map(lens.getFieldOfView() / 2) * lens.getCenterR();
            if (Math.abs(r - radius) < 0.0001) {
                return mid;
            } else if (r < radius) {
                min = mid + 0.00000001;
            } else {
                max = mid - 0.00000001;
            }
        }
        return 0;
    }

    /**
     * Inverts the per-lens projection. The pixel offset from the nearest lens center gives the
     * azimuth theta, and findFieldAngle recovers the off-axis angle. The method returns null when
     * no lens exists.
     */
    public org.rajawali3d.math.vector.Vector3 uvToSphere(float u, float v) {
        Log.i("fffff", "uv:" + u + ";" + v);
        int lensIndex = findLensIndex(u, v);
        if (lensIndex == -1) {
            return null;
        }
        IFishEyeLens lens = this.fishEyeMode.getLens(lensIndex);
        double radius = lensRadius(u, v, lens);
        Log.i("fffff", "radius:" + radius);
        //theta
        double theta = Math.atan2(v * lens.getOriginHeight() - lens.getCenterY(),
                u * lens.getOriginWidth() - lens.getCenterX());
        Log.i("sssssss", " theta:" + theta);
        //phi
        double phi = findFieldAngle(lens, radius);
        phi = Math.toRadians(phi);
        Log.i("sssssss", "phi:" + phi + " r:" + radius);
        // Builds a point at this radius, with the lens axis along +Z before the orientation is
        // undone.
        float zc = this.radius * (float) Math.cos(phi);
        float xyc = this.radius * (float) Math.sin(phi);
        float xc = xyc * (float) Math.cos(theta);
        float yc = xyc * (float) Math.sin(theta);
        org.rajawali3d.math.vector.Vector3 ray = new org.rajawali3d.math.vector.Vector3(xc, yc, zc);
        Log.i("sssssss", " x:" + xc + " y :" + yc + " z:" + zc);
        // This rebuilds the same lens rotation used in fillUVs and applies its inverse, so the
        // point goes back to sphere space.
        org.rajawali3d.math.Matrix4 mLastMatrix = new org.rajawali3d.math.Matrix4();
        mLastMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -90.0);
        mLastMatrix.rotate(org.rajawali3d.math.vector.Vector3.Y, -lens.getPitchAngle());
        mLastMatrix.rotate(org.rajawali3d.math.vector.Vector3.Z, -lens.getYawAngle());
        mLastMatrix.rotate(org.rajawali3d.math.vector.Vector3.X, -lens.getRollAngle());
        mLastMatrix.inverse();
        mLastMatrix.rotateVector(ray);
        org.rajawali3d.math.Matrix4 rotationMatrix = new org.rajawali3d.math.Matrix4();
        // The 180° Z turn applied to lens 0 in createUVs is undone last, because fillUVs applies
        // it before the lens rotation.
        if (lensIndex == 0) {
            rotationMatrix.rotate(org.rajawali3d.math.vector.Vector3.Axis.Z, 180.0);
        }
        rotationMatrix.inverse();
        rotationMatrix.rotateVector(ray);
        return ray;
    }

}
