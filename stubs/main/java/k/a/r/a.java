// Stand-in for the SDK's 3D engine (a modified Rajawali): a scene (Scene): its children, cameras and background; rendering runs the render hooks the SDK overrides; calls no GL, keeps what is set. Called members only.
package k.a.r;

import java.util.ArrayList;
import java.util.List;

import org.rajawali3d.math.Matrix4;

public class a {
    protected final k.a.q.a mRenderer;
    private final List<k.a.c> children = new ArrayList<>();
    private final List<k.a.i.a> cameras = new ArrayList<>();
    private k.a.i.a camera;
    private int backgroundColor;

    public a(k.a.q.a renderer) {
        mRenderer = renderer;
        camera = new k.a.i.a();
        cameras.add(camera);
    }

    public void initScene() {
    }

    public void reload() {
    }

    public void resetGLState() {
    }

    public void destroyScene() {
        children.clear();
        cameras.clear();
    }

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public k.a.i.a getCamera() {
        return camera;
    }

    public void switchCamera(k.a.i.a camera) {
        if (!cameras.contains(camera)) {
            cameras.add(camera);
        }
        this.camera = camera;
    }

    public void setCamera(k.a.i.a camera) {
        cameras.remove(this.camera);
        switchCamera(camera);
    }

    public boolean addChildNow(k.a.c child) {
        return children.add(child);
    }

    public boolean removeChildNow(k.a.c child) {
        return children.remove(child);
    }

    /**
     * The elapsed time, delta time and render target are ignored here, unlike Rajawali's Scene,
     * which binds a given target and draws into it.
     */
    public void render(long ellapsedTime, double deltaTime, k.a.q.b renderTarget, k.a.m.a sceneMaterial) {
        a(sceneMaterial);
    }

    protected void a(k.a.m.a sceneMaterial) {
        renderChildren(sceneMaterial);
    }

    public void renderChildren(k.a.m.a sceneMaterial) {
        Matrix4 viewMatrix = camera.o();
        Matrix4 projectionMatrix = camera.m();
        Matrix4 vpMatrix = projectionMatrix.clone().multiply(viewMatrix);
        for (k.a.c child : new ArrayList<>(children)) {
            child.render(camera, vpMatrix, projectionMatrix, viewMatrix, sceneMaterial);
        }
    }
}
