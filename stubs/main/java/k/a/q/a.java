// Stand-in for the SDK's 3D engine (a modified Rajawali): the renderer (Renderer): its id, scenes, queued frame tasks and viewport; a frame runs the tasks and the render hooks the SDK overrides; while rendering, it asks its surface for frames at its frame rate; calls no GL, keeps what is set. Called members only.
package k.a.q;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import org.rajawali3d.materials.textures.ATexture;

public abstract class a {
    /** The material manager (MaterialManager); the stand-in keeps no materials. */
    public static class MaterialManager {
        public void h() {
        }
    }

    private static final AtomicInteger ids = new AtomicInteger();

    protected Context context;
    protected int C;
    protected int D;
    protected int E = -1;
    protected int F = -1;
    protected boolean Q;
    protected org.rajawali3d.materials.textures.d_2 G;
    protected MaterialManager H = new MaterialManager();
    private final String id;
    private final List<k.a.r.a> scenes = new ArrayList<>();
    private k.a.r.a currentScene;
    private final LinkedList<Runnable> frameTasks = new LinkedList<>();
    private boolean rendering;
    private boolean sceneCachingEnabled = true;
    private k.a.k.a.a_2 antiAliasingMode;
    private k.a.t.a fpsUpdateListener;
    private int viewportWidth;
    private int viewportHeight;
    private long startTime = System.nanoTime();
    private long lastRender = startTime;
    private int frameCount;
    private long lastFpsTime = startTime;
    private k.a.k.a surface;
    private double frameRate;
    private ScheduledExecutorService frameTimer;

    public a(Context context, boolean registerForResources) {
        this.context = context;
        id = "renderer_" + ids.incrementAndGet();
        k.a.t.j_2.b = new WeakReference<>(context);
        G = org.rajawali3d.materials.textures.d_2.f(id);
        currentScene = a();
        scenes.add(currentScene);
    }

    public Context getContext() {
        return context;
    }

    public String getId() {
        return id;
    }

    protected k.a.r.a a() {
        return new k.a.r.a(this);
    }

    protected abstract void initScene();

    public abstract void onTouchEvent(MotionEvent event);

    public abstract void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xOffsetPixels, int yOffsetPixels);

    public k.a.r.a getCurrentScene() {
        return currentScene;
    }

    public void c() {
        scenes.clear();
    }

    public boolean getSceneCachingEnabled() {
        return sceneCachingEnabled;
    }

    public void setAntiAliasingMode(k.a.k.a.a_2 mode) {
        antiAliasingMode = mode;
    }

    public void setFPSUpdateListener(k.a.t.a listener) {
        fpsUpdateListener = listener;
    }

    public boolean addTexture(ATexture texture) {
        G.add(texture);
        return true;
    }

    public int getDefaultViewportWidth() {
        return C;
    }

    public int getDefaultViewportHeight() {
        return D;
    }

    public void setViewPort(int width, int height) {
        viewportWidth = width;
        viewportHeight = height;
        if (currentScene != null && currentScene.getCamera() != null) {
            currentScene.getCamera().t(width, height);
        }
    }

    public boolean internalOfferTask(Runnable task) {
        synchronized (frameTasks) {
            return frameTasks.offer(task);
        }
    }

    public boolean runOnRenderThread(d_2 task) {
        return internalOfferTask(task);
    }

    public void setRenderSurface(k.a.k.a surface) {
        this.surface = surface;
    }

    /** The rate at which, while rendering, it asks its surface for frames; 0 asks for none. */
    public void setFrameRate(double frameRate) {
        this.frameRate = frameRate;
    }

    public synchronized void startRendering() {
        if (!rendering) {
            rendering = true;
            startTime = System.nanoTime();
            lastRender = startTime;
            if (surface != null && frameRate > 0) {
                frameTimer = Executors.newSingleThreadScheduledExecutor(task -> {
                    Thread thread = new Thread(task, "FrameTimer");
                    thread.setDaemon(true);
                    return thread;
                });
                frameTimer.scheduleAtFixedRate(surface::requestRenderUpdate, 0, (long) (1000 / frameRate), TimeUnit.MILLISECONDS);
            }
        }
    }

    public synchronized boolean stopRendering() {
        boolean wasRendering = rendering;
        rendering = false;
        if (frameTimer != null) {
            frameTimer.shutdownNow();
            frameTimer = null;
        }
        return wasRendering;
    }

    public void onResume() {
        if (Q) {
            startRendering();
        }
    }

    public void onPause() {
        stopRendering();
    }

    public void onDestroy() {
        stopRendering();
        synchronized (frameTasks) {
            frameTasks.clear();
        }
        G.i();
        H.h();
    }

    /**
     * Only the size is recorded here, with no GL state prepared, unlike Rajawali's renderer, which
     * sets up its GL context's state when the surface is created.
     */
    public void onRenderSurfaceCreated(EGLConfig config, GL10 gl, int width, int height) {
        C = width;
        D = height;
    }

    public void onRenderSurfaceSizeChanged(GL10 gl, int width, int height) {
        C = width;
        D = height;
        setViewPort(E > -1 ? E : C, F > -1 ? F : D);
        if (!Q) {
            currentScene.resetGLState();
            initScene();
            currentScene.initScene();
        }
        Q = true;
        startRendering();
    }

    public void onRenderSurfaceDestroyed(SurfaceTexture surfaceTexture) {
        stopRendering();
    }

    /** Runs the queued frame tasks, then draws the frame. */
    public void onRenderFrame(GL10 gl) {
        while (true) {
            Runnable task;
            synchronized (frameTasks) {
                task = frameTasks.poll();
            }
            if (task == null) {
                break;
            }
            task.run();
        }
        long now = System.nanoTime();
        double deltaTime = (now - lastRender) / 1e9;
        lastRender = now;
        // No GL clearing or viewport call happens before the scene is drawn, unlike Rajawali,
        // where each frame runs against a live GL context.
        drawFrame(now - startTime, deltaTime);
        if (++frameCount % 50 == 0) {
            double fps = 50 / ((now - lastFpsTime) / 1e9);
            lastFpsTime = now;
            if (fpsUpdateListener != null) {
                fpsUpdateListener.onFPSUpdate(fps);
            }
        }
    }

    protected void drawFrame(long ellapsedTime, double deltaTime) {
        a(ellapsedTime, deltaTime);
    }

    protected void a(long ellapsedTime, double deltaTime) {
        currentScene.render(ellapsedTime, deltaTime, null, null);
    }
}
