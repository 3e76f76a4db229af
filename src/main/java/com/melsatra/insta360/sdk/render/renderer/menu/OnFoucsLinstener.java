package com.melsatra.insta360.sdk.render.renderer.menu;

/**
 * Told when a menu plane gains or loses the focus.
 */
public interface OnFoucsLinstener {

    void onFoucs(MenuPlane plane);

    void onLostFoucs(MenuPlane plane);
}
