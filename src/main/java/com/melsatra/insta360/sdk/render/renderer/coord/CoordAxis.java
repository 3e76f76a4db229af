/*
 * Draws one coordinate axis as a container of child segments, colored red for X, green for Y and
 * blue for Z. Geometry is created only once, inside the first render call, just before the
 * children are drawn. Each child is made from a two-point stack with the given line width and the
 * axis color, and gets its own material named by the identity. The axis runs from the origin to
 * 100 per unit, with a cross tick at each unit and an arrowhead at the far end.
 */
package com.melsatra.insta360.sdk.render.renderer.coord;

import android.graphics.Color;

import java.util.Stack;

import k.a.c;
import org.rajawali3d.math.vector.Vector3;
import k.a.p.a;

public class CoordAxis extends c {
    private String identity;
    private Vector3.Axis axis;
    private int axisLength;
    private int lineWidth;
    private boolean built = false;

    public CoordAxis(String modelIdentity, Vector3.Axis axis, int axisLength, int lineWidth) {
        this.identity = modelIdentity;
        this.axisLength = axisLength;
        this.axis = axis;
        this.lineWidth = lineWidth;
    }

    /**
     * Units are 100 apart. With axisLength 3 the core spans 0 to 300, ticks cross at 100 and 200,
     * and the arrowhead sits at 300. With axisLength 0 or less only the core segment is added.
     */
    private void buildGeometry() {

        //core
        Stack<Vector3> pointStack = new Stack<Vector3>();
        pointStack.add(pointOnAxis(0));
        pointStack.add(pointOnAxis(100 * axisLength));
        a axisCoreLine = new a(pointStack, lineWidth, getAxisColor());
        axisCoreLine.setDoubleSided(true);
        k.a.m.a material = new k.a.m.a(identity);
        axisCoreLine.setMaterial(material);
        this.addChild(axisCoreLine);

        //split
        for (int i = 1; i <= axisLength; i++) {
            // The last step adds no tick but two segments from the tip back to 0.7 units behind it
            // and 25 to either side. For example, axisLength 11 gives a tip at 1100 and back
            // points at 1030.
            if (i == axisLength) {
                pointStack = new Stack<Vector3>();
                pointStack.add(pointOnAxis(i * 100));
                pointStack.add(offsetPoint(100 * (i - 0.7), false));

                a axisSplitLine1 = new a(pointStack, lineWidth, getAxisColor());
                axisSplitLine1.setDoubleSided(true);
                k.a.m.a material1 = new k.a.m.a(identity);
                axisSplitLine1.setMaterial(material1);
                this.addChild(axisSplitLine1);

                pointStack = new Stack<Vector3>();
                pointStack.add(pointOnAxis(i * 100));
                pointStack.add(offsetPoint(100 * (i - 0.7), true));

                a axisSplitLine2 = new a(pointStack, lineWidth, getAxisColor());
                axisSplitLine2.setDoubleSided(true);
                k.a.m.a material2 = new k.a.m.a(identity);
                axisSplitLine2.setMaterial(material2);
                this.addChild(axisSplitLine2);

            } else {
                // Each earlier step adds a segment running from +25 to -25 across the axis at
                // i*100.
                pointStack = new Stack<Vector3>();
                pointStack.add(offsetPoint(i * 100, false));
                pointStack.add(offsetPoint(i * 100, true));
                a axisSplitLine = new a(pointStack, lineWidth, getAxisColor());
                axisSplitLine.setDoubleSided(true);
                material = new k.a.m.a(identity);
                axisSplitLine.setMaterial(material);
                this.addChild(axisSplitLine);
            }
        }


    }

    /**
     * Any axis value other than X or Y, including Z, falls through to blue.
     */
    private int getAxisColor() {
        if (axis == Vector3.Axis.X) return Color.RED;
        else if (axis == Vector3.Axis.Y) return Color.GREEN;
        else return Color.BLUE;
    }

    @Override
    public void render(k.a.i.a camera, org.rajawali3d.math.Matrix4 viewMatrix, org.rajawali3d.math.Matrix4 projectionMatrix, org.rajawali3d.math.Matrix4 parentMatrix, k.a.m.a materialPass) {
        // The flag is set before building, so later frames skip straight to drawing the children
        // already added.
        if (!built) {
            built = true;
            buildGeometry();
        }
        super.render(camera, viewMatrix, projectionMatrix, parentMatrix, materialPass);
    }

    /**
     * Places a point at axisPosition along this axis, with the other two coordinates at zero.
     */
    private Vector3 pointOnAxis(double axisPosition) {
        if (axis == Vector3.Axis.X)
            return new Vector3(axisPosition, 0, 0);
        else if (axis == Vector3.Axis.Y)
            return new Vector3(0, axisPosition, 0);
        else
            return new Vector3(0, 0, axisPosition);
    }

    /**
     * A true postive puts the point 25 on the negative side of the perpendicular axis, which is Y
     * for the X axis and X for the Y and Z axes. False puts it on the positive side.
     */
    private Vector3 offsetPoint(double axisPosition, boolean postive) {
        if (axis == Vector3.Axis.X) {
            if (postive)
                return new Vector3(axisPosition, -25, 0);
            else return new Vector3(axisPosition, 25, 0);
        } else if (axis == Vector3.Axis.Y) {
            if (postive)
                return new Vector3(-25, axisPosition, 0);
            else return new Vector3(25, axisPosition, 0);
        } else {
            if (postive)
                return new Vector3(-25, 0, axisPosition);
            else return new Vector3(25, 0, axisPosition);
        }
    }
}
