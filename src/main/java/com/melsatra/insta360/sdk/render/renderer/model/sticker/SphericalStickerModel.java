/*
 * Builds, textures and moves a sticker drawn as a spherical cap: a mesh of rings around the +Y
 * axis whose angular half-width, not its radius, grows and shrinks with pinch zoom. The texture is
 * laid on the cap by a polar projection, with the image centre at the pole and the rim on a circle
 * of radius textureRadius, which the updateTexture methods set to half the image diagonal.
 * initMaterial and initModel each do their work once; later angle changes only set dirty flags,
 * and updateVertices and updateUVs rebuild the mesh data. Texture swaps are queued from any thread
 * and applied inside render. Touch input selects the sticker with a tap, drags its rotation centre
 * with one finger, and zooms or spins it with two, reporting each change to an
 * OnTouchAreaListener.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES30;
import android.util.Log;
import android.view.MotionEvent;

import com.melsatra.insta360.sdk.R;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.util.LinkedList;
import java.util.Stack;

import org.rajawali3d.math.Matrix4;

import org.rajawali3d.materials.textures.ATexture;

/**
 * 球面贴图，缩放只改变角度
 */
public class SphericalStickerModel extends k.a.c implements ISticker, ITouchArea {

    private static final String TAG = SphericalStickerModel.class.getSimpleName();

    protected final float PI = 3.1415927f;

    //外部绑定的数据
    private Object tag;
    //是否生成UV
    protected boolean uvEnabled = true;
    //是否使用纯色
    protected boolean colorEnabled = false;
    //UV坐标
    protected float[] uvs;
    // 模型的半径
    protected float radius;
    // 模型拥有的的片数
    protected int segments;
    //模型的角度（用弧度来表示）
    protected float angleRadians;
    //UV 映射MAX半径
    protected float textureRadius;
    //模型外层的scene
    protected String sceneName;
    //添加的texture
    protected ATexture texture;
    //材质是否加载完成
    protected boolean materialReady = false;
    //模型是否加载完成
    protected boolean modelReady = false;
    //聚焦平面到模型的矩阵
    protected Matrix4 preMatrix = new Matrix4();
    //模型到聚焦平面的矩阵
    protected Matrix4 postMatrix = new Matrix4();
    //动画帧数
    protected int frameCounter = 0;
    //着色器中的Alpha值
    protected float shaderAlpha = 1.0f;
    //异步回调器
    protected OnTouchAreaListener listener;
    //运行在渲染线程，异步任务列队
    private final LinkedList<Runnable> pendingTasks = new LinkedList<>();
    //点击区域状态
    private State state = State.NORMAL;
    //按下的时间
    private long pressTime;
    //按下时的点
    private double[] downPoint;
    //按下时的中心点屏幕坐标
    private double[] centerScreenPoint;
    //缩放时两指的间距
    private double zoomDistance;
    //点击模式（缩放还是旋转）
    private MultiMode multiMode;
    //此时canvas上2点间的斜率，用来计算旋转度数
    private double lastSlope;
    //镜像（外部调用）
    protected boolean horizontalMirror = false;

    /**
     * Pixel size of the current image; computeUvs divides by these to turn the projected offsets
     * into 0..1 texture coordinates.
     */
    protected int textureWidth;
    protected int textureHeight;
    /**
     * Spin about the rotation centre, in degrees; setRotationAndUpdate wraps it into [0, 360) for
     * inputs of -360 or more, but the constructor stores it unwrapped.
     */
    protected float rotation;
    //旋转中心(类似圆的圆心决定圆的方向)
    protected org.rajawali3d.math.vector.Vector3 rotationCenter = org.rajawali3d.math.vector.Vector3.Y.clone();

    /**
     * Degree limits that applyAngle clamps to; the angle given to the constructor is not clamped.
     */
    private float maxAngle = 60.0f;
    private float minAngle = 5.0f;
    /**
     * Set by every applyAngle call and cleared by updateVertices once it has re-uploaded both
     * vertices and indices.
     */
    private boolean angleChanged = false;

    /**
     * The angle is in degrees and is stored as the cap's half-angle from pole to rim in radians;
     * segmentsW is the number of columns around each ring.
     */
    public SphericalStickerModel(String sceneName, float radius,
                                 int segmentsW, int textureWidth, int textureHeight, float textureRadius,
                                 double angle,
                                 float rotation,
                                 float shaderAlpha,
                                 ATexture texture) {
        super();
        this.sceneName = sceneName;
        this.radius = radius;
        this.segments = segmentsW;
        this.texture = texture;

        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
        this.textureRadius = textureRadius;

        this.shaderAlpha = shaderAlpha;

        this.angleRadians = (float) Math.toRadians(angle);
        this.rotation = rotation;

        Log.i(TAG, "mSegmentsW:" + segments + " mAngle:" + angle + " rotation:" + rotation + " :" + hashCode());

        // Debug mode draws the mesh as white line strips with no UVs, so buildGeometry passes null
        // UVs to setData.
        if (k.a.c.DEBUG) {
            mDrawingMode = GLES30.GL_LINE_STRIP;
            //模型纯色 方便调试
            uvEnabled = false;
            colorEnabled = true;
            setTransparent(false);
            setColor(0xffffff);
        }

    }

    public boolean isHorizontalMirrorImage() {
        return horizontalMirror;
    }

    public float getShaderAlpha() {
        return shaderAlpha;
    }

    public float getRotation() {
        return rotation;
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
    public boolean isLogoMode() {
        return false;
    }

    public Matrix4 getPreMatrix() {
        return preMatrix;
    }

    public Matrix4 getPostMatrix() {
        return postMatrix;
    }

    /**
     * Guarded by materialReady, so only the first call builds the shader pair and material; later
     * calls do nothing.
     */
    @Override
    public void initMaterial() {
        if (!materialReady) {

            frameCounter = 0;

            materialReady = true;


            k.a.m.f.e_2 vString = new k.a.m.f.e_2(R.raw.simple_vertex_shader);
            k.a.m.f.c fString = new k.a.m.f.c(R.raw.simple_logo_shader) {
                @Override
                public void applyParams() {
                    super.applyParams();
                    // These uniforms are pushed on each applyParams, so changes to frameCounter,
                    // shaderAlpha or horizontalMirror show on the next draw without rebuilding the
                    // material.
                    setUniform1i("uFrameCounter", frameCounter);
                    setUniform1f("uAlpha", shaderAlpha);
                    setUniform1i("uHorizontalMirrorImage", horizontalMirror ? 1 : 0);
                }
            };

            k.a.m.a material = new k.a.m.a(sceneName, vString, fString);

            vString.setNeedsBuild(false);
            fString.setNeedsBuild(false);

            material.w(0.0f);
            material.u(0);
            // If attaching the texture fails, the error is only logged and the material is still
            // installed.
            try {
                material.c(texture);
            } catch (ATexture.b e) {
                Log.e(TAG, String.valueOf(e.getMessage()));
            }

            setMaterial(material);
        }
    }

    /**
     * 初始化模型数据（只创建一次）
     *
     * @param renderModel 旋转和缩放矩阵
     */
    @Override
    public void initModel(RenderModel renderModel) {
        // The matrices are cloned only on the first call; later calls leave both matrices and
        // geometry unchanged.
        if (!modelReady) {
            preMatrix = renderModel.getPreMatrix().clone();
            postMatrix = renderModel.getPostMatrix().clone();
            Log.i("vec", "mAngle:" + angleRadians);
            buildGeometry();

            modelReady = true;
        }
    }

    @Override
    protected void updateUVs() {
        // Same ring-count formula as buildGeometry and updateVertices, so the UV array keeps two
        // floats for each vertex of the current mesh.
        int segmentsH = Math.max(1, (int) (angleRadians / PI * segments / 2));
        //注意UV占两个位
        allocateUvs(segmentsH, (segments + 1) * (segmentsH + 1) * 2);

        //动态更新UV缓冲区
        FloatBuffer uvBuffer = ByteBuffer.allocateDirect(uvs.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        uvBuffer.put(uvs);
        mGeometry.d(mGeometry.v(), uvBuffer, 0, true);
    }

    @Override
    public void setTag(Object tag) {
        this.tag = tag;
    }

    public void setHorizontalMirrorImage(boolean horizontalMirrorImage) {
        this.horizontalMirror = horizontalMirrorImage;
    }

    @Override
    public ATexture updateTexture(String filePath) {
        // textureRadius becomes half the image diagonal; for a 400x300 image that is sqrt(200² +
        // 150²) = 250, so the cap rim circumscribes the image and its corners touch the rim.
        int[] size = StickerFactory.getImageOptions(filePath);
        float radius = (float) Math.sqrt((((double) size[0] / 2 * size[0] / 2) + ((double) size[1] / 2 * size[1] / 2)));
        final ATexture sphericalTexture = new org.rajawali3d.materials.textures.c(sceneName, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeFile(filePath));
        sphericalTexture.O(true);
        // The size fields change at once on the calling thread, but the texture and the UVs that
        // use these sizes change only when the queued task runs in render.
        textureRadius = radius;
        this.textureWidth = size[0];
        this.textureHeight = size[1];
        //加入异步队列
        applyTexture(sphericalTexture);
        return sphericalTexture;
    }

    /**
     * Same as the file-path variant but uses the given bitmap directly and reads its size from it.
     */
    public ATexture updateTexture(Bitmap bitmap) {
        int[] size = {bitmap.getWidth(), bitmap.getHeight()};
        float radius = (float) Math.sqrt((((double) size[0] / 2 * size[0] / 2) + ((double) size[1] / 2 * size[1] / 2)));
        final ATexture sphericalTexture = new org.rajawali3d.materials.textures.c(sceneName, "sticker_s_" + System.currentTimeMillis(), bitmap);
        sphericalTexture.O(true);
        textureRadius = radius;
        this.textureWidth = size[0];
        this.textureHeight = size[1];
        //加入异步队列
        applyTexture(sphericalTexture);
        return sphericalTexture;
    }

    @Override
    public ATexture updateTexture(Context context, int resourceId) {
        int[] size = StickerFactory.getImageOptions(context, resourceId);
        float radius = (float) Math.sqrt((((double) size[0] / 2 * size[0] / 2) + ((double) size[1] / 2 * size[1] / 2)));
        final ATexture sphericalTexture = new org.rajawali3d.materials.textures.c(sceneName, "sticker_s_" + System.currentTimeMillis(), BitmapFactory.decodeResource(context.getResources(), resourceId));
        sphericalTexture.O(true);
        textureRadius = radius;
        this.textureWidth = size[0];
        this.textureHeight = size[1];
        //加入异步队列
        applyTexture(sphericalTexture);
        return sphericalTexture;
    }

    @Override
    public ATexture updateTexture(ATexture texture, int w, int h) {
        int[] size = {w, h};
        float radius = (float) Math.sqrt((((double) w / 2 * w / 2) + ((double) h / 2 * h / 2)));
        final ATexture sphericalTexture = texture;
        sphericalTexture.O(true);
        textureRadius = radius;
        this.textureWidth = size[0];
        this.textureHeight = size[1];
        //加入异步队列
        applyTexture(sphericalTexture);
        return sphericalTexture;
    }

    /**
     * Clamps first, so the listener gets the clamped value in degrees; with maxAngle 60 a request
     * for 90 reports 60.
     */
    public synchronized void setAngleAndUpdate(double angle) {
        //角度限制在最小和最大值之间
        applyAngle(angle);
        //异步回调
        if (null != listener) {
            listener.onChangeAngle(this, Math.toDegrees(angleRadians));
        }

        setVerticesDirty(true);
        setUVsDirty(true);
    }

    public void setShaderAlpha(float alpha) {
        shaderAlpha = alpha;
    }

    @Override
    public void setPreMatrix(Matrix4 matrix) {
        // Stores the caller's instance, whereas setPostMatrix stores a clone, so later changes to
        // the passed matrix are seen here.
        preMatrix = matrix;
    }

    @Override
    public void setPostMatrix(Matrix4 matrix) {
        postMatrix = matrix.clone();
    }

    /**
     * PRESSED is the state that onAreaTouched dragging and onAreaMultiTouched gestures require;
     * neither setter notifies the listener.
     */
    @Override
    public void setUnselected() {
        state = State.NORMAL;
    }

    public void setSelected() {
        state = State.PRESSED;
    }

    /**
     * Wraps into [0, 360): -30 becomes 330 and 370 becomes 10. The orientation is then rebuilt
     * around the stored centre.
     */
    public void setRotationAndUpdate(float rotate) {
        this.rotation = (rotate + 360) % 360;
        //异步回调
        if (null != listener) {
            listener.onChangeRotation(this, this.rotation);
        }
        setRotationCenter(rotationCenter);
    }

    @Override
    public void setRotationCenter(org.rajawali3d.math.vector.Vector3 center) {
        // Orientation is the rotation that carries the centre onto +Y, multiplied by a spin about
        // the centre by -rotation - 90 + the centre's azimuth, all in degrees.
        rotationCenter = center.clone();
        Log.i("eeeeee", "center:" + center);
        org.rajawali3d.math.Quaternion orientation = org.rajawali3d.math.Quaternion.createFromRotationBetween(rotationCenter, org.rajawali3d.math.vector.Vector3.Y);
        //水平方向的角度一致
        float rotateAngle = 90;
        // The 90° offset is dropped only when the centre lies exactly on the y axis (exact float
        // compare). There getCenterTheta is atan2(0, 0) = 0.
        if (rotationCenter.x == 0 && rotationCenter.z == 0 && Math.abs(rotationCenter.y) == 1) {
            rotateAngle = 0;
        }
        // Example: centre (0,0,1) has azimuth 90, so with rotation 0 the spin is 0; centre (1,0,0)
        // has azimuth 0 and gives -90.
        org.rajawali3d.math.Quaternion axisRotate = new org.rajawali3d.math.Quaternion();
        axisRotate.fromAngleAxis(rotationCenter,
                -rotation - rotateAngle + getCenterTheta());
        orientation.multiply(axisRotate);

        setOrientation(orientation);
    }

    /**
     * Only later applyAngle calls use the new limit; the current angle is not clamped again here.
     */
    public void setMaxAngle(float maxAngle) {
        this.maxAngle = maxAngle;
    }

    public void setMinAngle(float minAngle) {
        this.minAngle = minAngle;
    }

    public void setOnTouchAreaListener(OnTouchAreaListener listener) {
        this.listener = listener;
    }

    //在渲染线程执行队列中的任务
    @Override
    public void render(k.a.i.a camera, Matrix4 projMatrix, Matrix4 vMatrix, Matrix4 parentMatrix, k.a.m.a renderContext) {
        // 处理异步加载事件
        drainTasks();
        if (frameCounter < 10) {
            frameCounter++;
        }
        super.render(camera, projMatrix, vMatrix, parentMatrix, renderContext);
    }

    /************************************* ITouchArea 区域 *********************************************/
    @Override
    public int onAreaTouched(MotionEvent event, RenderModel renderModel, int[] viewport) {
        int end = 1;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (state == State.PRESSED) {
                    //点在自己的区域
                    if (null != listener) {
                        listener.onAreaTouch(this);
                    }
                    // The screen centre and finger position saved here are the baseline for every
                    // later drag event.
                    centerScreenPoint = getScreenRectCenterPoint(object3DToScreenRect(viewport, rotation));
                    downPoint = new double[]{event.getX(), event.getY()};
                } else if (state == State.NORMAL) {
                    //记录按下的点,是否需要处理
                    pressTime = System.currentTimeMillis();
                    downPoint = new double[]{event.getX(), event.getY()};
                    end = 2;
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state != State.PRESSED) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        long pressDelta = (System.currentTimeMillis()) - pressTime;
                        if (pressDelta < 300 && distanceTo(event, downPoint[0], downPoint[1]) < 10) {
                            Stack<org.rajawali3d.math.vector.Vector3> vs = renderModel.screenPointTo3D(event.getX(), event.getY(), viewport);
                            if (null != vs && vs.size() > 0) {
                                // Only a two-element result gives the ray passed to contains;
                                // otherwise null is passed.
                                org.rajawali3d.math.vector.Vector3 millRay = vs.size() == 2 ? vs.get(1) : null;
                                if (contains(viewport, event.getX(), event.getY(), millRay)) {
                                    state = State.PRESSED;
                                    if (null != listener) {
                                        listener.onAreaTouch(this);
                                        listener.onSelected(this);
                                    }
                                }
                            }
                        }
                    }
                    end = 2;
                } else if (centerScreenPoint != null) {
                    //拖动图案，改变中心点
                    double moveX = event.getX() - downPoint[0];
                    double moveY = event.getY() - downPoint[1];
                    double centerX = centerScreenPoint[0] + moveX;
                    double centerY = centerScreenPoint[1] + moveY;

                    Stack<org.rajawali3d.math.vector.Vector3> centerStack = renderModel.screenPointTo3D(centerX, centerY, viewport);
                    org.rajawali3d.math.vector.Vector3 center = null;
                    if (null != centerStack) {
                        if (centerStack.size() == 2) {
                            center = centerStack.get(1).clone();
                            // The unprojected point is moved into this model's local space and
                            // normalised before it becomes the rotation centre.
                            transformVector(center);
                        }
                    }

                    if (null != center) {
                        // The centre is only reset when the finger has moved, but the model matrix
                        // is recomputed and the listener called either way.
                        if (moveX != 0 || moveY != 0) {
                            setRotationCenter(center);
                        }
                        //计算模型变换矩阵
                        calculateModelMatrix(getParentMatrix());
                        if (null != listener) {
                            listener.onChangeRotationCenter(this, center);
                        }
                    }
                }
                break;
        }
        return end;
    }

    @Override
    public boolean onAreaMultiTouched(MotionEvent event) {
        if (state == State.NORMAL) {
            return false;
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_UP:
                multiMode = null;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                zoomDistance = spanDistance(event);
                lastSlope = computeSlope(event);
                multiMode = null;
                break;
            case MotionEvent.ACTION_MOVE:
                if (null == multiMode) {
                    //判断是缩放还是旋转
                    double ratio = spanDistance(event) / zoomDistance;
                    // The mode whose ratio moved further from 1 wins. Example: span 200 to 220
                    // gives 0.1, line angle 30° to 31° gives about 0.033, so zoom.
                    double angleRatio = Math.toDegrees(Math.atan(computeSlope(event))) / Math.toDegrees(Math.atan(lastSlope));//Slopes = tan(θ)
                    if (Math.abs(ratio - 1) > Math.abs(angleRatio - 1)) {
                        multiMode = MultiMode.ZOOM;
                        handleZoom(event);
                    } else {
                        multiMode = MultiMode.ROTATION;
                        handleRotation(event);
                    }
                } else {
                    if (multiMode == MultiMode.ZOOM) {
                        handleZoom(event);
                    } else {
                        handleRotation(event);
                    }
                }
                break;
        }
        return true;
    }


    /**
     * Point-in-quad test by areas, using only x and y. The quad's edges run p1-p2-p4-p3, and
     * it is split along p2-p3. A point inside makes the four triangles to p add up to the quad
     * area.
     */
    public static boolean pInQuadrangle(org.rajawali3d.math.vector.Vector3 p1, org.rajawali3d.math.vector.Vector3 p2, org.rajawali3d.math.vector.Vector3 p3, org.rajawali3d.math.vector.Vector3 p4, org.rajawali3d.math.vector.Vector3 p) {
        double a = triangleArea(p1, p2, p) + triangleArea(p1, p3, p) + triangleArea(p2, p4, p) + triangleArea(p3, p4, p);
        double b = triangleArea(p1, p2, p3) + triangleArea(p2, p3, p4);
        Log.i("uuuu", "dTriangle:" + a + " dQuadrangle:" + b);
        //考虑线在四边形上
        double epsilon = 1.0f;
        return Math.abs(a - b) < epsilon;
    }

    private static double triangleArea(org.rajawali3d.math.vector.Vector3 a, org.rajawali3d.math.vector.Vector3 b, org.rajawali3d.math.vector.Vector3 c) {
        // Shoelace formula on x and y only, z ignored; (0,0), (2,0), (0,2) gives 2.
        return Math.abs((a.x * b.y + b.x * c.y + c.x * a.y
                - b.x * a.y - c.x * b.y - a.x * c.y) / 2);
    }


    /**
     * Straight-line distance in pixels from the event's first pointer to (x, y).
     */
    private double distanceTo(MotionEvent event, double x, double y) {
        double absX = 0, absY = 0;
        try {
            absX = event.getX() - x;
            absY = event.getY() - y;
        } catch (IllegalArgumentException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return Math.sqrt(absX * absX + absY * absY);
    }

    /**
     * Slope of the line from pointer 0 to pointer 1; float division makes a vertical line
     * ±Infinity and coincident points NaN.
     */
    private float computeSlope(MotionEvent event) {
        //Slopes = tan(θ)
        float firsPointX = event.getX(0);
        float firsPointY = event.getY(0);
        float secondPointX = event.getX(1);
        float secondPointY = event.getY(1);
        return (secondPointY - firsPointY) / (secondPointX - firsPointX);
    }

    /**
     * Turns by the change in atan of the slope, in degrees. Jumps over 120° are skipped, such as
     * when the finger line passes vertical and atan flips from 89 to -89, but the baseline still
     * moves.
     */
    private void handleRotation(MotionEvent event) {
        double currLope = computeSlope(event);
        double angle = Math.toDegrees(Math.atan(currLope)) - Math.toDegrees(Math.atan(lastSlope));
        if (Math.abs(angle) <= 120) {
            setRotationAndUpdate((float) (getRotation() + angle));
        }
        lastSlope = currLope;
    }

    /**
     * New angle is the current angle times the span ratio: 30° with span 200 to 260 gives 39°. It
     * is capped at 180 and then clamped by applyAngle, and the baseline moves so each step is
     * relative.
     */
    private void handleZoom(MotionEvent event) {
        double span = spanDistance(event);
        double ratio = span / zoomDistance;
        double newAngle = getAngle() * ratio;
        if (newAngle > 180) {
            newAngle = 180;
        }
        setAngleAndUpdate(newAngle);
        zoomDistance = span;
    }

    /**
     * Distance between pointers 0 and 1; if reading a pointer throws, the components not yet read
     * stay 0.
     */
    private double spanDistance(MotionEvent event) {
        double dx = 0, dy = 0;
        try {
            dx = event.getX(0) - event.getX(1);
            dy = event.getY(0) - event.getY(1);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
        }
        return Math.sqrt(dx * dx + dy * dy);
    }

    private enum MultiMode {
        ZOOM,//放大
        ROTATION,//旋转
    }

    public enum State {
        NORMAL,//普通状态
        PRESSED,//被选中
    }


    //************************************** 交互区域工具类***************************//

    public org.rajawali3d.math.vector.Vector3 transformVector(org.rajawali3d.math.vector.Vector3 vector) {
        Log.i("xym", "cccc:" + getParentMatrix());
        if (getParentMatrix() == null) {
            return vector;
        }
        Matrix4 mat = getParentMatrix().clone();
        mat.inverse();
        mat.rotateVector(vector);
        vector.normalize();

        return vector;
    }

    @Override
    public boolean contains(int[] viewport, float x, float y, org.rajawali3d.math.vector.Vector3 clickTest) {
        boolean result = false;
        try {
            double angle = this.getCenterPointAngle(clickTest);
            result = angle <= (this.getAngle() * Math.sqrt(2)) / 2 ? true : false;
        } catch (Exception exp) {
        }
        return result;
    }

    @Override
    public synchronized Stack<org.rajawali3d.math.vector.Vector3> object3DToScreenRect(int[] viewport, float offsetAngle) {
        return super.object3DToScreenRect(viewport, offsetAngle);
    }

    /**
     * Cap half-angle in degrees, from the pole to the rim ring built by buildMesh.
     */
    public double getAngle() {
        return Math.toDegrees(this.angleRadians);
    }

    /**
     * Azimuth of the rotation centre in the x-z plane, in degrees in (-180, 180]; (0,0,1) gives
     * 90.
     */
    public float getCenterTheta() {
        return (float) Math.toDegrees(Math.atan2(this.rotationCenter.z, this.rotationCenter.x));
    }

    /**
     * The queued task swaps the material's texture, handles the old texture only after the new one
     * is attached, recomputes UVs with the sizes the caller already set, and restarts
     * frameCounter.
     */
    private void applyTexture(final ATexture sphericalTexture) {
        //加入异步队列
        enqueueTask(new Runnable() {
            @Override
            public void run() {
                //保存旧纹理
                ATexture oldTexture = texture;

                getMaterial().j();
                try {
                    texture = sphericalTexture;
                    getMaterial().c(texture);
                } catch (ATexture.b e) {
                    Log.e(TAG, String.valueOf(e.getMessage()));
                }
                if (null != oldTexture) {
                    //删除旧纹理
                    org.rajawali3d.materials.textures.d_2.f(sceneName).q(oldTexture);
                    oldTexture.O(true);
                    org.rajawali3d.materials.textures.d_2.f(sceneName).g(oldTexture);
                }
                //修改texture后必须要更新
                updateUVs();
                //重新播放动画
                frameCounter = 0;
            }
        });
    }


    // 创建Geometry
    protected void buildGeometry() {
        // 计算点数
        int segmentsH = Math.max(1, (int) (angleRadians / PI * segments / 2));
        // Each ring has segments+1 vertices, the last repeating the first position. Example:
        // segmentsH = angle/π · segments/2, truncated, so 60° with 24 segments gives 4 rings and
        // 125 vertices. Below 2π/segments (15° for 24) segmentsH is kept at 1 rather than 0.
        int vertexCount = (segments + 1) * (segmentsH + 1);

        //顶点数组
        float vertices[] = new float[vertexCount * 3];
        //顶点法相量数组
        float normals[] = new float[vertices.length];
        //索引数组
        int indices[] = new int[segments * 2 * segmentsH * 3];

        // 创建顶点
        buildMesh(segmentsH, vertices, normals, indices);
        //创建UV 信息
        if (uvEnabled) {
            // With UVs off, uvs is left as it was and passed to setData unchanged.
            allocateUvs(segmentsH, vertexCount * 2);
        }

        //创建纯颜色缓冲区
        float colors[] = null;
        // Opaque white, four floats per vertex.
        if (colorEnabled) {
            colors = new float[vertexCount * 4];
            for (int i = 0; i < colors.length; i += 4) {
                colors[i] = 1.0f;
                colors[i + 1] = 1.0f;
                colors[i + 2] = 1.0f;
                colors[i + 3] = 1.0f;
            }
        }

        // UVs use stream draw because they are rewritten on every texture swap; the rest is
        // static.
        setData(vertices,
                GLES30.GL_STATIC_DRAW,
                normals,
                GLES30.GL_STATIC_DRAW,
                uvs,
                GLES30.GL_STREAM_DRAW,
                colors,
                GLES30.GL_STATIC_DRAW,
                indices,
                GLES30.GL_STATIC_DRAW,
                true);
    }

    /**
     * Ring j sits at polar angle phi = angleRadians·j/segmentsH, with ring 0 at the pole. Each
     * point is stored as (x, z, y), so the cap's axis is +Y, and normals are positions divided by
     * the radius, giving unit outward vectors.
     */
    private void buildMesh(int segmentsH, float[] vertices, float[] normals, int[] indices) {
        final float radius = this.radius;
        //法向量按半径归一化
        final float invRadius = 1.0f / this.radius;

        int i, j, vIndex = 0, iIndex = 0;

        float x, y, z, sr;
        //根据y轴来切片 angleRadians
        for (j = 0; j <= segmentsH; j++) {
            float phi = angleRadians * j / segmentsH;
            z = radius * (float) Math.cos(phi);//视角方向
            sr = radius * (float) Math.sin(phi);

            //垂直于y轴切片360度 2PI
            for (i = 0; i <= segments; i++) {

                // theta runs from 0 to 2π inclusive, so the last column repeats the first position
                // and the seam can carry its own UVs.
                float theta = i * 1f / segments * 2 * PI;

                x = sr * (float) Math.cos(theta);
                y = sr * (float) Math.sin(theta);

                org.rajawali3d.math.vector.Vector3 vector = new org.rajawali3d.math.vector.Vector3(x, y, z);

                normals[vIndex] = (float) vector.x * invRadius;
                vertices[vIndex++] = (float) vector.x;
                normals[vIndex] = (float) vector.z * invRadius;
                vertices[vIndex++] = (float) vector.z;
                normals[vIndex] = (float) vector.y * invRadius;
                vertices[vIndex++] = (float) vector.y;

                if (i > 0 && j > 0) {
                    // a and b are columns i and i-1 on this ring; c and d are columns i-1 and i on
                    // the previous ring.
                    int a = (segments + 1) * j + i;
                    int b = (segments + 1) * j + i - 1;
                    int c = (segments + 1) * (j - 1) + i - 1;
                    int d = (segments + 1) * (j - 1) + i;

                    // Every vertex of ring 0 lies at the pole, so the first band writes one
                    // triangle per quad; the index array is sized for two, leaving the last
                    // segments·3 entries at 0.
                    if (j == 1) {
                        indices[iIndex++] = a;
                        indices[iIndex++] = c;
                        indices[iIndex++] = b;
                    } else {
                        indices[iIndex++] = a;
                        indices[iIndex++] = c;
                        indices[iIndex++] = b;
                        indices[iIndex++] = a;
                        indices[iIndex++] = d;
                        indices[iIndex++] = c;
                    }
                }
            }
        }
    }

    //初始化UV坐标
    private void allocateUvs(int segmentH, int uvLength) {
        //与顶点数组 对应
        uvs = new float[uvLength];
        computeUvs(segmentH);
    }

    /**
     * Polar projection on a unit sphere: the distance from the image centre is
     * pitch/angleRadians·textureRadius. The direction is the longitude plus π, with columns walked
     * in reverse. For a 400x300 image with radius 250, mid-angle at direction 0 gives r 125 and UV
     * (0.8125, 0.5); the pole maps to (0.5, 0.5).
     */
    private void computeUvs(int segmentsH) {
        int uvIdx = 0;

        double radius = 1;

        double pitch = 0;
        //y轴
        for (int lat = 0; lat <= segmentsH; lat++) {
            //获取纬度弧度
            pitch = (double) lat / segmentsH * angleRadians;
            //计算截面半径
            double sliceRadius = radius * Math.sin(pitch);
            //计算截面y值
            double y = radius * Math.cos(pitch);

            //x轴
            for (int lon = segments; lon >= 0; lon--) {
                double lng = (double) lon / segments * (2 * PI);

                double x = sliceRadius * Math.cos(lng);
                double z = sliceRadius * Math.sin(lng);

                org.rajawali3d.math.vector.Vector3 curVec = new org.rajawali3d.math.vector.Vector3(x, z, y);

                //经度 取值范围[-pi,pi]
                double curLngAngle = Math.atan2(curVec.y, curVec.x);
                curLngAngle += PI;

                //相当于一个圆体中心-》 表面 距离
                double r = (pitch / angleRadians) * textureRadius;

                double tx = r * Math.cos(curLngAngle);
                double ty = r * Math.sin(curLngAngle);

                uvs[uvIdx++] = (float) (tx + this.textureWidth / 2.0) / textureWidth;
                uvs[uvIdx++] = (float) (ty + this.textureHeight / 2.0) / textureHeight;

            }
        }

    }

    /**
     * Clamps a degree value into [minAngle, maxAngle] and always sets angleChanged; with 5 and 60,
     * 3 becomes 5 and 90 becomes 60. NaN fails both tests and becomes maxAngle.
     */
    private void applyAngle(double angle) {
        Log.i("SphericalSticker", "angle:" + angle);

        if (angle >= minAngle && angle <= maxAngle) {
            angleRadians = (float) Math.toRadians(angle);
            angleChanged = true;
        } else if (angle < minAngle) {
            angleRadians = (float) Math.toRadians(minAngle);
            angleChanged = true;
        } else {
            angleRadians = (float) Math.toRadians(maxAngle);
            angleChanged = true;
        }

    }


    @Override
    public void updateVertices() {
        //角度变了，重新计算顶点数组
        int segmentsH = Math.max(1, (int) (angleRadians / PI * segments / 2));
        int indexCount = segments * 2 * segmentsH * 3;
        int vertexCont = (segments + 1) * (segmentsH + 1) * 3;
        float vertices[] = new float[vertexCont];
        float normals[] = new float[vertices.length];

        int indices[] = new int[indexCount];
        buildMesh(segmentsH, vertices, normals, indices);

        FloatBuffer verticesBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(
                ByteOrder.nativeOrder()).asFloatBuffer();
        verticesBuffer.put(vertices).position(0);
        if (!angleChanged) {
            mGeometry.b(mGeometry.z(), verticesBuffer, 0);
        } else {
            mGeometry.d(mGeometry.z(), verticesBuffer, 0, true);

            mGeometry.Y(vertices, true);

            IntBuffer indicesBuffer = ByteBuffer.allocateDirect(indices.length * 4).order(
                    ByteOrder.nativeOrder()).asIntBuffer();
            indicesBuffer.put(indices).position(0);

            mGeometry.d(mGeometry.n(), indicesBuffer, 0, true);
            mGeometry.R(indices, true);
            angleChanged = false;
        }

    }


    //提交渲染线程
    private boolean enqueueTask(Runnable task) {
        // offer on a LinkedList always adds and returns true.
        synchronized (pendingTasks) {
            return pendingTasks.offer(task);
        }
    }

    //执行渲染线程的任务
    private void drainTasks() {
        // Each task is taken under the lock but run outside it, so a task may queue more work,
        // which runs in this same drain.
        Runnable task;
        for (; ; ) {
            synchronized (pendingTasks) {
                task = pendingTasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
    }

    //定义回调接口（交互类状态事件）
    public interface OnTouchAreaListener {
        /**
         * Fired on a down while selected and when a tap selects the sticker.
         */
        void onAreaTouch(ITouchArea touchArea);

        /**
         * Fired only when a tap selects the sticker.
         */
        void onSelected(ITouchArea touchArea);

        /**
         * Gets the clamped cap angle in degrees.
         */
        void onChangeAngle(ITouchArea touchArea, double angle);

        /**
         * Gets the wrapped rotation in degrees.
         */
        void onChangeRotation(ITouchArea touchArea, double rotate);

        /**
         * Gets the new centre as a unit vector in local space, or the raw point when there is no
         * parent matrix.
         */
        void onChangeRotationCenter(ITouchArea touchArea, org.rajawali3d.math.vector.Vector3 center);
    }

}
