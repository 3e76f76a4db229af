// Stand-in: the renderer's scene target, which owns the GL thread its events run on (an EGL
// context); called members only. It keeps the queued events and runs none.
package com.melsatra.insta360.sdk.render.target;

import java.util.ArrayList;
import java.util.List;

public class RenderTarget {

    private final String id;
    private final boolean onScreen;
    private final List<Runnable> events = new ArrayList<>();

    public RenderTarget(String id, boolean onScreen) {
        this.id = id;
        this.onScreen = onScreen;
    }

    public synchronized void queueEvent(Runnable runnable) {
        events.add(runnable);
    }
}
