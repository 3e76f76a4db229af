/*
 * Contract for a touchable sticker region: handlers for single and multi-touch events, a hit test
 * of a point against a viewport that fills an output vector, deselection, and a z-index getter and
 * setter.
 */
package com.melsatra.insta360.sdk.render.renderer.model.sticker;

import android.view.MotionEvent;

import com.melsatra.insta360.sdk.render.renderer.model.RenderModel;

import org.rajawali3d.math.vector.Vector3;

public interface ITouchArea {

    void setUnselected();

    boolean onAreaMultiTouched(MotionEvent event);

    int onAreaTouched(MotionEvent event, RenderModel renderModel, int[] viewport);

    boolean contains(int[] viewport, float x, float y, Vector3 outRay);

    void setZIndex(int zIndex);

    int getZIndex();
}
