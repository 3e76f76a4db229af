/*
 * Routes touch events from a panorama view either to registered touch areas or to an Android
 * GestureDetector, and turns the resulting gestures into view changes. One-finger drags change the
 * holders' orientation, pinches change the camera values, two-finger twists rotate about Z in
 * trace mode, and flings run a decaying rotation animation. onUpdate feeds dispatchMotionEvent,
 * which splits extra-pointer events from primary ones; handleSingleTouch hit-tests areas with a
 * ray from the renderer before the detector callbacks run. The shared gestureState field carries
 * the gesture kind between these handlers, and setRenderer must be called before events arrive
 * because the touch and zoom paths dereference renderer without a check.
 */
package com.melsatra.insta360.sdk.render.controller;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.melsatra.extradata.Euler;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.ITouchArea;
import com.melsatra.insta360.sdk.render.renderer.strategy.IRenderEffectStrategy;
import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.CopyOnWriteArrayList;

public class GestureController extends PanoramaController implements GestureDetector.OnGestureListener {

    /**
     * Scales the per-pixel angle in getRadiansPerPixel, so it affects drag, fling and trace
     * rotation speed; being public static, a change applies to every instance.
     */
    public static double TOUCH_SCALE_FACTOR = 0.5;
    /**
     * overshootCount rises by one on each computeZoomOvershoot call, shrinking the movement
     * allowed past a limit, and is reset to 1 on pointer up; previousSlope is the finger-line
     * slope from the last two-finger step.
     */
    private double overshootCount = 1.0, previousSlope;
    /**
     * When false, settleCameraBounds leaves out-of-range camera values where the pinch left them
     * instead of animating them back.
     */
    private boolean needRebound = true;

    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener;
    private OnTraceChangeListener traceListener;
    /**
     * Codes stored in gestureState, with 0 meaning idle; onScroll acts only on DOWN, MULTI_TOUCH,
     * ZOOM and ROTATE, so after TAP or LONG_PRESS a scroll changes nothing.
     */
    private static final int DOWN = 0x01;
    private static final int ZOOM = 0x02;
    private static final int TAP = 0x03;
    private static final int LONG_PRESS = 0x04;
    private static final int ROTATE = 0x05;
    private static final int MULTI_TOUCH = 0x06;

    private int gestureState = 0; // 手势动作

    /**
     * While true, a two-finger scroll in MULTI_TOUCH picks neither zoom nor rotation, so the state
     * stays MULTI_TOUCH and the view is left unchanged.
     */
    private boolean editing = false;


    private ZoomAnimator zoomAnimator;
    /**
     * Finger distance at the previous pinch step; each step divides the new distance by it. It
     * starts at 1 so the ratio stays finite before the first pointer-down sets a real value.
     */
    private double previousSpacing = 1d;

    /**
     * onChange follows each orientation or camera change, onActionUp a primary-pointer up that no
     * area owned, onZoomEnd each pinch step and a finished rebound, onFlingEnd the last fling
     * frame.
     */
    public interface OnGestureChangeListener {
        void onChange();
        void onActionUp();
        void onZoomEnd();
        void onFlingEnd();
    }

    public k.a.i.a mCamera;
    /**
     * When cleared, the matching drag distance or fling velocity is zeroed; these flags are read
     * only outside trace mode.
     */
    private boolean horizontalEnabled = true;
    private boolean verticalEnabled = true;

    // for trace sticker
    private boolean traceMode = false;
    /**
     * rotate applies a rotation only about axes whose flag is set; traceZEnabled is also required
     * for onScroll to pick two-finger rotation while zoom is enabled.
     */
    private boolean traceXEnabled = true;
    private boolean traceYEnabled = true;
    private boolean traceZEnabled = true;

    /**
     * When false, every two-finger scroll becomes rotation; setTraceMode overwrites it with the
     * opposite of the trace flag.
     */
    private boolean zoomEnabled = true;

    private Insta360PanoRenderer renderer = null;

    /**
     * Area that claimed the last ACTION_DOWN; it receives the following moves and the up, and is
     * cleared when it returns 1 or 2 on up or consumes a pointer-up.
     */
    protected ITouchArea currentArea;
    /**
     * Hit testing walks this list from the last index to the first, so later entries win over
     * earlier ones that cover the same point.
     */
    protected List<ITouchArea> touchAreas = Collections.synchronizedList(new CopyOnWriteArrayList<ITouchArea>());
    protected TouchAreaSorter areaSorter = new TouchAreaSorter();

    OnGestureChangeListener gestureChangeListener;

    /**
     * The detector reports to this object, so its callbacks below run for every event fed to it;
     * flags is set to the inherited field checked by matchesFlags in onUpdate.
     */
    public GestureController(Context context, k.a.i.a camera) {
        mCamera = camera;
        gestureDetector = new GestureDetector(context, this);
        flags = 0x01;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // The condition reduces to this.enabled && !enabled, so only a switch from enabled to
        // disabled calls reset and stops a running fling.
        if ((!enabled || this.enabled) && this.enabled && !enabled) reset();
        super.setEnabled(enabled);
    }

    @Override
    public void destroy() {
        super.destroy();
        mCamera = null;
        gestureListener = null;
        flingAnimator = null;
        gestureDetector = null;
        zoomAnimator = null;
        renderer = null;
    }

    @Override
    public void onUpdate(int flags, Object[] args) {
        // args[0] must be a MotionEvent; when disabled or without holders but the flags match,
        // events skip area hit testing and pinch handling and go straight to the detector, whose
        // callbacks then only forward to gestureListener.
        if (enabled && getHolders() != null && matchesFlags(flags)) {
            MotionEvent event = (MotionEvent) args[0];
            dispatchMotionEvent(event);

        } else if (matchesFlags(flags)) {
                gestureDetector.onTouchEvent((MotionEvent) args[0]);
        }
    }

    private void dispatchMotionEvent(MotionEvent event) {
        // ACTION_MASK strips the pointer index so a second finger going down or up matches for any
        // pointer; DOWN, MOVE, UP and CANCEL fall to handleSingleTouch.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_POINTER_DOWN:
                handlePointerDown(event);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                handlePointerUp(event);
                break;
            default:
                handleSingleTouch(event);
                break;
        }
    }

    /**
     * If the owning area consumes the pointer-up it is released; otherwise the overshoot damping
     * restarts and out-of-range camera values rebound. Resetting gestureState to 0 makes later
     * scrolls of the remaining finger do nothing until a new onDown.
     */
    private void handlePointerUp(MotionEvent event) {
        if (currentArea != null && currentArea.onAreaMultiTouched(event)) {
            currentArea = null;
        } else {
            overshootCount = 1;
            settleCameraBounds();
        }
        gestureState = 0;
    }

    /**
     * Absolute tolerance, applied to angles in degrees by getQuaternionFromEuler.
     */
    private static boolean isNearlyEqual(double a, double b) {
        return Math.abs(a - b) < 1e-6;
    }

    /**
     * Clamps the values read from mCamera.j() and getZ() independently into the strategy's range
     * for the current screen type and animates to them. For example, with a maximum fov of 120 and
     * j() at 130, dstFov becomes 120 while an in-range distance stays put.
     */
    private void settleCameraBounds() {
        IRenderEffectStrategy strategy = renderer.getRenderEffectStrategy();
        int currentScreenType = renderer.getRenderScreen()
                .getScreenType();

        if (mCamera != null) {
            double minPerspective = strategy.getMinFov(currentScreenType);
            double maxPerspective = strategy.getMaxFov(currentScreenType);
            double minDistance = strategy.getMinCameraDistance(currentScreenType);
            double maxDistance = strategy.getMaxCameraDistance(currentScreenType);

            double srcFov = mCamera.j();
            double dstFov = srcFov;

            if (srcFov > maxPerspective) {
                dstFov = maxPerspective;

            } else if (srcFov < minPerspective) {
                dstFov = minPerspective;
            }

            double srcDistance = mCamera.getZ();
            double dstDistance = srcDistance;

            if (srcDistance > maxDistance) {
                dstDistance = maxDistance;

            } else if (srcDistance < minDistance) {
                dstDistance = minDistance;
            }
            Log.i("xym", "dstFov:" + dstFov + " dstDistance:" + dstDistance);

            // Exact comparison works because each destination is a copy of its source unless a
            // bound replaced it.
            if (dstFov != srcFov || dstDistance != srcDistance) {

                // The running rebound is cancelled before a new one starts so two animators never
                // write the camera at once.
                if (needRebound){
                    if (zoomAnimator != null) {
                        zoomAnimator.cancel();
                        zoomAnimator = null;
                    }
                    zoomAnimator = new ZoomAnimator(dstFov, dstDistance);
                    zoomAnimator.start();
                }
            }
        }
    }

    /**
     * The first holder's orientation stands for all holders; null when there is no holder at index
     * 0.
     */
    public org.rajawali3d.math.Quaternion getHolderQuaternion(){
        if (getHolder(0) != null){
            return getHolder(0).getOrientation();
        }
        return null;
    }

    /**
     * Values are ordered w, x, y, z; the identity quaternion is returned when there is no holder.
     */
    public synchronized double[] getOrientationValues() {
        org.rajawali3d.math.Quaternion value = getHolderQuaternion();

        if (value == null) {
            return new double[]{1, 0, 0, 0};
        }

        return new double[]{value.w, value.x, value.y, value.z};
    }

    /**
     * Feeds the three angles from getTraceMatrixValues to fromEuler in the order returned and
     * converts the result to a rotation matrix.
     */
    public org.rajawali3d.math.Matrix4 getTraceMatrix() {
        double[] values = getTraceMatrixValues();
        org.rajawali3d.math.Quaternion quaternion = new org.rajawali3d.math.Quaternion();
        quaternion.fromEuler(values[0], values[1], values[2]);
        return quaternion.toRotationMatrix();
    }

    /**
     * Works on a clone of the holder quaternion. Returns the negated degrees of indices 2, 1, 0 in
     * that order: conversion output {0.1, 0.2, 0.3} rad yields about {-17.19, -11.46, -5.73}.
     */
    public synchronized double[] getTraceMatrixValues() {
        org.rajawali3d.math.Quaternion holderQuaternion = getHolderQuaternion();

        if (holderQuaternion == null) {
            return new double[]{0, 0, 0};
        }

        double[] quaternion2euler = QuaternionUtils.quaternion2euler(holderQuaternion.clone());

        double aaa = Math.toDegrees(quaternion2euler[2]);
        double bbb = Math.toDegrees(quaternion2euler[0]);
        double ccc = Math.toDegrees(quaternion2euler[1]);

        Log.i("eulers", "getRoll:" + ccc);
        Log.i("eulers", "getPitch:" + bbb);
        Log.i("eulers", "getYaw:" + aaa);

        return new double[]{-aaa, -ccc, -bbb};
    }


    public boolean getTraceMode() {
        return traceMode;
    }

    /**
     * The viewport is taken as origin 0,0 with the renderer's default size; area hit testing runs
     * only when screenPointTo3D returns exactly two vectors, and the second is used as the ray.
     */
    private void handleSingleTouch(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        int[] viewportSize = new int[4];

        Insta360PanoRenderer insta360PanoRenderer = renderer;
        viewportSize[0] = 0;
        viewportSize[1] = 0;
        viewportSize[2] = insta360PanoRenderer.getDefaultViewportWidth();
        viewportSize[3] = insta360PanoRenderer.getDefaultViewportHeight();
        Stack<org.rajawali3d.math.vector.Vector3> rayStack = renderer.getRenderModel().screenPointTo3D(x, y, viewportSize);

        // On ACTION_DOWN the first area, from the end of the list, that contains the point and
        // returns 1 or 2 becomes the owner; any other return value keeps the scan going.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            List<ITouchArea> touchAreas = this.touchAreas;

            if (rayStack != null && rayStack.size() == 2 && touchAreas != null) {
                for (int i = touchAreas.size() - 1; i >= 0; i--) {
                    ITouchArea area = touchAreas.get(i);

                    org.rajawali3d.math.vector.Vector3 ray = rayStack.size() == 2 ? rayStack.get(1) : null;
                    if (area.contains(viewportSize, x, y, ray)) {
                        // 1: the area handles the event, 2: the event also goes to the gesture detector
                        int eventId = area.onAreaTouched(event, renderer.getRenderModel(), viewportSize);

                        if (eventId == 1) {
                            currentArea = area;
                            return;
                        }

                        if (eventId == 2) {
                            currentArea = area;
                            gestureDetector.onTouchEvent(event);
                            return;
                        }
                    }
                }
            }

            // Reached only when no area claimed the down: every area is unselected and the
            // detector gets the event so onDown can start a drag.
            for(int i = touchAreas.size() - 1; i >= 0; --i) {
                ITouchArea area = touchAreas.get(i);
                Log.i("aaaaaaa", "setUnselected");
                area.setUnselected();
            }
            gestureDetector.onTouchEvent(event);

        } else if(event.getAction() == MotionEvent.ACTION_MOVE) {

            // While an area owns the gesture, two pointers go to its multi-touch handler and one
            // pointer to onAreaTouched; if it does not consume the move, the detector still sees
            // it so the view can rotate or zoom.
            if (currentArea != null) {

                if (event.getPointerCount() == 2) {
                    if (currentArea.onAreaMultiTouched(event)) {
                        return;
                    }

                } else if (currentArea.onAreaTouched(event, renderer.getRenderModel(), viewportSize) == 1) {
                    return;
                }
            }

            gestureDetector.onTouchEvent(event);

        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {

            // Result 1 ends the area's interaction silently, 2 also passes the up to the detector,
            // and any other result keeps currentArea set. onActionUp fires only for gestures no
            // area owned.
            if(currentArea != null) {

                int i = currentArea.onAreaTouched(event, renderer.getRenderModel(), viewportSize);
                if (i == 1) {
                    currentArea = null;
                } else if (i == 2) {
                    currentArea = null;
                    gestureDetector.onTouchEvent(event);
                }
            } else {
                gestureDetector.onTouchEvent(event);
                if (gestureChangeListener != null)
                    gestureChangeListener.onActionUp();
            }
        }
    }


    /**
     * Exactly two pointers switch to MULTI_TOUCH; the baseline distance and slope are recorded
     * unless the owning area consumes the event, so onScroll measures change from this moment. A
     * third finger is only logged.
     */
    private void handlePointerDown(MotionEvent event) {
            if (event.getPointerCount() == 2) {
                gestureState = MULTI_TOUCH;
                if (currentArea == null || !currentArea.onAreaMultiTouched(event)) {
                    previousSpacing = spacing(event);
                    previousSlope = caculateSlope(event);
                }
            } else
                Log.e("xym", "multitouch unhandle!!");
    }

    /**
     * Slope dy/dx of the line from pointer 0 to pointer 1, e.g. (0,0) and (100,100) give 1.0;
     * equal x coordinates give an infinite slope by float division.
     */
    public static float caculateSlope(MotionEvent event) {
        // 两指的坐标
        float mPoint2fx = event.getX(0);
        float mPoint2fy = event.getY(0);

        float mPointfx = event.getX(1);
        float mPointfy = event.getY(1);

        float slope = (mPointfy - mPoint2fy) / (mPointfx - mPoint2fx);

        return slope;
    }

    /**
     * The rotation angle is the change in the finger line's direction: slope 0 to slope 1 gives 45
     * degrees. When the line passes vertical, atan jumps from near +90 to near -90, so changes
     * over 120 degrees are dropped, while the baseline still moves on.
     */
    private void applyTraceRotation(MotionEvent event2) {
        double newSlope = caculateSlope(event2);
        double angle = Math.toDegrees(Math.atan(newSlope)) - Math.toDegrees(Math.atan(previousSlope));

        if (Math.abs(angle) <= 120 && holders != null) {
            org.rajawali3d.math.vector.Vector3.Axis axis = org.rajawali3d.math.vector.Vector3.Axis.Z;
            rotate(axis, angle);
            if (traceListener != null) {
                traceListener.onChange(axis, angle);
            }
        }

        previousSlope = newSlope;
    }

    /**
     * Distance between pointers 0 and 1, e.g. (0,0) and (30,40) give 50. If a pointer index is
     * invalid the exception is logged and the partial value is used, 0 when the first lookup
     * fails.
     */
    public static double spacing(MotionEvent event) {
        double x = 0, y = 0;
        try {
            x = event.getX(0) - event.getX(1);
            y = event.getY(0) - event.getY(1);

        } catch (IllegalArgumentException ex) {
            Log.e("GestureController", ex.getMessage());
        }
        return Math.sqrt(x * x + y * y);
    }

    public boolean isHorizontalEnabled() {
        return horizontalEnabled;
    }

    public boolean isVerticalEnabled() {
        return verticalEnabled;
    }


    /**
     * A new touch stops any fling, and DOWN lets a following scroll rotate the view; the return
     * value comes only from gestureListener.
     */
    @Override
    public boolean onDown(MotionEvent event) {
        if (enabled) {
            Insta360Log.i("GestureController", "onDown");
            gestureState = DOWN;
            if (flingAnimator != null) {
                flingAnimator.cancel();
                flingAnimator = null;
            }
        }
        return gestureListener != null && gestureListener.onDown(event);
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
        if (enabled) {
            Insta360Log.i("GestureController", "onFling");

            // Only a one-finger drag outside trace mode starts a fling; velocities in pixels per
            // second become pixels per millisecond, so 2000 becomes 2.0.
            if (gestureState == DOWN && !traceMode) {
                if (flingAnimator != null) {
                    flingAnimator.cancel();
                    flingAnimator = null;
                }

                if (!horizontalEnabled)
                    velocityX = 0;
                if (!verticalEnabled)
                    velocityY = 0;
                Insta360Log.i("GestureController", "velocityX:" + velocityX + " velocityY:" + velocityY);
                flingAnimator = new FlingAnimator(velocityX / 1000f, velocityY / 1000f);
                flingAnimator.start();
            }
            // Clearing the state means a scroll arriving after the fling in the same gesture
            // changes nothing.
            gestureState = 0x00;
        }

        return gestureListener != null && gestureListener.onFling(event1, event2, velocityX, velocityY);
    }

    @Override
    public void onLongPress(MotionEvent event) {
        if (enabled) {
            Insta360Log.i("GestureController", "onLongPress");
            // LONG_PRESS is not handled in onScroll, so dragging after a long press leaves the
            // view unchanged.
            gestureState = LONG_PRESS;
        }
        if (gestureListener != null)
            gestureListener.onLongPress(event);
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
        if (enabled && renderer != null) {
            Insta360Log.i("GestureController", "onScroll");

            // The choice between zoom and rotation is made once per two-finger gesture, on its
            // first scroll, and kept until pointer up.
            if (gestureState == MULTI_TOUCH && !editing){
                double newSpacing = spacing(event2);
                double spacingScale = newSpacing / previousSpacing;

                double newSlope = caculateSlope(event2);
                double aaa = Math.toDegrees(Math.atan(newSlope));
                double bbb = Math.toDegrees(Math.atan(previousSlope));
                double slopeScale =  aaa / bbb;

                // Compares relative change of distance with relative change of finger angle.
                // Distance 100 to 110 gives 0.1 and angle 30 to 45 degrees gives 0.5, so trace
                // mode with Z enabled rotates; otherwise it zooms. With zoom disabled it always
                // rotates.
                if (!zoomEnabled || (traceMode && traceZEnabled && Math.abs(spacingScale - 1) <= Math.abs(slopeScale- 1))) {
                    gestureState = ROTATE;
                    applyTraceRotation(event2);

                } else {
                    gestureState = ZOOM;
                    applyPinchZoom(event2);
                }


            } else if (gestureState == ZOOM) {
                applyPinchZoom(event2);

            } else if (gestureState == ROTATE) {
                applyTraceRotation(event2);

            } else  if (gestureState == DOWN){
                if (getHolderQuaternion() == null) {
                    return false;
                }
                // Trace mode turns about the dominant drag axis only, three times faster than a
                // normal drag: 10 px horizontally at factor 0.5 is 10 × 0.0703125 × 3, about -2.11
                // degrees about Y.
                if (traceMode) {
                    double radiansX = distanceX * getRadiansPerPixel() * 3;
                    double radiansY = distanceY * getRadiansPerPixel() * 3;
                    if((Math.abs(radiansX) > Math.abs(radiansY))){
                        rotate(org.rajawali3d.math.vector.Vector3.Axis.Y, -Math.toDegrees(radiansX));
                        if (traceListener != null) {
                            traceListener.onChange(org.rajawali3d.math.vector.Vector3.Axis.Y, -Math.toDegrees(radiansX));
                        }
                    }else{
                        rotate(org.rajawali3d.math.vector.Vector3.Axis.X, -Math.toDegrees(radiansY));
                        if (traceListener != null) {
                            traceListener.onChange(org.rajawali3d.math.vector.Vector3.Axis.X, -Math.toDegrees(radiansY));
                        }
                    }
                } else {
                    // Normal drags rebuild the orientation from Euler components: the third and
                    // first are shifted and clamped, the second is kept. Detector distances are
                    // previous minus current position, so negating them gives finger direction.
                    double[] current_euler = QuaternionUtils.quaternion2euler(getHolderQuaternion());

                    double x_rotate = current_euler[2];
                    double z_rotate = current_euler[1];
                    double y_rotate = current_euler[0];

                    distanceX = -distanceX;
                    distanceY = -distanceY;
                    if (!horizontalEnabled)
                        distanceX = 0;

                    if (!verticalEnabled)
                        distanceY = 0;

                    Log.i("ttttttttt", "11X:" + Math.toDegrees(x_rotate) + " " + "y:" + Math.toDegrees(y_rotate) + " " + "z:" + Math.toDegrees(z_rotate));
                    // Null when there is no holder or renderer, in which case the orientation is
                    // left unchanged.
                    double[] angles = computeClampedAngles(distanceX, distanceY, x_rotate, y_rotate);
                    if (angles != null) {
                        org.rajawali3d.math.Quaternion quaternion = QuaternionUtils.angleQuaternion(
                                angles[0],
                                angles[1],
                                z_rotate);

                        Log.i("ttttttttt", "22 X:" + Math.toDegrees(angles[0]) + " " + "y:" + Math.toDegrees(angles[1]) + " " + "z:" + Math.toDegrees(z_rotate));

                        applyOrientation(quaternion);
                    }
                }
            }
        }

        // The listener receives the distances after any negation or zeroing done above in the
        // one-finger, non-trace path.
        return gestureListener != null && gestureListener.onScroll(event1, event2, distanceX, distanceY);
    }

    @Override
    public void onShowPress(MotionEvent event) {
        if (enabled) {
            Insta360Log.i("GestureController", "onShowPress");
        }
        if (gestureListener != null)
            gestureListener.onShowPress(event);
    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        if (enabled) {
            Insta360Log.i("GestureController", "onSingleTapUp");
            gestureState = TAP;
        }
        return gestureListener != null && gestureListener.onSingleTapUp(event);
    }

    /**
     * Only the fling is stopped; a running zoom rebound keeps going.
     */
    @Override
    public void reset() {
        if (flingAnimator != null) {
            flingAnimator.cancel();
            flingAnimator = null;
        }
    }


    /**
     * Does nothing outside trace mode; each holder is rotated about the axis if that axis is
     * enabled, and onChange fires even when the axis flag blocks the rotation.
     */
    public void rotate(org.rajawali3d.math.vector.Vector3.Axis axis, double angle) {
        k.a.a[] holders = this.holders;
        if (holders != null && traceMode) {

            if (axis == org.rajawali3d.math.vector.Vector3.Axis.X && traceXEnabled) {
                int length = holders.length;
                for (int i = 0; i < length; i++) {
                    k.a.a holder = holders[i];
                    holder.rotate(axis, angle);
                }
            } else if (axis == org.rajawali3d.math.vector.Vector3.Axis.Y && traceYEnabled) {
                int length = holders.length;
                for (int i = 0; i < length; i++) {
                    k.a.a holder = holders[i];
                    holder.rotate(axis, angle);
                }
            } else if (axis == org.rajawali3d.math.vector.Vector3.Axis.Z && traceZEnabled){
                int length = holders.length;
                for (int i = 0; i < length; i++) {
                    k.a.a holder = holders[i];
                    holder.rotate(axis, angle);
                }
            }

            if (gestureChangeListener != null)
                gestureChangeListener.onChange();
        }
    }

    /**
     * 0.140625 degrees per pixel times TOUCH_SCALE_FACTOR; at 0.5 this is 0.0703125 degrees, about
     * 0.001227 radians.
     */
    private double getRadiansPerPixel() {
        double degree;
        degree = 0.140625d;
        return Math.toRadians(degree) *  TOUCH_SCALE_FACTOR;
    }


    /**
     * Every non-null holder gets the same quaternion, and onChange fires once per holder updated.
     */
    private void applyOrientation(org.rajawali3d.math.Quaternion quaternion) {
        k.a.a[] holders = getHolders();
        if (holders != null){
            for (k.a.a holder : holders) {
                if (holder != null) {
                    Log.i("eeee", "temp:" + quaternion);
                    holder.setOrientation(quaternion);

                    if (gestureChangeListener != null)
                        gestureChangeListener.onChange();
                }
            }
        }
    }

    /**
     * Vertical movement changes the first angle and horizontal movement the second; each is
     * checked in degrees against the strategy's X and Y bounds and stored back in radians. From 0,
     * a 100 px vertical drag gives about 7.03 degrees, cut to 5 if the maximum is 5.
     */
    private double[] computeClampedAngles(float distanceX, float distanceY,double x,double y) {
        org.rajawali3d.math.Quaternion quaternion = getHolderQuaternion();
        if (quaternion != null) {
            final Insta360PanoRenderer renderer = this.renderer;
            if (renderer == null) {
                return null;
            }

            IRenderEffectStrategy strategy = renderer.getRenderEffectStrategy();

            double[] tempArr = new double[2];
            tempArr[1] = y + distanceX * getRadiansPerPixel();
            tempArr[0] = x + distanceY * getRadiansPerPixel();

            double dstY = Math.toDegrees(tempArr[0]);
            double dstZ = Math.toDegrees(tempArr[1]);

            if (dstY < strategy.getMinDegreeX()) {
                tempArr[0] = Math.toRadians((strategy.getMinDegreeX()));
            } else if (dstY > strategy.getMaxDegreeX()) {
                tempArr[0] = Math.toRadians((strategy.getMaxDegreeX()));
            }

            if (dstZ < strategy.getMinDegreeY()) {
                tempArr[1] = Math.toRadians((strategy.getMinDegreeY()));
            } else if (dstZ > strategy.getMaxDegreeY()) {
                tempArr[1] = Math.toRadians((strategy.getMaxDegreeY()));
            }

            return tempArr;
        }
        return null;
    }

    /**
     * At most one fling runs; it is replaced by a new fling and cancelled by onDown and reset.
     */
    private FlingAnimator flingAnimator;

    /**
     * Animates from the orientation captured at construction; each frame recomputes the full
     * offset from that start rather than adding to the last frame. If no holder exists then, no
     * listener is attached and frames change nothing.
     */
    class FlingAnimator implements ValueAnimator.AnimatorUpdateListener {

        private ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        private float velocityX;
        private float velocityY;
        private boolean running = true;
        private double x, y,z;

        FlingAnimator(float velocityX, float velocityY) {
            this.velocityX = velocityX;
            this.velocityY = velocityY;
            // Only the faster axis moves and the other velocity is zeroed. Duration is (minimum +
            // |velocity × 300|) × 0.5: velocity 2.0 gives (325 + 600) × 0.5, so 462 ms.
            if (Math.abs(velocityX) > Math.abs(velocityY)) {
                long duration = (long) ((MIN_DURATION_X + Math.abs((int) (this.velocityX * SPEED_DURATION_FACTOR))) * 0.5f);
                animator.setDuration(duration > 0 ? duration : 0);
                this.velocityY = 0;
            } else {
                long duration = (long) ((MIN_DURATION_Y + Math.abs((int) (this.velocityY * SPEED_DURATION_FACTOR))) * 0.5f);
                animator.setDuration(duration > 0 ? duration : 0);
                this.velocityX = 0;
            }

            animator.setInterpolator(new TimeInterpolator() {
                @Override
                public float getInterpolation(float input) {
                    // Cubic ease-out, 1 - (1 - t)^3: fast at first, reaching 1 at the end with
                    // zero slope.
                    return (input - 1.0f) * (input - 1.0f) * (input- 1.0f) + 1.0f;
                }
            });

            org.rajawali3d.math.Quaternion holderQuaternion = getHolderQuaternion();
            if (holderQuaternion != null) {

                double[] quaternion2euler = QuaternionUtils.quaternion2euler(holderQuaternion);

                x = quaternion2euler[2];
                z = quaternion2euler[1];
                y = quaternion2euler[0];

                animator.addUpdateListener(this);
            }

        }

        void start() {
            animator.start();
        }

        /**
         * The running flag stops further frames from any thread, but the animator itself is
         * cancelled only on the main looper, as ValueAnimator expects.
         */
        void cancel() {
            running = false;
            if (animator != null) {
                if (Looper.myLooper()  ==  Looper.getMainLooper()) {
                    try {
                        animator.cancel();
                    } catch (Exception e){

                    }
                }
            }
            animator = null;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (running) {
                float fraction = (float) animation.getAnimatedValue();
                if (fraction == 0f) {
                    return;
                }
                // onFlingEnd fires on the last frame, before the final orientation is applied.
                if(fraction >= 1.0f) {
                    if (gestureChangeListener != null)
                     gestureChangeListener.onFlingEnd();
                }
                // Total travel is velocity × 340 pixels, so velocity 2.0 turns 680 × 0.0703125,
                // about 47.8 degrees; vertical travel is halved.
                float distanceX = velocityX * SPEED_DISTANT_FACTOR * fraction;
                float distanceY = velocityY * SPEED_DISTANT_FACTOR * fraction * .5f;

                double[] angles = computeClampedAngles(distanceX, distanceY,x,y);
                if (angles == null) return;

                org.rajawali3d.math.Quaternion quaternion = QuaternionUtils.angleQuaternion(
                        angles[0],
                        angles[1],
                        z);
                applyOrientation(quaternion);
                animator = null;
            }
        }
    }

    /**
     * Tuning values for fling distance and duration; public static, so changes apply to all
     * instances.
     */
    public static int SPEED_DISTANT_FACTOR = 340;
    public static int SPEED_DURATION_FACTOR = 300;

    public static int MIN_DURATION_X = 325;
    public static int MIN_DURATION_Y = 100;

    /**
     * Each step adds an offset proportional to the range and to the change in finger distance
     * since the previous step. Past a limit in the pinch's direction, a small damped step replaces
     * it, and settleCameraBounds pulls the value back on pointer up.
     */
    private void applyPinchZoom(MotionEvent event2) {


        IRenderEffectStrategy strategy = renderer.getRenderEffectStrategy();
        int currentScreenType = renderer.getRenderScreen()
                .getScreenType();

        double newSpacing = spacing(event2);
        double scale = newSpacing / previousSpacing;

        if (mCamera != null) {
            double minFov = strategy.getMinFov(currentScreenType);
            double maxFov = strategy.getMaxFov(currentScreenType);
            double minDistance = strategy.getMinCameraDistance(currentScreenType);
            double maxDistance = strategy.getMaxCameraDistance(currentScreenType);

            double betweenValue = maxFov - minFov;
            // With a range of 60 to 120, spreading fingers by 10% (scale 1.1) lowers the value by
            // 6 and pinching to 0.9 raises it by 6.
            double temp = mCamera.j() + getZoomScale(betweenValue, scale);

            if (temp > maxFov && scale < 1) {
                // From 118 with scale 0.9 the plain step would reach 124, so the damped step is
                // used instead: 18 × (0.05 - 1/500) is about +0.86.
                temp = mCamera.j() + computeZoomOvershoot(betweenValue, 0.95f);
            } else if (temp < minFov && scale > 1) {
                temp = mCamera.j() + computeZoomOvershoot(betweenValue, 1.115f);
            }

            Log.i("xym", "minFov:" + minFov + " maxFov:" + maxFov + " newFov:" + temp);
            mCamera.q(temp);

            betweenValue = maxDistance - minDistance;
            temp = mCamera.getZ() + getZoomScale(betweenValue, scale);

            if (temp > maxDistance && scale < 1) {
                temp = mCamera.getZ() + computeZoomOvershoot(betweenValue, 0.95f);
            } else if (temp < minDistance && scale > 1) {
                temp = mCamera.getZ() + computeZoomOvershoot(betweenValue, 1.115f);
            }
            mCamera.setZ(temp);
            Log.i("xym", "minDistance:" + minDistance + " maxDistance:" + maxDistance + " newDistance:" + temp);

            if (gestureChangeListener != null)
                gestureChangeListener.onChange();

            if (gestureChangeListener != null)
                gestureChangeListener.onZoomEnd();

        }


        // The baseline moves every step, so scale is the change since the last event, not since
        // the gesture began.
        previousSpacing = newSpacing;
    }

    /**
     * Allows 30% of the range scaled by a fixed factor that shrinks with overshootCount. With 0.95
     * the factor reaches zero from the 25th call, and with 1.115 from the 58th. A step beyond both
     * limits calls this twice, so the count rises by two.
     */
    private double
    computeZoomOvershoot( double betweenValue,double scale) {
        if (betweenValue <= 0){
            return 0;
        }

        double extra = 0.3f * betweenValue;
        double srcScale = Math.abs(scale - 1) - overshootCount / 500;

        if (srcScale <= 0) {
            srcScale = 0;
        }

        overshootCount += 1;

        if (scale > 1) {
            srcScale = srcScale * -1f;
        }

        Log.i("xym", "betweenValue:" + betweenValue + " srcScale:" + srcScale);
        return extra * srcScale;
    }

    /**
     * Positive when fingers move together (scale below 1) and negative when they spread; a range
     * of zero or less gives 0.
     */
    public double getZoomScale( double betweenValue,double scale) {

        if (betweenValue <= 0){
            return 0;
        }

        double srcScale = Math.abs(scale - 1);

        if (scale > 1) {
            srcScale = srcScale * -1f;
        }

        Log.i("xym", "betweenValue:" + betweenValue + " srcScale:" + srcScale);
        return betweenValue * srcScale;
    }

    /**
     * Moves both camera values in a straight line from their current values to the targets over
     * 250 ms with deceleration.
     */
    class ZoomAnimator implements ValueAnimator.AnimatorUpdateListener {
        double startFov, fovDelta, targetFov;
        double startDistance, distanceDelta, targetDistance;
        private ValueAnimator animator;
        private boolean running = true;

        ZoomAnimator(double targetPerspective, double targetDistance) {
            if (mCamera == null) return;

            this.targetFov = targetPerspective;
            this.targetDistance = targetDistance;

            animator = ValueAnimator.ofFloat(0, 1);
            startFov = mCamera.j();
            startDistance = mCamera.getZ();

            fovDelta = this.targetFov - startFov;
            distanceDelta = this.targetDistance - startDistance;

            if (fovDelta != 0) {
                animator.setDuration(250);
            } else {
                animator.setDuration(250);
            }
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addUpdateListener(this);
        }

        void start() {
            animator.start();
        }

        void cancel() {
            running = false;
            if (animator != null) {
                if (Looper.myLooper()  ==  Looper.getMainLooper()) {
                    try {
                        animator.cancel();
                    } catch (Exception e){
                    }
                }
            }
            animator = null;
        }

        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            if (running) {
                float fraction = (float) animation.getAnimatedValue();

                if (fraction == 0) {
                    return;
                }

                // On the last frame cancel stops later frames, but this frame still writes the
                // target values before returning.
                if(fraction >= 1) {
                    cancel();
                    if (gestureChangeListener != null)
                        gestureChangeListener.onZoomEnd();
                }

                // Start 130, target 120 and fraction 0.5 give 125.
                double deltaFov = fovDelta * fraction;
                double deltaDistance = distanceDelta * fraction;

                double newFovValue = startFov + deltaFov;
                double newDistanceValue = startDistance + deltaDistance;

                if (mCamera != null) {
                    mCamera.q(newFovValue);
                    mCamera.setZ(newDistanceValue);

                    if (gestureChangeListener != null)
                        gestureChangeListener.onChange();
                }
                Log.i("onAnimationUpdate", "newFov:" + newFovValue + " newDistance:" + newDistanceValue);
            }
        }
    }

    /**
     * The comparator orders by ascending z-index; since hit testing scans from the end, higher
     * z-indexes are then tried first.
     */
    public void sortTouchAreas() {
        areaSorter.sortByZIndex(touchAreas);
    }

    /**
     * Appended at the end, so until sorted the last registered area is tried first; the same area
     * may be added twice.
     */
    public void registerTouchArea(ITouchArea area) {
        touchAreas.add(area);
    }

    /**
     * Removes the first matching entry and reports whether one was found.
     */
    public boolean unregisterTouchArea(ITouchArea area) {
        return touchAreas.remove(area);
    }

    public void setOnGestureListener(GestureDetector.OnGestureListener gestureListener) {
        this.gestureListener = gestureListener;
    }

    public interface OnTraceChangeListener{
        void onChange(org.rajawali3d.math.vector.Vector3.Axis axis, double angle);
    }

    public void setOnTraceChangeListener(OnTraceChangeListener listener){
        this.traceListener = listener;
    }

    public void setEditStatus(boolean editing) {
        this.editing = editing;
    }

    public void setNeedRebound(boolean needRebound) {
        this.needRebound = needRebound;
    }

    public void setOnGestureChangeListener(OnGestureChangeListener listener) {
        gestureChangeListener = listener;
    }

    public void setCamera(k.a.i.a camera) {
        mCamera = camera;
    }

    public void setHorizontalEnabled(boolean horizontalEnabled) {
        this.horizontalEnabled = horizontalEnabled;
    }

    public void setVerticalEnabled(boolean verticalEnabled) {
        this.verticalEnabled = verticalEnabled;
    }

    /**
     * Also sets zoomEnabled to !traceMode, so a later setZoomEnabled is needed to override it.
     */
    public void setTraceMode(boolean traceMode) {
        this.traceMode = traceMode;
        zoomEnabled = !traceMode;
    }

    public void setTraceXEnabled(boolean traceXEnabled) {
        this.traceXEnabled = traceXEnabled;
    }

    public void setTraceYEnabled(boolean traceYEnabled) {
        this.traceYEnabled = traceYEnabled;
    }

    public void setTraceZEnabled(boolean traceZEnabled) {
        this.traceZEnabled = traceZEnabled;
    }

    public void setZoomEnabled(boolean zoomEnabled) {
        this.zoomEnabled = zoomEnabled;
    }

    public void setRenderer(Insta360PanoRenderer renderer) {
        this.renderer = renderer;
    }

    class TouchAreaSorter extends k.a.s.a<ITouchArea> {
        private final Comparator<ITouchArea> comparator = new Comparator() {

            public int compareZIndex(ITouchArea left, ITouchArea right) {
                return left.getZIndex() - right.getZIndex();
            }

            @Override
            public int compare(Object lhs, Object rhs) {
                return compareZIndex((ITouchArea) lhs, (ITouchArea) rhs);
            }
        };

        public void sortByZIndex(List<ITouchArea> areas) {
            sort(areas, comparator);
        }
    }

    /**
     * Builds a rotation matrix from the Euler values in the order returned by getValues.
     */
    public static org.rajawali3d.math.Matrix4 getMatrixFromEuler(Euler euler){
        if (euler == null) return new org.rajawali3d.math.Matrix4();

        double[] eulerValues = euler.getValues();

        org.rajawali3d.math.Quaternion quaternion = new org.rajawali3d.math.Quaternion();
        quaternion.fromEuler(eulerValues[0], eulerValues[1], eulerValues[2]);
        org.rajawali3d.math.Matrix4 matrix2 = quaternion.toRotationMatrix();

        return matrix2;
    }

    /**
     * Takes the stored quaternion as w, x, y, z and checks it against the Euler values using the
     * same negated index mapping as getTraceMatrixValues: component 2 with value 0, component 0
     * with value 2, component 1 with value 1.
     */
    public static org.rajawali3d.math.Quaternion getQuaternionFromEuler(Euler euler){
        if (euler == null) return new org.rajawali3d.math.Quaternion();

        double[] quaternion = euler.getSrcValues();
        org.rajawali3d.math.Quaternion q = new org.rajawali3d.math.Quaternion(quaternion[0],quaternion[1],quaternion[2],quaternion[3]);


        double[] quaternion2euler = QuaternionUtils.quaternion2euler(q.clone());

        double[] eulerValues = euler.getValues();

        // 魔法四元数转换欧拉角，如果和原始数据里的欧拉角相等，采用原始数据相等，如果不相等，采用欧拉角计算四元数
        if (isNearlyEqual(Math.toDegrees(quaternion2euler[2]), -eulerValues[0])
                && isNearlyEqual(Math.toDegrees(quaternion2euler[0]), -eulerValues[2])
                && isNearlyEqual(Math.toDegrees(quaternion2euler[1]), -eulerValues[1])) {
            Log.i("GestureController", "getQuaternionFromEuler src Quaternion as same as eulers !!");
            return q;
        }else{
            Log.i("GestureController", "getQuaternionFromEuler src Quaternion no as same as eulers !!");
        }

        // The rebuilt quaternion passes the negated values in the same slot order onScroll uses
        // for angleQuaternion, so its components match the positions the check compared.
        org.rajawali3d.math.Quaternion quaternion1 = QuaternionUtils.angleQuaternion(Math.toRadians(-eulerValues[0]), Math.toRadians(-eulerValues[2]), Math.toRadians(-eulerValues[1]));

        return quaternion1;
    }
}
