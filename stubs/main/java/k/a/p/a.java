// Stand-in for the SDK's 3D engine (a modified Rajawali): a line through points (Line3D); calls no GL, keeps what is set. Called members only.
package k.a.p;

import java.util.Stack;

import org.rajawali3d.math.vector.Vector3;

public class a extends k.a.c {
    private final Stack<Vector3> points;
    private final float thickness;

    public a(Stack<Vector3> points, float thickness, int color) {
        this.points = points;
        this.thickness = thickness;
        setColor(color);
        float[] vertices = new float[points.size() * 3];
        int[] indices = new int[points.size()];
        for (int i = 0; i < points.size(); i++) {
            Vector3 point = points.get(i);
            vertices[i * 3] = (float) point.x;
            vertices[i * 3 + 1] = (float) point.y;
            vertices[i * 3 + 2] = (float) point.z;
            indices[i] = i;
        }
        setData(vertices, null, null, null, indices, true);
        mDrawingMode = 3; // GL_LINE_STRIP
    }
}
