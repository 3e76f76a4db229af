package com.melsatra.insta360.arutils.vo;

/**
 * One fisheye lens of a picture: where its image circle lies in the picture (pixels), how the
 * lens is turned (degrees), and how an angle from its axis maps to a distance from its centre.
 */
public interface IFishEyeLens {
    float getCenterX();

    float getCenterY();

    /**
     * The image circle's radius in pixels, where half the field of view lands.
     */
    float getCenterR();

    float getYawAngle();

    float getPitchAngle();

    float getRollAngle();

    /**
     * The width and height of the whole picture the lens is in.
     */
    int getOriginWidth();

    int getOriginHeight();

    /**
     * In degrees.
     */
    float getFieldOfView();

    /**
     * The width in degrees of the band where the two lenses' pictures are blended.
     */
    float getBlendWidth();

    /**
     * The projection: a value proportional to the distance from the centre at which a ray
     * angleDegrees off the axis lands, the polynomial of getMapParams.
     */
    double map(double angleDegrees);

    /**
     * The projection polynomial's five coefficients, from the constant term up.
     */
    double[] getMapParams();

    int getLenVersion();

    int getOffsetVersion();
}
