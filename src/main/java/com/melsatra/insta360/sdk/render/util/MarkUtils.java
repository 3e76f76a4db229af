/*
 * Helpers for placing marks in a spherical view. They find the rotation between two directions,
 * combine a model's orientation with those of its first three layers into one screen rotation,
 * turn a screen point into a 3D direction through the render model, and project a 3D point back to
 * the screen. The projection returns {-1, -1} when the point lies outside the depth range or the
 * viewport. rotateWithoutRoll rebuilds a quaternion from two of its angles with zero as the third.
 */
package com.melsatra.insta360.sdk.render.util;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;
import com.melsatra.insta360.sdk.render.renderer.model.SphericalRenderModel;

public class MarkUtils {


    // 求两个3D矢量之间的四元数
    public static org.rajawali3d.math.Quaternion fromRotationBetween(org.rajawali3d.math.vector.Vector3 origin, org.rajawali3d.math.vector.Vector3 target) {
        // The clones keep the caller's vectors from being normalized in place.
        origin = origin.clone();
        target = target.clone();
        origin.normalize();
        target.normalize();
        org.rajawali3d.math.Quaternion result = new org.rajawali3d.math.Quaternion();
        result.fromRotationBetween(origin, target);
        return result;
    }

    // 获取当前画面的总体旋转四元数
    public static org.rajawali3d.math.Quaternion getScreenRotation(RenderModel renderModel) {
        // Stays null for any model that is not a SphericalRenderModel.
        org.rajawali3d.math.Quaternion result = null;
        if (renderModel instanceof SphericalRenderModel) {
            result = renderModel.getOrientation().clone();
            for (int i = 0; i < 3; i++) {
                // Each layer's orientation is applied on the left, so the result is layer2 *
                // layer1 * layer0 * model orientation.
                result.multiplyLeft(renderModel.getLayerAt(i).getOrientation());
            }
        }
        return result;
    }

    // 获取不旋转画面的四元数
    public static org.rajawali3d.math.Quaternion rotateWithoutRoll(org.rajawali3d.math.Quaternion q, double[] rollRect) {
        // rollRect must hold exactly four values in degrees; otherwise q is returned untouched.
        // Inside this branch q is changed in place as well as returned.
        if (rollRect != null && rollRect.length == 4) {
            double minYaw = rollRect[0];
            double maxYaw = rollRect[1];
            double minRoll = rollRect[2];
            double maxRoll = rollRect[3];

            //校正Yaw, Roll
            double yaw = q.getRotationZ();
            double roll = q.getRotationX();

            q.getRotationY();

            if ((Math.toDegrees(yaw) < minYaw) || (Math.toDegrees(yaw) > maxYaw)) {
                // Quaternion(0, 0, 0, 1) is a half turn about Z, applied when the yaw falls
                // outside [minYaw, maxYaw]; both angles are then read again.
                q.multiply(new org.rajawali3d.math.Quaternion(0, 0, 0, 1));
                yaw = q.getRotationZ();
                roll = q.getRotationX();
            }

            if ((Math.toDegrees(roll) < minRoll) || (Math.toDegrees(roll) > maxRoll)) {
                // 超出范围的Roll不做处理
            }
            // Rebuilds q from the two angles in degrees, with zero as the third angle.
            q.fromEuler(Math.toDegrees(yaw), Math.toDegrees(roll), 0);
        }
        return q;
    }

    // 解算屏幕上一点屏幕点对应的原点到3D空间点的射线
    public static org.rajawali3d.math.vector.Vector3 to3DPosition(RenderModel renderModel, double screenX, double screenY, int[] viewPort) {
        if (viewPort != null && viewPort.length == 4) {
            // Element 1 of the list from screenPointTo3D is the direction; a viewport without four
            // entries gives null.
            return (org.rajawali3d.math.vector.Vector3) renderModel.screenPointTo3D(screenX, screenY, viewPort).get(1);
        }
        return null;
    }

    // 获取3D空间点转到屏幕上的点
    public static double[] toScreenPoint(RenderModel renderModel, org.rajawali3d.math.vector.Vector3 point, int[] viewPort, org.rajawali3d.math.Quaternion orientation) {
        double[] result = null;
        // A null orientation or a malformed viewport yields null rather than {-1, -1}.
        if (orientation != null && viewPort != null && viewPort.length == 4) {
            result = renderModel.object3DToScreenPoint(point, viewPort, orientation.toRotationMatrix());
            if (result != null) {
                // 未进入屏幕，不处理
                if (result[2] > 1 || result[2] < 0) {
                    result = new double[]{-1, -1};
                } else {
                    // 不在屏幕范围内，不处理
                    if (result[0] < 0
                            || result[0] > (viewPort[2] - viewPort[0])
                            || result[1] < 0
                            || result[1] > (viewPort[3] - viewPort[1])) {
                        result = new double[]{-1, -1};
                    } else {
                        // Keeps only x and y, dropping the depth.
                        result = new double[]{result[0], result[1]};
                    }
                }
            }
        }
        return result;
    }

}
