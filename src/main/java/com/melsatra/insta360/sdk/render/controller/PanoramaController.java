/*
 * Shared base for the controllers below. It keeps an enabled switch, a bit mask of flags and an
 * array of holders whose orientation the subclasses drive. onUpdate and reset do nothing here, so
 * subclasses override them.
 */
package com.melsatra.insta360.sdk.render.controller;

import com.melsatra.insta360.sdk.render.util.QuaternionUtils;

import k.a.a;
import org.rajawali3d.math.Quaternion;

public abstract class PanoramaController implements IPanoController {

    protected boolean enabled = false;

    protected int flags = 0;
    protected a[] holders;

    /**
     * This is true when the two masks share at least one bit. For example, a call flag of 2
     * matches this.flags 2, a call flag of 1 does not, and with this.flags 0 nothing ever matches.
     */
    protected boolean matchesFlags(int flags) {
        return (flags & this.flags) != 0;
    }

    @Override
    public void destroy() {
        holders = null;
    }

    @Override
    public int getFlags() {
        return flags;
    }

    @Override
    public a getHolder(int index) {
        // An index at or past the array length gives null rather than an exception, as does an
        // unset array.
        return holders != null && index < holders.length ? holders[index] : null;
    }

    @Override
    public a[] getHolders() {
        return holders;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void onUpdate(int flags, Object... param) {

    }

    @Override
    public void reset() {

    }

    public void resetHolders() {
        if (holders != null) {
            for (a holder : holders) {
                holder.setOrientation(new Quaternion());
            }
        }
    }

    public void resetHoldersPitchAndRoll() {
        if (holders != null) {
            for (a holder : holders) {
                // Rebuilds each orientation from only the first component returned by
                // quaternion2euler. That component is passed as the middle argument of
                // angleQuaternion, and the other two are zero.
                holder.setOrientation(QuaternionUtils.angleQuaternion(0, QuaternionUtils.quaternion2euler(holder.getOrientation())[0], 0));
            }
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void setFlags(int flags) {
        this.flags = flags;
    }

    @Override
    public void setHolders(a... holders) {
        this.holders = holders;
    }
}
