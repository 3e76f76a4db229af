package com.melsatra.insta360.sdk.render.controller;

import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The renderer's controllers by name, in the order they were added. While the manager is
 * disabled (during a strategy animation) no update reaches them.
 */
public class ControllerManager {

    private final Map<String, IPanoController> controllers = new LinkedHashMap<>();
    private boolean enabled = true;

    public ControllerManager(Insta360PanoRenderer renderer) {
    }

    /**
     * A controller added under a name already in use replaces the earlier one.
     */
    public synchronized void addController(String name, IPanoController controller) {
        controllers.put(name, controller);
    }

    public synchronized void removeController(String name) {
        controllers.remove(name);
    }

    /**
     * The first controller of exactly that class, or null.
     */
    public synchronized IPanoController getControllerByClass(Class<? extends IPanoController> clazz) {
        for (IPanoController controller : controllers.values()) {
            if (controller.getClass() == clazz) {
                return controller;
            }
        }
        return null;
    }

    public synchronized void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Each controller checks the flags and its own enabled state in onUpdate.
     */
    public synchronized void dispatchMessage(int flags, Object... params) {
        if (!enabled) {
            return;
        }
        for (IPanoController controller : controllers.values()) {
            controller.onUpdate(flags, params);
        }
    }

    public synchronized void release() {
        for (IPanoController controller : controllers.values()) {
            controller.destroy();
        }
        controllers.clear();
    }
}
