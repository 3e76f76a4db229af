/*
 * Base for video gyro controllers that follow a gyro string each frame. onUpdate passes the first
 * parameter, cast to String, to the subclass's update, but only when enabled, with holders set,
 * and when the flags include bit 2. baseVector is the reference direction the subclasses rotate
 * toward. setBaseVectorReset asks for it to be taken from the next sample. Switching off resets
 * every holder to identity.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.insta360.sdk.render.controller.PanoramaController;

import k.a.a;
import org.rajawali3d.math.Quaternion;

public abstract class BaseVideoGyroController extends PanoramaController {

    // when set, the next gyro sample becomes the baseVector
    protected boolean baseVectorPending = false;

    protected org.rajawali3d.math.vector.Vector3 baseVector = new org.rajawali3d.math.vector.Vector3(0, -1, 0);

    protected OnVideoGyroGetter gyroGetter;

    public BaseVideoGyroController() {
        flags = 2;
    }

    @Override
    public void destroy() {
        super.destroy();
        gyroGetter = null;
        baseVector = null;
    }

    public OnVideoGyroGetter getVideoGyroGetter() {
        return gyroGetter;
    }

    @Override
    public void onUpdate(int flags, Object... param) {
        if (enabled && getHolders() != null && matchesFlags(flags)) {
            // param needs at least one element, and a non-String value fails the cast. A null
            // String is passed on, and update may then fall back to the getter.
            update((String) param[0]);
        }
    }

    @Override
    public void reset() {
        setHolderOrientations(new Quaternion());
    }

    public void setBaseVector(org.rajawali3d.math.vector.Vector3 vector) {
        // Stored as given. Subclasses normalize only the vectors they build from samples
        // themselves.
        baseVector = vector;
    }

    /**
     * set the baseVector to the current gyro
     */
    public void setBaseVectorReset() {
        baseVectorPending = true;
    }

    @Override
    public void setEnabled(boolean enabled) {
        final boolean oldEnabled = this.enabled;
        super.setEnabled(enabled);
        // Switching on applies nothing here; holders move only on the next update.
        if (!this.enabled && oldEnabled) {
            reset();
        }
    }

    private void setHolderOrientations(Quaternion orientation) {
        if (getHolders() != null) {
            for (a holder : getHolders()) {
                if (holder != null) {
                    holder.setOrientation(orientation);
                }
            }
        }
    }

    public void setVideoGyroGetter(OnVideoGyroGetter gyroGetter) {
        this.gyroGetter = gyroGetter;
    }

    public abstract void update(String gyroString);

    public Quaternion accelerationToQuaternion(org.rajawali3d.math.vector.Vector3 baseVector, Quaternion quaternion, String[] split, float factor) {
        // Returns null unless a subclass overrides it.
        return null;
    }
}
