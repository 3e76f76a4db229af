package com.melsatra.insta360.sdk.render.renderer.menu;

/**
 * Told when a menu plane becomes selected, is selected again, or loses the selection.
 */
public interface OnSelectedLinstener {

    void onSelected(MenuPlane plane);

    void onReselected(MenuPlane plane);

    void onUnselected(MenuPlane plane);
}
