/*
 * Tracks menu planes and, on each onRender, picks the plane nearest the view direction within a
 * maximum angle (12 by default). It focuses that plane and unfocuses the previous pick when the
 * pick changes. The view orientation is layer 0's orientation multiplied by the model's
 * orientation. The list is a synchronized copy-on-write list, so for-each loops see a snapshot
 * while planes are added or removed.
 */
package com.melsatra.insta360.sdk.render.renderer.menu;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import k.a.c;
import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector3;

public class MenuManager {
    private double MAX_ANGLE_FOR_SELECTED = 12d;
    private List<MenuPlane> mMenus;
    private MenuPlane lastMenu;
    private Vector3 mForwardVec = new Vector3();
    private Vector3 mHeadTranslation = new Vector3();

    public MenuManager() {
        mMenus = Collections.synchronizedList(new CopyOnWriteArrayList<MenuPlane>());
    }

    public void addMenu(MenuPlane plane) {
        mMenus.add(plane);
    }

    public void destroy() {
        mForwardVec = null;
        mHeadTranslation = null;
        for (MenuPlane plane : mMenus) {
            plane.release();
        }
        mMenus.clear();
        mMenus = null;
    }

    /**
     * Returns null when no plane is under the maximum angle. The strict comparison keeps the
     * earlier plane on ties. Each plane gets a fresh copy of lookingAt because
     * lookingAtObjectAngle changes the quaternion it receives.
     */
    public MenuPlane getLeastAngleMenu(org.rajawali3d.math.Quaternion lookingAt) {
        double leastAngle = MAX_ANGLE_FOR_SELECTED;
        MenuPlane leastAngleMenu = null;
        for (int i = 0; i < mMenus.size(); ++i) {
            double xAngle = lookingAtObjectAngle(mMenus.get(i), new org.rajawali3d.math.Quaternion(lookingAt));
            if (xAngle < leastAngle) {
                leastAngleMenu = mMenus.get(i);
                leastAngle = xAngle;
            }
        }
        return leastAngleMenu;
    }

    /**
     * Inverts the quaternion in place, turns it 90 degrees about Z, and rotates +Z by it to get
     * the forward vector. A pure rotation matrix has zero translation, so the second vector is the
     * normalized direction from the object toward the origin. The result is the angle between
     * these two vectors, and both shared vectors are overwritten on every call.
     */
    public double lookingAtObjectAngle(c object, org.rajawali3d.math.Quaternion orientationWorld) {
        orientationWorld.inverse();
        Matrix4 matrix = orientationWorld.toRotationMatrix();
        matrix.rotate(Vector3.Axis.Z, 90d);
        orientationWorld.fromMatrix(matrix);
        mForwardVec.setAll(0d, 0d, 1d);
        mForwardVec.rotateBy(orientationWorld);
        mHeadTranslation.setAll(orientationWorld.toRotationMatrix().getTranslation());
        mHeadTranslation.subtract(object.getPosition());
        mHeadTranslation.normalize();
        return mHeadTranslation.angle(mForwardVec);
    }


    public void onRender(RenderModel model) {
        if (model == null)
            return;
        org.rajawali3d.math.Quaternion orientation = new org.rajawali3d.math.Quaternion();
        orientation.setAll(model.getLayerAt(0).getOrientation());
        orientation.multiply(model.getOrientation());
        MenuPlane least = getLeastAngleMenu(orientation);
        if (least != null) {
            least.foucs();
        }
        // The previous plane is unfocused only when the pick moves or is lost. An unchanged pick
        // keeps receiving foucs, which lets its dwell timer advance.
        if ((lastMenu != null) && (least == null || !lastMenu.equals(least))) {
            lastMenu.unfoucs();
        }
        lastMenu = least;
    }

    public void removeMenu(MenuPlane plane) {
        mMenus.remove(plane);
    }

    public void setMaxAngle(double angle) {
        MAX_ANGLE_FOR_SELECTED = angle;
    }
}
