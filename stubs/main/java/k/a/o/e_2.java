// Stand-in for the SDK's 3D engine (a modified Rajawali): the post-processing manager (PostProcessingManager): its passes, size, target framebuffer and viewport offsets; calls no GL, keeps what is set. Called members only.
package k.a.o;

import java.util.ArrayList;
import java.util.List;

/**
 * g must run first, since it keeps the renderer and makes the screen quad and both render targets.
 * h hands these to each enabled pass, swapping the targets after any pass that asks. The last
 * component in the list is marked to render to the screen.
 */
public class e_2 {
    private final List<c> components = new ArrayList<>();
    private k.a.q.a renderer;
    private k.a.p.b screenQuad;
    private k.a.q.b writeTarget;
    private k.a.q.b readTarget;
    private int width;
    private int height;
    private int targetFb;
    private int offsetX;
    private int offsetY;

    public e_2() {
    }

    public void g(k.a.q.a renderer, int width, int height) {
        this.renderer = renderer;
        screenQuad = new k.a.p.b();
        writeTarget = new k.a.q.b(renderer.getId(), "rt_write", width, height);
        readTarget = new k.a.q.b(renderer.getId(), "rt_read", width, height);
        i(width, height);
    }

    public void a(c component) {
        components.add(component);
        if (component instanceof a) {
            ((a) component).setSize(width, height);
        }
    }

    public void b() {
        components.clear();
    }

    public List<c> c() {
        return components;
    }

    public void i(int width, int height) {
        this.width = width;
        this.height = height;
        for (c component : components) {
            if (component instanceof a) {
                ((a) component).setSize(width, height);
            }
        }
    }

    public void j(int targetFb) {
        this.targetFb = targetFb;
    }

    public int d() {
        return targetFb;
    }

    public void k(int offsetX) {
        this.offsetX = offsetX;
    }

    public void l(int offsetY) {
        this.offsetY = offsetY;
    }

    public int e() {
        return offsetX;
    }

    public int f() {
        return offsetY;
    }

    public void h(long ellapsedTime, double deltaTime) {
        k.a.r.a scene = renderer == null ? null : renderer.getCurrentScene();
        List<c> passes = new ArrayList<>(components);
        for (int index = 0; index < passes.size(); index++) {
            c component = passes.get(index);
            if (component instanceof a && ((a) component).mEnabled) {
                a pass = (a) component;
                pass.mTargetFb = targetFb;
                pass.mRenderToScreen = index == passes.size() - 1;
                pass.render(scene, renderer, screenQuad, writeTarget, readTarget, ellapsedTime, deltaTime);
                if (pass.mNeedsSwap) {
                    k.a.q.b swap = writeTarget;
                    writeTarget = readTarget;
                    readTarget = swap;
                }
            }
        }
    }
}
