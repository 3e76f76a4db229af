package insta360.melsatra.com.sdk.support;

/**
 * Holds a logo's resource id, angle, rotation and alpha; only the constructors set the fields, and
 * the getters read them.
 */
public class Logo {

    private int mLogoResId;

    private float mAlpha;

    private int mAngle;

    private int mRotation;

    public Logo(int logoResId, int angle, int rotation, float alpha) {
        mLogoResId = logoResId;
        mAngle = angle;
        mRotation = rotation;
        mAlpha = alpha;
    }

    /**
     * Every value except the resource id takes a default: angle 50, rotation 0 and alpha 1.0.
     */
    public Logo(int logoResId) {
        mLogoResId = logoResId;
        mAngle = 50;
        mRotation = 0;
        mAlpha = 1.0f;
    }

    public float getAlpha() {
        return mAlpha;
    }

    public int getAngle() {
        return mAngle;
    }

    public int getLogoResId() {
        return mLogoResId;
    }

    public int getRotation() {
        return mRotation;
    }
}
