package com.melsatra.insta360.sdk.render.util;

import java.nio.ByteBuffer;

/**
 * Follows an off-screen render of a model: called before the first draw, then with the read
 * pixels or the failure.
 */
public interface CaptureCallback {
    void onBeforeRender();

    void onSuccess(ByteBuffer buffer);

    void onFailed(Throwable t);
}
