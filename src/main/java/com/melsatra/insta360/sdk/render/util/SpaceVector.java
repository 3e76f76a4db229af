/*
 * A scene object that, on its first render, adds one child built from the origin and endPoint,
 * using the given width and color and a material named materialName. Every render then proceeds as
 * in its parent class.
 */
package com.melsatra.insta360.sdk.render.util;

import android.graphics.Color;

import java.util.Stack;

public class SpaceVector extends k.a.c {

    int color = Color.BLACK;
    org.rajawali3d.math.vector.Vector3 endPoint;
    private int width;
    private boolean built = false;
    private String materialName;

    public SpaceVector(String materialName, org.rajawali3d.math.vector.Vector3 endPoint, int width) {
        // The color defaults to Color.BLACK.
        this(materialName, endPoint, width, Color.BLACK);
    }

    public SpaceVector(String materialName, org.rajawali3d.math.vector.Vector3 endPoint, int width, int color) {
        this.materialName = materialName;
        this.width = width;
        this.endPoint = endPoint;
        this.color = color;
    }

    private void buildLine() {
        Stack<org.rajawali3d.math.vector.Vector3> points = new Stack<>();
        points.add(new org.rajawali3d.math.vector.Vector3());
        // endPoint is added as it was passed to the constructor, not copied.
        points.add(endPoint);

        k.a.c line = new k.a.p.a(points, width, color);
        line.setDoubleSided(true);
        line.setMaterial(new k.a.m.a(materialName));
        addChild(line);
    }

    @Override
    public void render(k.a.i.a camera, org.rajawali3d.math.Matrix4 projectionMatrix, org.rajawali3d.math.Matrix4 viewMatrix, org.rajawali3d.math.Matrix4 modelMatrix, k.a.m.a material) {

        // The line is built lazily on the first render
        if (!built) {
            // built is set first, so later renders skip building.
            built = true;
            buildLine();
        }
        super.render(camera, projectionMatrix, viewMatrix, modelMatrix, material);
    }
}
