/*
 * Base for still-image gyro controllers. A subclass supplies one orientation through
 * getGyroQuaternion. This class passes it to every non-null holder when the controller is switched
 * on, or when it is given holders while on. Switching off or reset returns the holders to
 * identity.
 */
package com.melsatra.insta360.sdk.render.controller.gyro;

import com.melsatra.insta360.sdk.render.controller.PanoramaController;

import k.a.a;
import org.rajawali3d.math.Quaternion;

public abstract class BaseImageGyroController extends PanoramaController {

    protected org.rajawali3d.math.vector.Vector3 baseVector = new org.rajawali3d.math.vector.Vector3(0, -1, 0);

    public abstract Quaternion getGyroQuaternion();

    @Override
    public void destroy() {
        super.destroy();
        baseVector = null;
    }

    @Override
    public void reset() {
        setHolderOrientations(new Quaternion());
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Comparing with the old state means a repeated setEnabled(true) does not reapply the
        // orientation. Only an on-to-off change resets.
        final boolean oldEnabled = this.enabled;
        super.setEnabled(enabled);
        if (this.enabled && !oldEnabled) {
            setHolderOrientations(getGyroQuaternion());
        } else if (!this.enabled && oldEnabled) {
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

    @Override
    public void setHolders(a... holders) {
        super.setHolders(holders);
        // Holders set while disabled keep their orientation until the next off-to-on change.
        if (enabled) {
            setHolderOrientations(getGyroQuaternion());
        }
    }
}
