/*
 * Wraps one of three render-target kinds (an Android Surface, a GlTarget or a DualStreamTarget)
 * behind one type, with a Type tag set once in the private constructor. Callers build instances
 * through createNullableObject, which passes null and existing wrappers through unchanged. They
 * then branch on the is or type queries and unwrap with the matching as accessor, which throws on
 * a mismatch. isSameObject compares by reference, so a wrapper matches itself, its wrapped object,
 * or another wrapper around the same object.
 */
package com.melsatra.arcompose;

import android.view.Surface;

import com.melsatra.arplayer.DualStreamTarget;
import com.melsatra.arplayer.GlTarget;

import java.util.Objects;

public class SurfaceLike {

    public enum Type {
        NONE,
        SURFACE,
        GLTARGET,
        DUALSTREAM_TARGET,
    }

    private Type mType = Type.NONE;
    private Surface mSurface;
    private GlTarget mGltarget;
    private DualStreamTarget mDualStreamTarget;

    /**
     * Accepts only Surface, GlTarget or DualStreamTarget and throws for anything else, so a
     * constructed instance never keeps the NONE tag and exactly one of the three fields is
     * non-null.
     */
    private SurfaceLike(Object object) {
        Objects.requireNonNull(object, "SurfaceLike don't accept null pointer");
        if (object instanceof Surface) {
            mSurface = (Surface) object;
            mType = Type.SURFACE;

        } else if (object instanceof GlTarget) {
            mGltarget = (GlTarget) object;
            mType = Type.GLTARGET;

        } else if (object instanceof DualStreamTarget) {
            mDualStreamTarget = (DualStreamTarget) object;
            mType = Type.DUALSTREAM_TARGET;

        } else {
            throw new RuntimeException("not a type can wrap to SurfaceLike: " + object);
        }
    }
    
    /**
     * An existing SurfaceLike is returned as-is rather than wrapped again, so
     * createNullableObject(createNullableObject(surface)) yields one wrapper around surface.
     */
    public static SurfaceLike createNullableObject(Object object) {
        if (object == null) {
            return null;
        } else if (object instanceof SurfaceLike) {
            return (SurfaceLike) object;
        } else {
            return new SurfaceLike(object);
        }
    }

    /**
     * Only called by isSameObject after null has been ruled out, so the field comparison below
     * cannot match one of the two unset, null fields.
     */
    private boolean isSameInnerObject(Object object) {
        if (object == this) {
            return true;

        } else if (object == mSurface || object == mGltarget || object == mDualStreamTarget) {
            return true;

        } else if (object instanceof SurfaceLike) {
            // Two distinct wrappers count as the same when they hold the identical target
            // instance; no equals() is consulted.
            return innerObject() == ((SurfaceLike) object).innerObject();

        } else {
            return false;
        }
    }

    /**
     * Null-tolerant reference comparison: two nulls are the same through the first check, while
     * null against a non-null value is never the same.
     */
    public static boolean isSameObject(SurfaceLike surfaceLike, Object anotherObject) {
        if (surfaceLike == anotherObject) {
            return true;
        }

        if (anotherObject == null) {
            return false;
        }

        if (surfaceLike == null) {
            return false;

        } else {
            return surfaceLike.isSameInnerObject(anotherObject);
        }
    }

    /**
     * Each as accessor requires the matching tag and otherwise throws a RuntimeException naming
     * the actual type, so check isDualStreamTarget or type() first.
     */
    public DualStreamTarget asDualStreamTarget() {
        if (mType != Type.DUALSTREAM_TARGET) {
            throw new RuntimeException("SurfaceLike Object type: " + mType);
        }
        return mDualStreamTarget;
    }

    public GlTarget asGlTarget() {
        if (mType != Type.GLTARGET) {
            throw new RuntimeException("SurfaceLike Object type: " + mType);
        }
        return mGltarget;
    }

    public Surface asSurface() {
        if (mType != Type.SURFACE) {
            throw new RuntimeException("SurfaceLike Object type: " + mType);
        }
        return mSurface;
    }

    /**
     * The null branch is reached only for NONE, which construction never leaves in place.
     */
    public Object innerObject() {
        if (mType == Type.SURFACE) {
            return mSurface;
        } else if (mType == Type.GLTARGET) {
            return mGltarget;
        } else if (mType == Type.DUALSTREAM_TARGET) {
            return mDualStreamTarget;
        } else {
            return null;
        }
    }

    public boolean isDualStreamTarget() {
        return mType == Type.DUALSTREAM_TARGET;
    }

    public boolean isGlTarget() {
        return mType == Type.GLTARGET;
    }

    public boolean isSurface() {
        return mType == Type.SURFACE;
    }

    @Override
    public String toString() {
        if (mType == Type.SURFACE) {
            return "SurfaceLike(Surface: " + mSurface + ")";
        } else if (mType == Type.GLTARGET) {
            return "SurfaceLike(GlTarget: " + mGltarget + ")";
        } else if (mType == Type.DUALSTREAM_TARGET) {
            return "SurfaceLike(DualStreamTarget: " + mDualStreamTarget + ")";
        } else {
            return "Unknown";
        }
    }

    public Type type() {
        return mType;
    }

    public String typeName() {
        if (mType == Type.SURFACE) {
            return "surface";
        } else if (mType == Type.GLTARGET) {
            return "gltarget";
        } else if (mType == Type.DUALSTREAM_TARGET) {
            return "dualstreamtarget";
        } else {
            return "imagereader";
        }
    }

}
