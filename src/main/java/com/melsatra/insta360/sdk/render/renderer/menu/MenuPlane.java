/*
 * A colored plane that turns sustained focus into selection events. Repeated foucs calls move it
 * from UNFOUCS to ONFOUCS and then, after 2000 ms, to SELECTED, after which a reselect event fires
 * every further 2000 ms. unfoucs returns it to UNFOUCS and reports the loss. Events go to optional
 * listeners, which release clears.
 */
package com.melsatra.insta360.sdk.render.renderer.menu;

import android.util.Log;

import k.a.m.a;
import k.a.p.d_2;

public class MenuPlane extends d_2 {
    protected String mOwnerIdentity;

    enum STATE {
        UNFOUCS, ONFOUCS, SELECTED
    }

    /**
     * Dwell time in milliseconds, compared against differences of System.currentTimeMillis.
     */
    private static final double sFoucsTime = 2 * 1000;

    private STATE mState = STATE.UNFOUCS;
    private OnSelectedLinstener mSelectedLinstener;
    private OnFoucsLinstener mFoucsLinstener;

    private double mStartFoucsTime = 0;

    public MenuPlane(String modelOwnerIdentity, float width, float height, double posX, double posY, double posZ, int color) {
        super(width, height, 10, 10);
        this.mOwnerIdentity = modelOwnerIdentity;
        a material = new a(mOwnerIdentity);
        this.setMaterial(material);
        this.setColor(color);
        this.setPosition(posX, posY, posZ);
    }


    /**
     * The state advances only across repeated calls. For example, focus starts at t=0, selection
     * happens on the first call at or after t=2000, and reselection at or after t=4000.
     */
    public void foucs() {
        if (mState == STATE.UNFOUCS) {
            mState = STATE.ONFOUCS;
            mStartFoucsTime = System.currentTimeMillis();
            if (mFoucsLinstener != null) {
                Log.i("MenuPlane", "foucs");
                mFoucsLinstener.onFoucs(this);
            }
        } else if (mState == STATE.ONFOUCS) {
            if (System.currentTimeMillis() - mStartFoucsTime >= sFoucsTime) {
                mState = STATE.SELECTED;
                mStartFoucsTime = System.currentTimeMillis();
                if (mSelectedLinstener != null) {
                    Log.i("MenuPlane", "onSelected");
                    mSelectedLinstener.onSelected(this);
                }
            }
        } else if ((mState == STATE.SELECTED) && (System.currentTimeMillis() - mStartFoucsTime >= sFoucsTime)) {
            mStartFoucsTime = System.currentTimeMillis();
            if (mSelectedLinstener != null) {
                Log.i("MenuPlane", "onReselected");
                mSelectedLinstener.onReselected(this);

            }
        }

    }

    /**
     * Only the listeners are cleared; the state and timer keep their values.
     */
    public void release() {
        mSelectedLinstener = null;
        mFoucsLinstener = null;
    }

    public void setOnFoucsLinstener(OnFoucsLinstener l) {
        mFoucsLinstener = l;
    }

    public void setOnSelectedLinstener(OnSelectedLinstener l) {
        mSelectedLinstener = l;
    }

    /**
     * A plane already in UNFOUCS is left unchanged. A selected plane reports onUnselected instead
     * of onLostFoucs.
     */
    public void unfoucs() {
        if (mState == STATE.ONFOUCS) {
            mState = STATE.UNFOUCS;
            if (mFoucsLinstener != null) {
                Log.i("MenuPlane", "onLostFoucs");
                mFoucsLinstener.onLostFoucs(this);
            }
        } else if (mState == STATE.SELECTED) {
            mState = STATE.UNFOUCS;
            if (mSelectedLinstener != null) {
                Log.i("MenuPlane", "onUnselected");
                mSelectedLinstener.onUnselected(this);

            }

        }

    }

}
