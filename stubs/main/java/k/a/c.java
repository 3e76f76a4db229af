// Stand-in for the SDK's 3D engine (a modified Rajawali): a scene object (Object3D): geometry, material, children and flags; calls no GL, keeps what is set. Called members only.
package k.a;

import java.nio.FloatBuffer;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.rajawali3d.math.Matrix4;
import org.rajawali3d.math.vector.Vector2;
import org.rajawali3d.math.vector.Vector3;

/**
 * Keeps geometry, material, children and flags. render skips an invisible object and its children.
 * Otherwise it runs pending UV and vertex updates, builds the model matrix on top of the parent's,
 * and applies the scene material or else its own. It then renders a copy of the children list, so
 * a child may change that list during the pass.
 */
public class c extends a {
    public static boolean DEBUG = false;

    protected b mGeometry = new b();
    protected int mDrawingMode = 4; // GL_TRIANGLES
    protected boolean mBackSided;
    protected boolean mDoubleSided;
    protected Matrix4 mVPMatrix;
    protected Matrix4 mParentMatrix;
    private k.a.m.a material;
    private final List<c> children = new ArrayList<>();
    private String name;
    private boolean visible = true;
    private boolean transparent;
    private int color;
    private boolean uvsDirty;
    private boolean verticesDirty;
    private boolean blendingEnabled;
    private int blendFuncSFactor;
    private int blendFuncDFactor;
    private boolean vertexRSCEnabled;
    private boolean vertexRSC2Enabled;
    private boolean drawElement;
    private int zIndex;
    private k.a.m.f.e_2 vertexShader;

    public c() {
    }

    public b getGeometry() {
        return mGeometry;
    }

    /**
     * Normals, colours and createVBOs are ignored here, whereas Rajawali's Object3D.setData also
     * stores normals and colours in the geometry.
     */
    public void setData(float[] vertices, float[] normals, float[] uvs, float[] colors, int[] indices, boolean createVBOs) {
        mGeometry.setData(vertices, uvs, null, indices);
    }

    public void setData(float[] vertices, float[] normals, float[] uvs, float[] uvs2, float[] colors, int[] indices, boolean createVBOs) {
        mGeometry.setData(vertices, uvs, uvs2, indices);
    }

    public void setData(float[] vertices, int verticesUsage, float[] normals, int normalsUsage, float[] uvs, int uvsUsage,
                        float[] colors, int colorsUsage, int[] indices, int indicesUsage, boolean createVBOs) {
        mGeometry.setData(vertices, uvs, null, indices);
    }

    public void setRSCMatrices(float[] matrices) {
        mGeometry.setRSC(matrices);
    }

    public void setRSCMatrices2(float[] matrices) {
        mGeometry.setRSC2(matrices);
    }

    public void setVertexRSCEnabled(boolean enabled) {
        vertexRSCEnabled = enabled;
        if (material != null) {
            material.useRSC(enabled);
        }
    }

    public void setVertexRSC2Enabled(boolean enabled) {
        vertexRSC2Enabled = enabled;
    }

    public Vector2 getTexCoord(Vector3 point, int index) {
        return null;
    }

    public void setUVsDirty(boolean dirty) {
        uvsDirty = dirty;
    }

    protected void updateUVs() {
    }

    public void setVerticesDirty(boolean dirty) {
        verticesDirty = dirty;
    }

    protected void updateVertices() {
    }

    public void setVertexShader(k.a.m.f.e_2 vertexShader) {
        this.vertexShader = vertexShader;
    }

    public Matrix4 getParentMatrix() {
        return mParentMatrix;
    }

    public void render(k.a.i.a camera, Matrix4 vpMatrix, Matrix4 projMatrix, Matrix4 vMatrix, k.a.m.a sceneMaterial) {
        if (!visible) {
            return;
        }
        mVPMatrix = vpMatrix;
        if (uvsDirty) {
            uvsDirty = false;
            updateUVs();
        }
        if (verticesDirty) {
            verticesDirty = false;
            updateVertices();
        }
        calculateModelMatrix(mParentMatrix);
        k.a.m.a used = sceneMaterial != null ? sceneMaterial : material;
        if (used != null) {
            used.applyParams();
        }
        for (c child : new ArrayList<>(children)) {
            child.mParentMatrix = mMMatrix;
            child.render(camera, vpMatrix, projMatrix, vMatrix, sceneMaterial);
        }
    }

    public void addChild(c child) {
        children.add(child);
        child.mParentMatrix = mMMatrix;
    }

    public boolean removeChild(c child) {
        return children.remove(child);
    }

    public int getNumChildren() {
        return children.size();
    }

    public c getChildAt(int index) {
        return children.get(index);
    }

    public c getChildByName(String childName) {
        for (c child : children) {
            if (childName.equals(child.name)) {
                return child;
            }
        }
        return null;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setMaterial(k.a.m.a material) {
        this.material = material;
    }

    public k.a.m.a getMaterial() {
        return material;
    }

    public void setBackSided(boolean backSided) {
        mBackSided = backSided;
    }

    public void setDoubleSided(boolean doubleSided) {
        mDoubleSided = doubleSided;
    }

    public void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public void setBlendingEnabled(boolean enabled) {
        blendingEnabled = enabled;
    }

    public void setBlendFunc(int sFactor, int dFactor) {
        blendFuncSFactor = sFactor;
        blendFuncDFactor = dFactor;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean needDrawElement() {
        return drawElement;
    }

    public void setDrawElement(boolean drawElement) {
        this.drawElement = drawElement;
    }

    public void setZIndex(int zIndex) {
        this.zIndex = zIndex;
    }

    public int getZIndex() {
        return zIndex;
    }

    protected void setAngle(double angle) {
    }

    public Stack<Vector3> object3DToScreenRect(int[] viewport, float offsetAngle) {
        return null;
    }

    /** The middle of the projected points, as screen x and y; none without points. */
    public double[] getScreenRectCenterPoint(Stack<Vector3> rect) {
        if (rect == null || rect.isEmpty()) {
            return null;
        }
        double x = 0;
        double y = 0;
        for (Vector3 point : rect) {
            x += point.x;
            y += point.y;
        }
        return new double[]{x / rect.size(), y / rect.size()};
    }

    /** The angle in degrees between a point and the centre of this object's vertices as last placed. */
    public double getCenterPointAngle(Vector3 point) {
        FloatBuffer vertices = mGeometry.A();
        int count = mGeometry.q();
        Vector3 center = new Vector3();
        for (int i = 0; i < count; i++) {
            center.add(vertices.get(i * 3), vertices.get(i * 3 + 1), vertices.get(i * 3 + 2));
        }
        center.divide(count).multiply(mMMatrix);
        return center.angle(point);
    }

    /**
     * Children are only dropped from the list here, while Rajawali's Object3D.destroy also
     * destroys each child and its own geometry.
     */
    public void destroy() {
        children.clear();
        material = null;
    }
}
