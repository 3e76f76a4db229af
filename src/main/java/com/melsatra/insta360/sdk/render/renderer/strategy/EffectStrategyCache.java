package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * Held by the renderer and dropped on destroy; the SDK keeps nothing in it.
 */
public class EffectStrategyCache {
}
