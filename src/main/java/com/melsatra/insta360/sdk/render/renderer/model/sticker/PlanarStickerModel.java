/*
 * Builds a flat, textured grid mesh for a sticker and feeds its size, circle values, angle,
 * rotation, alpha, mirror flag and matrices to a custom fragment shader each time that shader's
 * parameters are applied. initModel builds the mesh and initMaterial builds the material, each at
 * most once. Texture changes may come from any thread: updateTexture recomputes the circle values
 * at once, but the swap itself is queued in pendingTasks and run at the start of the next render
 * call, so getTexture keeps returning the old texture until then.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.LinkedList;

import org.rajawali3d.math.Matrix4;

import org.rajawali3d.materials.textures.ATexture;

public class PlanarStickerModel extends k.a.c implements ISticker {

    private static final String TAG = PlanarStickerModel.class.getSimpleName();

    protected String stickerName;
    private Object tag;

    /**
     * Grid resolution of 100 columns by 50 rows of quads, giving 101 × 51 = 5151 vertices and 100
     * × 50 × 6 = 30000 indices in buildGeometry.
     */
    private int horizontalSegments = 100;
    private int verticalSegments = 50;
    private boolean generateUvs = true;
    private boolean generateColors = false;
    /**
     * Set to Z and never reassigned in this class, so the mesh lies in the XY plane and every
     * normal points along Z.
     */
    private org.rajawali3d.math.vector.Vector3.Axis planeAxis = org.rajawali3d.math.vector.Vector3.Axis.Z;
    protected Matrix4 preMatrix = new Matrix4();
    protected Matrix4 postMatrix = new Matrix4();
    /**
     * One-shot guards: once true, initMaterial and initModel return without doing anything, and
     * this class never resets them.
     */
    private boolean materialInitialized = false;
    protected boolean modelInitialized = false;
    protected float shaderAlpha = 1.f;
    /**
     * The default centre (-1, 0, 0) gives getCenterTheta() = atan2(0, -1) = 180 degrees;
     * offsetMatrix stays the identity until setRotationCenter is called.
     */
    protected org.rajawali3d.math.vector.Vector3 rotationCenter = org.rajawali3d.math.vector.Vector3.NEG_X;
    protected Matrix4 offsetMatrix = new Matrix4();

    private int width;
    private int height;
    private int circleWidth;
    private int circleHeight;
    private float circleRadius;
    private float angle;
    private float rotation;
    /**
     * Reassigned only inside the task queued by replaceTexture, so it changes on the thread that
     * calls render.
     */
    private ATexture texture;

    /**
     * Hands work from other threads to the render thread; every access is synchronized on the list
     * itself.
     */
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();

    protected boolean horizontalMirrorImage = false;

    public PlanarStickerModel(String stickerName, int width, int height, int circleWidth, int circleHeight, float circleRadius, double angle, float rotation, float alpha, ATexture texture) {
        super();
        this.stickerName = stickerName;
        this.shaderAlpha = alpha;
        this.width = width;
        this.height = height;
        this.texture = texture;
        this.circleWidth = circleWidth;
        this.circleHeight = circleHeight;
        this.circleRadius = circleRadius;
        // The angle arrives in degrees and is kept in radians; getAngle and setAngle convert back
        // and forth, and the shader receives radians, e.g. 90 becomes about 1.5708.
        this.angle = (float) Math.toRadians(angle);
        Log.i("PlanarStickerModel", "mAngle:" + this.angle);
        setScaleX(-1.f);
        setBackSided(true);
        generateUvs = true;
        generateColors = false;
        this.rotation = rotation;

        Log.i(TAG, " mAngle:" + angle + " rotation:" + rotation);

        // With the inherited DEBUG flag set, the mesh is drawn opaque with per-vertex white
        // colours instead of UVs and with a different drawing mode; buildGeometry reads
        // generateUvs and generateColors, so they must be set before it runs.
        if (DEBUG) {
            mDrawingMode = 3;
            generateUvs = false;
            generateColors = true;
            setTransparent(false);
            setColor(0x00ffffff);
        }
    }

    public double getAngle() {
        return Math.toDegrees(angle);
    }

    /**
     * Angle of the stored centre in the XY plane, in degrees, using the reordered components
     * written by setRotationCenter; e.g. a stored (0, 1, 0) gives 90.
     */
    public float getCenterTheta() {
        return (float) Math.toDegrees(Math.atan2(rotationCenter.y, rotationCenter.x));
    }

    public Matrix4 getPostMatrix() {
        return postMatrix;
    }

    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    public float getRotation() {
        return rotation;
    }

    public float getShaderAlpha() {
        return shaderAlpha;
    }

    @Override
    public Object getTag() {
        return tag;
    }

    @Override
    public ATexture getTexture() {
        return texture;
    }

    @Override
    public void initMaterial() {
        // Runs once. applyParams reads the fields on every call instead of copying them here, so
        // setters used later (rotation, angle, alpha, matrices, centre, mirror flag) take effect
        // on the next draw without rebuilding the material.
        if (!materialInitialized) {
            materialInitialized = true;
            final Matrix4 matrix = new Matrix4();
            // A fixed 180-degree turn about X, built once and sent as uMatrix on every apply.
            matrix.rotate(org.rajawali3d.math.vector.Vector3.Axis.X, 180.0);
            k.a.m.f.e_2 vertexShader = new k.a.m.f.e_2(R.raw.simple_vertex_shader);
            k.a.m.f.c fragmentShader = new k.a.m.f.c(R.raw.simple_planar_logo_shader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    setUniform1f("uWidth", (float) width);
                    setUniform1f("uHeight", (float) height);
                    setUniform1f("uCircleWidth", (float) circleWidth);
                    setUniform1f("uCircleHeight", (float) circleHeight);
                    setUniform1f("uCircleRadius", (float) circleRadius);
                    setUniform1f("uRotation", (float) rotation);
                    setUniform1f("uAngle", (float) angle);
                    setUniformMatrix4fv("uMatrix", matrix.getFloatValues());
                    setUniformMatrix4fv("uPreMatrix", preMatrix.getFloatValues());
                    setUniformMatrix4fv("uPostMatrix", postMatrix.getFloatValues());
                    setUniform1f("uAlpha", shaderAlpha);
                    float[] center = new float[3];
                    center[0] = (float) rotationCenter.x;
                    center[1] = (float) rotationCenter.y;
                    center[2] = (float) rotationCenter.z;
                    setUniform3fv("uCenter", center);
                    setUniformMatrix4fv("uOffsetMatrix", offsetMatrix.getFloatValues());
                    setUniform1i("uTest", 0);
                    setUniform1f("uCenterTheta", getCenterTheta());
                    // The boolean goes to the shader as an int, 1 when mirrored and 0 otherwise.
                    setUniform1i("uHorizontalMirrorImage", horizontalMirrorImage ? 1 : 0);
                }
            };
            Log.i(TAG, "mCircleWidth:" + circleWidth + " mCircleHeight:" + circleHeight + " mCircleRadius:" + circleRadius + " mAngle:" + angle);
            k.a.m.a rm = new k.a.m.a(stickerName, vertexShader, fragmentShader);
            vertexShader.setNeedsBuild(false);
            fragmentShader.setNeedsBuild(false);
            rm.w(0.f);
            rm.u(0);
            // A texture error is only logged; setMaterial still runs afterwards.
            try {
                rm.c(texture);
            } catch (org.rajawali3d.materials.textures.ATexture.b e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }
            setMaterial(rm);
        }
    }

    @Override
    public void initModel(RenderModel renderModel) {
        // This version builds the mesh once and, unlike the logo subclass, does not read
        // renderModel.
        if (!modelInitialized) {
            buildGeometry();
            modelInitialized = true;
        }
    }

    public boolean isHorizontalMirrorImage() {
        return horizontalMirrorImage;
    }

    @Override
    public void render(k.a.i.a camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, k.a.m.a rm) {
        // Queued texture swaps run first, on the rendering thread and before drawing, so this
        // frame already uses the new texture. Each swap calls getMaterial(), so initMaterial must
        // have run before the first render that drains one.
        drainTasks();
        super.render(camera, vpMatrix, projMatrix, vMatrix, rm);
    }

    public void setAngle(double angle) {
        this.angle = (float) Math.toRadians(angle);
    }

    public void setHorizontalMirrorImage(boolean horizontalMirrorImage) {
        this.horizontalMirrorImage = horizontalMirrorImage;
    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        // Keeps a clone rather than the caller's instance; applyParams reads it on each draw.
        postMatrix = matrix.clone();
    }

    @Override
    public void setPreMatrix(Matrix4 matrix) {
        preMatrix = matrix.clone();
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void setRotationCenter(org.rajawali3d.math.vector.Vector3 rotationCenter) {
        // The components are passed on in the order (z, x, y), not as given. getCenterTheta
        // and the uCenter uniform see this reordered vector.
        this.rotationCenter = new org.rajawali3d.math.vector.Vector3(rotationCenter.z, rotationCenter.x, rotationCenter.y);
        // The offset is the rotation that carries +Z onto the stored centre; e.g. a stored centre
        // of (1, 0, 0) gives a 90-degree turn about Y.
        offsetMatrix = org.rajawali3d.math.Quaternion.createFromRotationBetween(org.rajawali3d.math.vector.Vector3.Z, this.rotationCenter).toRotationMatrix();
        // This works on a copy, so the stored centre is not changed by inverse(). When the result
        // equals Z, the offset gets an extra 180 degree turn about Z.
        org.rajawali3d.math.vector.Vector3 yaw = this.rotationCenter.clone();
        yaw.inverse();
        if (yaw.equals(org.rajawali3d.math.vector.Vector3.Z)) {
            offsetMatrix.rotate(org.rajawali3d.math.vector.Vector3.Axis.Z, 180.0);
        }
    }

    public void setShaderAlpha(float alpha) {
        shaderAlpha = alpha;
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    @Override
    public ATexture updateTexture(Context context, int stickerRawId) {
        // Elements 0 and 1 of the returned array are used as the image width and height.
        int[] options = StickerFactory.getImageOptions(context, stickerRawId);
        // The circle radius is half the image diagonal: a 400 × 300 image gives sqrt(200² + 150²)
        // = 250.
        float radius = (float) Math.sqrt(((double) options[0] / 2) * ((double) options[0] / 2) + ((double) options[1] / 2) * ((double) options[1] / 2));
        final ATexture newTexture = new org.rajawali3d.materials.textures.c(stickerName, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), stickerRawId));
        newTexture.O(true);

        // The circle values change at once on the caller's thread while the texture changes only
        // when render drains the queue, so for a short time the shader can pair the new sizes with
        // the old texture.
        circleRadius = radius;
        circleWidth = options[0];
        circleHeight = options[1];

        replaceTexture(newTexture);
        // The new texture is returned right away, although getTexture reports the old one until
        // the next render.
        return newTexture;
    }

    private void drainTasks() {
        // Polls one task at a time under the lock and runs it outside the lock, so posting threads
        // are not blocked while a task runs and tasks posted meanwhile are run in this same pass;
        // returns once the queue is empty.
        while (true) {
            Runnable action;
            synchronized (pendingTasks) {
                action = pendingTasks.poll();
            }
            if (action != null) {
                action.run();
            } else {
                return;
            }
        }
    }

    private void replaceTexture(final ATexture newTexture) {
        // The swap is deferred to the render thread instead of being done on the caller's thread.
        postTask(new Runnable() {
            @Override
            public void run() {
                // The previous texture is kept so it can be handled after the new one is attached;
                // nothing is done with it when it was null.
                final ATexture oldTexture = texture;
                getMaterial().j();
                try {
                    // The field is reassigned before attaching, so it points to the new texture
                    // even if attaching throws and is only logged.
                    texture = newTexture;
                    getMaterial().c(texture);
                } catch (org.rajawali3d.materials.textures.ATexture.b e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
                if (oldTexture != null) {
                    org.rajawali3d.materials.textures.d_2.f(stickerName).q(oldTexture);
                    oldTexture.O(true);
                    org.rajawali3d.materials.textures.d_2.f(stickerName).g(oldTexture);
                }
            }
        });
    }

    private boolean postTask(Runnable action) {
        boolean offered;
        synchronized (pendingTasks) {
            // LinkedList.offer always returns true, so the result is true in practice.
            offered = pendingTasks.offer(action);
        }
        return offered;
    }

    /**
     * Lays out a (hs + 1) × (vs + 1) vertex grid centred on the origin and width × height in size,
     * where vertex j * (vs + 1) + i sits at column j and row i; the index loop below relies on
     * this numbering. The plane size comes only from the constructor.
     */
    protected void buildGeometry() {
        float[] vertices;
        float[] textureCoords;
        float[] colors;
        int[] indices;

        int hs = horizontalSegments;
        int vs = verticalSegments;
        int numVertices = (hs + 1) * (vs + 1);
        int numIndices = hs * vs * 6;

        vertices = new float[numVertices * 3];
        // Left null when UVs are off, in which case setData receives null texture coordinates.
        textureCoords = generateUvs ? new float[numVertices * 2] : null;
        colors = null;

        if (generateColors)
            colors = new float[numVertices * 4];

        indices = new int[numIndices];

        int i, j, vertOffset = 0, texCoordOffset = 0;
        for (j = 0; j <= horizontalSegments; ++j) {
            for (i = 0; i <= verticalSegments; ++i) {
                float derpX, derpY;
                // Maps step j in 0..hs onto -width/2..width/2; e.g. width 200 and j = 25 of 100
                // give (0.25 - 0.5) × 200 = -50.
                derpX = (((float) j / horizontalSegments) - 0.5f) * width;
                derpY = (((float) i / verticalSegments) - 0.5f) * height;

                // -- plane
                if (planeAxis == org.rajawali3d.math.vector.Vector3.Axis.X) {
                    vertices[vertOffset] = 0;
                    vertices[vertOffset + 1] = derpX;
                    vertices[vertOffset + 2] = derpY;
                } else if (planeAxis == org.rajawali3d.math.vector.Vector3.Axis.Y) {
                    vertices[vertOffset] = derpX;
                    vertices[vertOffset + 1] = 0;
                    vertices[vertOffset + 2] = derpY;
                } else if (planeAxis == org.rajawali3d.math.vector.Vector3.Axis.Z) {
                    vertices[vertOffset] = derpX;
                    vertices[vertOffset + 1] = derpY;
                    vertices[vertOffset + 2] = 0;
                }
                vertOffset += 3;

                // -- texture coords
                if (generateUvs) {
                    // UVs run backwards: column j = 0 gets u = 1 and the last column gets u = 0,
                    // and v runs the same way over rows.
                    textureCoords[texCoordOffset++] = 1 - ((float) j / horizontalSegments);
                    textureCoords[texCoordOffset++] = 1 - ((float) i / verticalSegments);
                }
            }
        }

        int indOffset = 0;
        for (j = 0; j < horizontalSegments; ++j) {
            for (i = 0; i < verticalSegments; ++i) {
                // Corners of quad (j, i): i1 and i2 lie in column j, i3 and i4 in column j + 1;
                // e.g. j = 0 and i = 0 with vs = 50 give 0, 1, 51 and 52.
                int i1 = j * (vs + 1) + i;
                int i2 = j * (vs + 1) + i + 1;
                int i3 = (j + 1) * (vs + 1) + i;
                int i4 = (j + 1) * (vs + 1) + i + 1;
                // Two triangles per quad. For the X and Z planes they are (i3, i4, i1) and (i4,
                // i2, i1); for Y the order inside each triangle is reversed, which flips the
                // winding.
                if (planeAxis == org.rajawali3d.math.vector.Vector3.Axis.X || planeAxis == org.rajawali3d.math.vector.Vector3.Axis.Z) {
                    indices[indOffset++] = i3;
                    indices[indOffset++] = i4;
                    indices[indOffset++] = i1;
                    indices[indOffset++] = i4;
                    indices[indOffset++] = i2;
                    indices[indOffset++] = i1;
                } else {
                    indices[indOffset++] = i3;
                    indices[indOffset++] = i1;
                    indices[indOffset++] = i4;
                    indices[indOffset++] = i4;
                    indices[indOffset++] = i1;
                    indices[indOffset++] = i2;
                }
            }
        }

        if (generateColors) {
            // Every vertex gets RGBA (1, 1, 1, 1), opaque white.
            int nColorIndex = numVertices * 4;
            for (i = 0; i < nColorIndex; i += 4) {
                colors[i] = 1;
                colors[i + 1] = 1;
                colors[i + 2] = 1;
                colors[i + 3] = 1;
            }
        }

        // normals: unit vector along the plane axis for every vertex
        float[] axisFlags = new float[vertices.length];
        int idx = 0;
        for (j = 0; j <= horizontalSegments; ++j) {
            for (i = 0; i <= verticalSegments; ++i) {
                org.rajawali3d.math.vector.Vector3.Axis axis = planeAxis;
                axisFlags[idx] = (axis == org.rajawali3d.math.vector.Vector3.Axis.X) ? 1 : 0;
                axisFlags[idx + 1] = (axis == org.rajawali3d.math.vector.Vector3.Axis.Y) ? 1 : 0;
                axisFlags[idx + 2] = (axis == org.rajawali3d.math.vector.Vector3.Axis.Z) ? 1 : 0;
                idx += 3;
            }
        }

        // Hands all arrays to the inherited setData; both colors and textureCoords may be null
        // here.
        setData(vertices, axisFlags, textureCoords, colors, indices, true);
    }

    @Override
    public boolean isLogoMode() {
        return false;
    }

    @Override
    public ATexture updateTexture(String stickerFilePath) {
        // Same steps as the resource overload, except that the image is read from a file path.
        int[] options = StickerFactory.getImageOptions(stickerFilePath);
        float radius = (float) Math.sqrt(((double) options[0] / 2) * ((double) options[0] / 2) + ((double) options[1] / 2) * ((double) options[1] / 2));
        final ATexture newTexture = new org.rajawali3d.materials.textures.c(stickerName, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(stickerFilePath));
        newTexture.O(true);

        circleRadius = radius;
        circleWidth = options[0];
        circleHeight = options[1];

        replaceTexture(newTexture);
        return newTexture;
    }

    public ATexture updateTexture(Bitmap bitmap) {
        // The size is taken straight from the bitmap instead of from StickerFactory.
        int[] options = new int[]{bitmap.getWidth(), bitmap.getHeight()};
        float radius = (float) Math.sqrt(((double) options[0] / 2) * ((double) options[0] / 2) + ((double) options[1] / 2) * ((double) options[1] / 2));
        final ATexture newTexture = new org.rajawali3d.materials.textures.c(stickerName, "sticker_s_" + System.currentTimeMillis(), bitmap);
        newTexture.O(true);

        circleRadius = radius;
        circleWidth = options[0];
        circleHeight = options[1];

        replaceTexture(newTexture);
        return newTexture;
    }

    @Override
    public ATexture updateTexture(ATexture texture, int width, int height) {
        // The circle values come from the width and height arguments, not from the texture; these
        // parameters shadow the plane's width and height fields, which keep their constructed
        // values.
        float radius = (float) Math.sqrt(((double) width / 2) * ((double) width / 2) + ((double) height / 2) * ((double) height / 2));
        texture.O(true);

        circleRadius = radius;
        circleWidth = width;
        circleHeight = height;

        replaceTexture(texture);
        return texture;
    }

    @Override
    protected void updateUVs() {
    }

    @Override
    protected void updateVertices() {

    }

}
