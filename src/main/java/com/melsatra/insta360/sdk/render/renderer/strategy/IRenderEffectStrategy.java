/*
 * Declares the camera settings a viewing effect exposes: FOV and camera distance per screen type
 * with their bounds, X and Y angles with their bounds, and a method that rewrites a default
 * orientation quaternion.
 */
package com.melsatra.insta360.sdk.render.renderer.strategy;

import org.rajawali3d.math.Quaternion;

/**
 * 渲染策略
 */
public interface IRenderEffectStrategy {

    /**
     * In BaseRenderEffectStrategy, 0 selects the normal values and any other type the VR values.
     */
    double getFov(int screenType);

    double getMinFov(int screenType);

    double getMaxFov(int screenType);

    void setFov(int screenType, double fov);

    double getCameraDistance(int screenType);

    double getMinCameraDistance(int screenType);

    double getMaxCameraDistance(int screenType);

    void setCameraDistance(int screenType, double distance);


    double getDegreeY();
    double getMinDegreeY();
    double getMaxDegreeY();
    void setDegreeY(double degreeY);

    double getDegreeX();
    double getMinDegreeX();
    double getMaxDegreeX();
    void setDegreeX(double degreeX);


    /**
     *  改变默认画面中心点
     * @param defaultUpOrient 解析出来的四元数
     * @return 返回现在的四元数角度
     */
    Quaternion changeDefaultOrientation(Quaternion defaultUpOrient);

}
