package com.melsatra.insta360.sdk.render.controller;

import k.a.a;

/**
 * A controller turns input (touch, sensor, gyro data) into orientations of its holders. The
 * renderer's ControllerManager hands each update to every controller; flags say which updates a
 * controller takes (1 touch events, 2 gyro data).
 */
public interface IPanoController {

    void destroy();

    int getFlags();

    a getHolder(int index);

    a[] getHolders();

    boolean isEnabled();

    void onUpdate(int flags, Object... param);

    void reset();

    void setEnabled(boolean enabled);

    void setFlags(int flags);

    void setHolders(a... holders);
}
