/*
 * Abstract base for a panorama model that hangs its content under a chain of nested c layers, so
 * children added, looked up or removed through its overrides go to the deepest layer. Subclasses
 * supply initModel, which creates the holders, and initMaterial, which fills imageMaterials and
 * videoMaterials per holder; buildModel runs them once, in that order, behind the built flag.
 * updateTexture then gives each holder either its video or its image material, depending on the
 * texture kind. Work for the render thread is either handed to a renderer or queued here and
 * drained at the start of each render call.
 */
package com.melsatra.insta360.sdk.render.renderer.model;

import android.util.Log;

import com.melsatra.insta360.arutils.source.ISource;
import com.melsatra.insta360.arutils.utils.Insta360Log;
import com.melsatra.insta360.sdk.render.renderer.BasePanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.Insta360PanoRenderer;
import com.melsatra.insta360.sdk.render.renderer.model.sticker.StickerManager;
import com.melsatra.insta360.sdk.render.util.CameraRegistry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import k.a.c;
import k.a.m.a;

import org.rajawali3d.materials.textures.ATexture;

public abstract class RenderModel extends c {

    public static final int DEFAULT_RADIUS = 800;
    public static final int DEFAULT_SEGMENTS_W = 100;
    public static final int DEFAULT_SEGMENTS_H = 50;
    /**
     * Indexed in step with holders: entry i is the material put on holders[i]. Both arrays must be
     * at least holders.length long before updateTexture runs.
     */
    protected a[] imageMaterials = null;
    protected a[] videoMaterials = null;
    protected c[] holders = null;
    protected ATexture curTexture = null;
    protected ATexture secondaryTexture = null;
    /**
     * Set by buildModel or updateModel, whichever runs first; once it is set, neither of them
     * calls initModel again.
     */
    protected boolean built = false;
    /**
     * Holds runnables queued when internalOfferTask gets no renderer; every access locks on the
     * list itself, so offers from other threads can interleave with draining.
     */
    private final LinkedList<Runnable> taskQueue = new LinkedList<>();
    protected k.a.i.a camera;
    protected org.rajawali3d.math.Matrix4 preMatrix = new org.rajawali3d.math.Matrix4();
    protected org.rajawali3d.math.Matrix4 postMatrix = new org.rajawali3d.math.Matrix4();
    protected List<c> layers = new ArrayList<>();
    /**
     * Read by the first constructor's loop; field initializers run before the constructor body, so
     * the value is already 3 there.
     */
    private int layerCount = 3;

    /**
     * Each layer is a new c whose parent is the previous layer, giving this → layers[0] →
     * layers[1] → layers[2] for three layers, with getLastNode returning layers[2]. The camera is
     * then looked up by its tag.
     */
    public RenderModel(String cameraTag) {
        // Build a chain of nested layers; children are attached to the deepest one
        c parent = this;
        for (int i = 0; i < layerCount; i++) {
            c layer = new c();
            if (parent.equals(this)) {
                // The first layer must go through super.addChild, because the overridden addChild
                // forwards to getLastNode, which would call layers.get(-1) on the still-empty list
                // and throw.
                super.addChild(layer);
            } else {
                parent.addChild(layer);
            }
            layers.add(layer);
            parent = layer;
        }
        camera = CameraRegistry.findCameraByTag(cameraTag);
    }

    /**
     * Builds the same layer chain with a caller-chosen depth but looks up no camera, so camera
     * stays null until switchCamera. A layerCount of zero leaves layers empty, and every method
     * that goes through getLastNode then throws IndexOutOfBoundsException.
     */
    public RenderModel(String cameraTag, int layerCount) {
        this.layerCount = layerCount;
        // Replaces the list from the field initializer; that list is still empty at this point, so
        // nothing is lost.
        layers = new ArrayList<>();
        c parent = this;
        for (int i = 0; i < layerCount; i++) {
            c layer = new c();
            if (parent.equals(this)) {
                super.addChild(layer);
            } else {
                parent.addChild(layer);
            }
            layers.add(layer);
            parent = layer;
        }
    }

    /**
     * LinkedList.offer appends and returns true, so the result carries no information.
     */
    private boolean enqueueTask(Runnable task) {
        synchronized (taskQueue) {
            return taskQueue.offer(task);
        }
    }

    @Override
    public void addChild(c child) {
        // The child's name is reset to the empty string, so a child added here can't be found
        // later by a non-empty name.
        c lastNode = getLastNode();
        lastNode.addChild(child);
        child.setName("");
    }

    public void addChildByName(String name, c child) {
        c lastNode = getLastNode();
        lastNode.addChild(child);
        child.setName(name);
    }

    /**
     * Behaves exactly like addChildByName: the tag is stored as the child's name, which is what
     * getChildByTag searches.
     */
    public void addChildByTag(String name, c child) {
        c lastNode = getLastNode();
        lastNode.addChild(child);
        child.setName(name);
    }

    /**
     * initModel must run before initMaterial, because ShaderPlanarStitchLoopModel sizes its
     * material arrays from holders, which initModel creates. A second call, or a call after
     * updateModel, does nothing.
     */
    public void buildModel(BasePanoRenderer renderer, ISource source) {
        if (!built) {
            Insta360Log.i("jason", "before init model");
            initModel(renderer, source);
            Insta360Log.i("jason", "before init material");
            initMaterial(renderer.getId(), source);
            Insta360Log.i("jason", "after init material");
            built = true;
        }
    }

    public k.a.i.a getCamera() {
        return camera;
    }

    @Override
    public c getChildByName(String name) {
        c lastNode = getLastNode();
        return lastNode.getChildByName(name);
    }

    public c getChildByTag(String name) {
        c lastNode = getLastNode();
        return lastNode.getChildByName(name);
    }

    public ATexture getCurTexture() {
        return curTexture;
    }

    public c[] getHolders() {
        return holders;
    }

    /**
     * The deepest layer of the chain, where every content child is attached.
     */
    public c getLastNode() {
        return layers.get(layers.size() - 1);
    }

    public c getLayerAt(int index) {
        return layers.get(index);
    }

    public org.rajawali3d.math.Matrix4 getPostMatrix() {
        return postMatrix;
    }

    public org.rajawali3d.math.Matrix4 getPreMatrix() {
        return preMatrix;
    }

    public boolean hasBuild() {
        return built;
    }

    public abstract void initMaterial(String textureTag, ISource source);

    public abstract void initModel(BasePanoRenderer renderer, ISource source);

    /**
     * With a null renderer the task waits in taskQueue and runs at the start of this model's next
     * render call; otherwise it goes to the renderer's own internalOfferTask.
     */
    public void internalOfferTask(Insta360PanoRenderer renderer, Runnable task) {
        if (renderer == null) {
            enqueueTask(task);
        } else {
            renderer.internalOfferTask(task);
        }
    }

    public boolean is3DModel() {
        return false;
    }

    public double[] object3DToScreenPoint(org.rajawali3d.math.vector.Vector3 point, int[] viewport, org.rajawali3d.math.Matrix4 modelView) {
        return null;
    }

    public void onSurfaceSizeChanged(int width, int height) {

    }

    @Override
    public boolean removeChild(c child) {
        // Removes only from the deepest layer, which is where the addChild methods put children.
        c lastNode = getLastNode();
        return lastNode.removeChild(child);

    }

    @Override
    public void render(k.a.i.a camera, org.rajawali3d.math.Matrix4 projMatrix, org.rajawali3d.math.Matrix4 vMatrix, org.rajawali3d.math.Matrix4 parentMatrix, a ps) {
        // Queued tasks run before drawing, so an orientation set through setOrientationOnGLThread
        // with no renderer takes effect in the same frame.
        drainTasks();
        super.render(camera, projMatrix, vMatrix, parentMatrix, ps);
    }

    public void setOrientationOnGLThread(Insta360PanoRenderer renderer, org.rajawali3d.math.Quaternion orientationQuaternion) {
        setOrientationOnGLThread(renderer, this, orientationQuaternion);
    }

    /**
     * Stores the reference, not a copy, so later changes to the passed matrix are seen by whatever
     * reads preMatrix or postMatrix, such as the subclass shader uniforms; setPreMatrix works the
     * same way.
     */
    public void setPostMatrix(org.rajawali3d.math.Matrix4 postMatrix) {

        this.postMatrix = postMatrix;
    }

    /**
     * Applies at once on the calling thread; the renderer argument is ignored.
     */
    @Deprecated
    public void setPostMatrixOnGLThread(Insta360PanoRenderer renderer, org.rajawali3d.math.Matrix4 animMatrix) {
        setPostMatrix(animMatrix);
    }

    public void setPreMatrix(org.rajawali3d.math.Matrix4 preMatrix) {

        this.preMatrix = preMatrix;
    }

    @Deprecated
    public void setPreMatrixOnGLThread(Insta360PanoRenderer renderer, org.rajawali3d.math.Matrix4 preMatrix) {
        setPreMatrix(preMatrix);
    }

    public Stack<org.rajawali3d.math.vector.Vector3> screenPointTo3D(double x, double y, int[] viewport) {
        return null;
    }

    public void switchCamera(k.a.i.a camera) {
        this.camera = camera;
    }

    /**
     * Matches the exact runtime class only, so a subclass instance does not match its parent type,
     * and a null argument throws NullPointerException.
     */
    public boolean typeEquals(RenderModel r) {
        if (getClass().equals(r.getClass())) {
            return true;
        }
        return false;
    }

    /**
     * Shares the built flag with buildModel: this method calls initModel but never initMaterial,
     * and once it has run, buildModel is skipped.
     */
    public void updateModel(BasePanoRenderer renderer, ISource source) {
        if (!built) {
            Log.i("cccc", "updateModel initModel");
            initModel(renderer, source);
            Log.i("cccc", "updateModel initModele");
            built = true;
        }
    }

    public void updateTexture(ATexture texture) {
        updateTexture(texture, null);
    }

    public void updateTextureCatchException(ATexture texture) throws ATexture.b {
        updateTextureCatchException(texture, null);
    }

    /**
     * Looks the child up by name under the deepest layer and removes it there; returns false when
     * no child has that name.
     */
    public boolean removeChild(String name) {
        c child = getChildByName(name);
        if (child != null) {
            return getLastNode().removeChild(child);
        }
        return false;
    }

    /**
     * The runnable captures the quaternion object, so the orientation applied is whatever that
     * object holds when the task runs, not when it was queued.
     */
    public void setOrientationOnGLThread(Insta360PanoRenderer renderer, final c target, final org.rajawali3d.math.Quaternion orientationQuaternion) {
        internalOfferTask(renderer, new Runnable() {
            @Override
            public void run() {
                target.setOrientation(orientationQuaternion);
            }
        });
    }

    /**
     * Catches ATexture.b and logs it; String.valueOf turns a null message into the text "null"
     * before it reaches Log.e.
     */
    public void updateTexture(ATexture texture, ATexture secondaryTexture) {
        try {
            updateTextureCatchException(texture, secondaryTexture);
        } catch (ATexture.b e) {
            Log.e("RenderModel", String.valueOf(e.getMessage()));
        }
    }

    /**
     * Needs holders and both material arrays from buildModel, and a null texture throws at the log
     * call. For each index, j() is called on both materials; then the video material (for
     * VIDEO_TEXTURE) or the image material receives the texture and any secondary texture, and is
     * set on the holder. curTexture changes only after the loop, so an exception partway leaves
     * earlier holders switched while curTexture still holds the old texture.
     */
    public void updateTextureCatchException(ATexture texture, ATexture secondaryTexture) throws ATexture.b {
        Insta360Log.i("xym", "updateTexture:" + texture.o());
        for (int i = 0; i < holders.length; ++i) {

            videoMaterials[i].j();
            imageMaterials[i].j();

            a material;
            if (texture.p() == ATexture.c.VIDEO_TEXTURE) {
                material = videoMaterials[i];
            } else {
                material = imageMaterials[i];
            }
            material.c(texture);

            if (secondaryTexture != null) {
                secondaryTexture.K("uSecondaryTexture");
                material.c(secondaryTexture);
            }
            holders[i].setMaterial(material);
        }
        curTexture = texture;
        this.secondaryTexture = secondaryTexture;
    }

    public StickerManager getStickerManager() {
        return null;
    }

    /**
     * Each task is polled under the lock but run outside it, so other threads can keep offering
     * while a task runs; tasks added during the drain are picked up by this same loop before it
     * returns.
     */
    private void drainTasks() {
        while (true) {
            Runnable task;
            synchronized (taskQueue) {
                task = taskQueue.poll();
            }
            if (task == null) {
                return;
            }
            task.run();
        }
    }

    public void deInit() {

    }
}
