/*
 * Follows an image region across rendered frames with a KCF tracker and turns the region's
 * movement into a rotation of the holders. initTrack stores a view-sized area and start rectangle.
 * Each matching onUpdate renders the scene into an offscreen buffer shrunk by scale and reads its
 * pixels. It then either seeds the tracker or updates it. A successful update rotates the holders
 * by the turn from the start direction to the tracked box's centre, and reports the box at view
 * size. Failures retry while retryCount lasts, then call onFailed. All tracking state is guarded
 * by synchronizing on the tracker.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.graphics.Rect;
import android.opengl.GLES20;
import android.util.Log;

import com.melsatra.algorithm.KCFTracker;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.Stack;

import org.rajawali3d.math.vector.Vector3;

import org.rajawali3d.materials.textures.d_2;

public class TrackImageController extends PanoramaController {

    private static final String TAG = "TrackImageController";

    /**
     * When false, trackFrame strips roll from each new orientation.
     */
    boolean rollEnabled;

    k.a.q.b frameBuffer = null;

    Rect viewRect;
    Rect initialRect;
    /**
     * This is the divisor from view size to offscreen render size. With the default 6, a 1920x1080
     * view renders at 320x180.
     */
    float scale = 6f;

    KCFTracker tracker = new KCFTracker();
    /**
     * Records whether tracker.init has run for the current buffer and rectangle. deinitTracker
     * clears it so the next frame re-seeds.
     */
    boolean initialized;
    int defaultRetryTime = 1;
    /**
     * Decremented on each failed update and not restored by a success. Only releaseTrack and
     * setRetryTime refill it.
     */
    int retryCount = 1;
    /**
     * Unit direction to the centre of the initial rectangle, taken on the seeding frame. Every
     * later delta is measured from it.
     */
    Vector3 startDirection;

    Insta360PanoRenderer renderer;
    k.a.r.a scene;
    OnTrackImageCallback callback;

    public interface OnTrackImageCallback {

        void onTrackResult(Rect rect);

        void onFailed();
    }


    public TrackImageController(Insta360PanoRenderer renderer, OnTrackImageCallback callback) {
        this.renderer = renderer;
        this.callback = callback;
        scene = renderer.getRenderModelScene();
        // Reacts only to onUpdate calls whose flags include the bit worth 2.
        flags = 2;
    }

    @Override
    public void destroy() {
        // Releases the buffer with the same sequence trackFrame uses when resizing. It runs before
        // renderer is nulled because it needs renderer.getId().
        if (frameBuffer != null) {
            d_2.f(renderer.getId()).q(frameBuffer.j());
            frameBuffer.j().O(true);
            d_2.f(renderer.getId()).n(frameBuffer.j());
            frameBuffer.f();
            frameBuffer = null;
        }
        deinitTracker();
        this.renderer = null;
        this.callback = null;
        super.destroy();
    }

    private void deinitTracker() {
        if (initialized) {
            tracker.deinit();
        }
        initialized = false;
    }

    public org.rajawali3d.math.Quaternion getHolderQuaternion() {
        return getHolder(0) != null ? getHolder(0).getOrientation() : null;
    }

    public int getTargetHeight() {
        // Rounds to the nearest pixel. For example, height 1080 with scale 6 gives 180, and height
        // 1000 gives (int)(166.67 + 0.5) = 167. viewRect must already be set by initTrack.
        return (int) ((viewRect.height() / scale) + 0.5f);
    }

    public int getTargetWidth() {
        return (int) ((viewRect.width() / scale) + 0.5f);
    }


    /**
     * Only stores the rectangles and drops the tracker. Seeding waits for the next trackFrame,
     * which then sees initialized as false.
     */
    public void initTrack(Rect viewRect, Rect initialRect) {
        synchronized (this.tracker) {
            this.viewRect = viewRect;
            this.initialRect = initialRect;
            deinitTracker();
        }
    }


    /**
     * The viewport is the reduced render size, so x and y are in render pixels. Only a two-point
     * result is used, and its second point, normalized, is returned; any other result gives null.
     */
    private Vector3 screenPointToVector(int x, int y) {
        int[] viewport = new int[]{0, 0, getTargetWidth(), getTargetHeight()};
        Stack<Vector3> screenPointTo3D = renderer.getRenderModel().screenPointTo3D(x, y, viewport);
        if (screenPointTo3D != null && screenPointTo3D.size() == 2) {
            Vector3 end = screenPointTo3D.get(1).clone();
            end.normalize();
            return end;
        }
        return null;
    }

    @Override
    public void onUpdate(int flags, Object... param) {
        if (enabled && getHolders() != null && matchesFlags(flags)) {
            trackFrame();
        }
    }

    /**
     * Clearing the rectangles makes trackFrame do nothing until initTrack runs again. The retry
     * budget is refilled.
     */
    public void releaseTrack() {
        synchronized (this.tracker) {
            this.viewRect = null;
            this.initialRect = null;
            this.retryCount = defaultRetryTime;
            deinitTracker();
        }
    }

    /**
     * Scales each edge in place with rounding. The guard tests the scale field, not multiplier, so
     * with scale 1 nothing changes. Example: with scale 6, left 600 times 1/6 becomes (int)(100 +
     * 0.5) = 100.
     */
    public void scaleRect(Rect rect, float multiplier) {
        if (scale != 1f) {
            rect.left = (int) (rect.left * multiplier + 0.5f);
            rect.top = (int) (rect.top * multiplier + 0.5f);
            rect.right = (int) (rect.right * multiplier + 0.5f);
            rect.bottom = (int) (rect.bottom * multiplier + 0.5f);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
    }

    /**
     * Sets both the budget restored by releaseTrack and the count left for the current track.
     */
    public void setRetryTime(int retry) {
        defaultRetryTime = retry;
        retryCount = retry;
    }

    public void setRollEnabled(boolean rollEnabled) {
        this.rollEnabled = rollEnabled;
    }


    public void setScale(float scale) {
        this.scale = scale;
    }


    public Vector3 transformVector(Vector3 point) {
        // Applies the inverse of the sphere's parent matrix to point in place and returns the same
        // object, normalized.
        org.rajawali3d.math.Matrix4 matrix = renderer.getRenderModel().getChildByName("sphere").getParentMatrix().clone();
        matrix.inverse();
        matrix.rotateVector(point);
        point.normalize();
        return point;
    }

    private void setHolderOrientations(org.rajawali3d.math.Quaternion orientation) {
        if (getHolders() != null) {
            for (k.a.a holder : getHolders()) {
                if (holder != null) {
                    holder.setOrientation(orientation);
                }
            }
        }
    }

    private void trackFrame() {
        synchronized (this.tracker) {
            if (viewRect != null && initialRect != null) {
                try {
                    // A buffer is created on first use or when a changed view or scale alters the
                    // target size. The old buffer is released, and the tracker is dropped because
                    // it was seeded on images of the old size.
                    if (frameBuffer == null || frameBuffer.k() != getTargetWidth() || frameBuffer.h() != getTargetHeight()) {
                        if (frameBuffer != null) {
                            d_2.f(renderer.getId()).q(frameBuffer.j());
                            frameBuffer.j().O(true);
                            d_2.f(renderer.getId()).n(frameBuffer.j());
                            frameBuffer.f();
                        }
                        deinitTracker();
                        frameBuffer = new k.a.q.b(renderer.getId(),"fc_rt_" + System.currentTimeMillis(),
                                getTargetWidth(), getTargetHeight());
                        frameBuffer.e();
                    }

                    // The viewport and render screen are switched to the reduced size for this
                    // render. The finally block restores the renderer's defaults.
                    GLES20.glViewport(0, 0, getTargetWidth(), getTargetHeight());

                    renderer.getRenderScreen().onSizeChanged(getTargetWidth(), getTargetHeight());

                    scene.render(0L, 0.0, frameBuffer, null);
                    // The offscreen buffer is bound as the current framebuffer before image.data
                    // is filled from it.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, frameBuffer.g());

                    KCFTracker.TrackerImage image = new KCFTracker.TrackerImage();
                    image.width = getTargetWidth();
                    image.height = getTargetHeight();
                    image.data = k.a.t.b.c(0, 0, image.width, image.height);

                    if (!initialized) {
                        // Copies initialRect so that shrinking to render size leaves the stored
                        // view-sized rectangle untouched.
                        Rect r = new Rect(this.initialRect.left, this.initialRect.top, this.initialRect.right, this.initialRect.bottom);
                        scaleRect(r, 1f / scale);
                        Log.i(TAG, "init: " + r.toString());
                        tracker.init(image, r);
                        initialized = true;

                        startDirection = screenPointToVector(r.centerX(), r.centerY());
                    } else {
                        Rect track = new Rect();

                        boolean success = tracker.update(image, track);

                        if (success) {
                            Vector3 end = screenPointToVector(track.centerX(), track.centerY());
                            // Rotation that carries the start direction onto the tracked centre's
                            // direction.
                            org.rajawali3d.math.Quaternion delta = org.rajawali3d.math.Quaternion.createFromRotationBetween(startDirection, end);

                            // The clone keeps multiply from altering the object returned by
                            // getOrientation.
                            org.rajawali3d.math.Quaternion quaternion = getHolderQuaternion().clone();
                            quaternion.multiply(delta);

                            if (!rollEnabled) {
                                // Rebuilds the orientation from its Y and X rotations, converted
                                // to degrees, with roll passed as 0.
                                quaternion.fromEuler(Math.toDegrees(quaternion.getRotationY()),
                                        Math.toDegrees(quaternion.getRotationX()), 0);
                            }

                            setHolderOrientations(quaternion);

                            Log.i(TAG, "success:" + retryCount + " result: " + track.toString());

                            // Converts the box from render pixels back to view pixels. For
                            // example, with scale 6 a left of 50 becomes 300.
                            scaleRect(track, scale);

                            if (callback != null) {
                                callback.onTrackResult(track);
                            }
                        } else {
                            // The decrement is post-decrement. With retryCount 1, the first
                            // failure retries and leaves 0; the next failure reaches the else
                            // branch and leaves -1. The retry re-enters trackFrame while holding
                            // the lock, which Java's reentrant monitors permit.
                            if (retryCount-- > 0) {
                                Log.i(TAG, "retry time:" + retryCount);
                                trackFrame();
                            } else {
                                Log.i(TAG, "failed:" + retryCount);

                                if (callback != null) {
                                    callback.onFailed();
                                }
                            }
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable from rendering, the pixel read or the tracker is logged and
                    // reported through onFailed.
                    Log.e(TAG, "track error", e);
                    if (callback != null) {
                        callback.onFailed();
                    }
                } finally {
                    // Runs on every path, including each nested retry, so later drawing goes to
                    // the default framebuffer at the renderer's default viewport and screen size.
                    GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
                    GLES20.glViewport(0, 0, renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight());

                    renderer.getRenderScreen().onSizeChanged(renderer.getDefaultViewportWidth(), renderer.getDefaultViewportHeight());
                }
            }
        }
    }
}
