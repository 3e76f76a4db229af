/*
 * Groups X, Y and Z axes as children, created on the first render and tagged with the owner's id.
 * Size sets each axis's unit count, and size - 1 its line width.
 */
package com.melsatra.insta360.sdk.render.renderer.coord;

import k.a.c;
import org.rajawali3d.math.vector.Vector3;
import k.a.q.a;

public class CoordSys extends c {
    private a owner;

    private CoordAxis xAxis;
    private CoordAxis yAxis;
    private CoordAxis zAxis;

    private int size;
    private boolean built = false;

    public CoordSys(a owner) {
        this.owner = owner;
        // The default 11 gives axes 1100 long with line width 10.
        size = 11;
    }

    public CoordSys(a owner, int size) {
        this.owner = owner;
        this.size = size;
    }

    private void buildAxes() {
        xAxis = new CoordAxis(owner.getId(), Vector3.Axis.X, size, size - 1);
        yAxis = new CoordAxis(owner.getId(), Vector3.Axis.Y, size, size - 1);
        zAxis = new CoordAxis(owner.getId(), Vector3.Axis.Z, size, size - 1);

        addChild(xAxis);
        addChild(yAxis);
        addChild(zAxis);
    }

    @Override
    public void render(k.a.i.a camera, org.rajawali3d.math.Matrix4 viewMatrix, org.rajawali3d.math.Matrix4 projectionMatrix, org.rajawali3d.math.Matrix4 parentMatrix, k.a.m.a materialPass) {
        if (!built) {
            built = true;
            buildAxes();
        }
        super.render(camera, viewMatrix, projectionMatrix, parentMatrix, materialPass);
    }

}
