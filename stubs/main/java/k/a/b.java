// Stand-in for the SDK's 3D engine (a modified Rajawali): geometry (Geometry3D): the object's vertex, uv, index and rolling-shutter buffers; calls no GL, keeps what is set. Called members only.
package k.a;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

/**
 * The given arrays are wrapped in buffers without copying, so later writes to an array show
 * through. One vertex is counted per three vertex floats. A null array gives a null buffer and,
 * for vertices, a count of zero.
 */
public class b {
    public enum a {
        FLOAT_BUFFER, INT_BUFFER
    }

    private final e_2 vertices = info(a.FLOAT_BUFFER);
    private final e_2 texCoords = info(a.FLOAT_BUFFER);
    private final e_2 texCoords2 = info(a.FLOAT_BUFFER);
    private final e_2 indices = info(a.INT_BUFFER);
    private FloatBuffer rsc;
    private FloatBuffer rsc2;
    private int numVertices;

    private static e_2 info(a type) {
        e_2 info = new e_2();
        info.b = type;
        return info;
    }

    void setData(float[] vertexArray, float[] uvs, float[] uvs2, int[] indexArray) {
        Y(vertexArray, true);
        texCoords.c = uvs == null ? null : FloatBuffer.wrap(uvs);
        texCoords2.c = uvs2 == null ? null : FloatBuffer.wrap(uvs2);
        R(indexArray, true);
    }

    void setRSC(float[] matrices) {
        rsc = matrices == null ? null : FloatBuffer.wrap(matrices);
    }

    void setRSC2(float[] matrices) {
        rsc2 = matrices == null ? null : FloatBuffer.wrap(matrices);
    }

    public int q() {
        return numVertices;
    }

    public FloatBuffer A() {
        return (FloatBuffer) vertices.c;
    }

    public e_2 z() {
        return vertices;
    }

    public e_2 v() {
        return texCoords;
    }

    public e_2 w() {
        return texCoords2;
    }

    public FloatBuffer x() {
        return (FloatBuffer) texCoords.c;
    }

    public FloatBuffer y() {
        return (FloatBuffer) texCoords2.c;
    }

    public e_2 n() {
        return indices;
    }

    public void f(e_2 info) {
    }

    public void b(e_2 info, Buffer buffer, int index) {
        info.c = buffer;
    }

    public void d(e_2 info, Buffer buffer, int index, boolean resize) {
        info.c = buffer;
    }

    public void Y(float[] vertexArray, boolean override) {
        vertices.c = vertexArray == null ? null : FloatBuffer.wrap(vertexArray);
        numVertices = vertexArray == null ? 0 : vertexArray.length / 3;
    }

    public void R(int[] indexArray, boolean override) {
        indices.c = indexArray == null ? null : IntBuffer.wrap(indexArray);
    }

    public boolean E() {
        return rsc != null;
    }

    public boolean F() {
        return rsc2 != null;
    }

    public FloatBuffer t() {
        return rsc;
    }

    public FloatBuffer u() {
        return rsc2;
    }
}
