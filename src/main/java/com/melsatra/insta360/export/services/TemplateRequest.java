/*
 * Serializable request for template exports. It keeps the render model's class as a name so it
 * survives serialization, and builds a new RenderModel for each key by reflection. It also stores
 * fps, duration and frame animations.
 */
package com.melsatra.insta360.export.services;

import com.melsatra.insta360.sdk.render.renderer.animation.FrameAnimation.IFrameAnimation;
import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

public class TemplateRequest extends BaseRequest implements Serializable {
    private static final long serialVersionUID = -5716848971747145333L;

    private int mFps;
    private long mDuration;
    private boolean mNeedAutoResize;
    /**
     * Stored as a class name rather than a Class object.
     */
    private String mRenderModel;
    private List<IFrameAnimation> mFrameAnimations;

    public TemplateRequest(Class renderModelClass) {
        // Any class is accepted here; a failure shows up only later, in getRenderModel.
        mRenderModel = renderModelClass.getName();
        mFrameAnimations = new ArrayList<>();
    }

    public long getDuration() {
        return mDuration;
    }

    public int getFps() {
        return mFps;
    }

    public List<IFrameAnimation> getFrameAnimations() {
        // Returns the internal list, so callers add animations to it directly.
        return mFrameAnimations;
    }

    public RenderModel getRenderModel(String key) {
        // Needs a public constructor that takes one String. The listed reflective exceptions are
        // printed and null is returned, so callers must check for null. On success the auto-resize
        // flag is applied to the model's camera.
        RenderModel renderModel = null;
        try {
            renderModel = (RenderModel) Class.forName(mRenderModel).getConstructor(String.class).newInstance(key);
            renderModel.getCamera().s(mNeedAutoResize);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return renderModel;
    }

    public void setDuration(long duration) {
        mDuration = duration;
    }

    public void setFps(int fps) {
        mFps = fps;
    }

    public void setNeedAutoResize(boolean needAutoResize) {
        mNeedAutoResize = needAutoResize;
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TemplateRequest{");
        sb.append(super.toString());
        sb.append("mFps=").append(mFps);
        sb.append(", mDuration=").append(mDuration);
        sb.append(", mNeedAutoResize=").append(mNeedAutoResize);
        sb.append(", mRenderModel='").append(mRenderModel).append('\'');
        sb.append(", mFrameAnimations=").append(mFrameAnimations);
        sb.append('}');
        return sb.toString();
    }
}
