package com.melsatra.insta360.sdk.render.renderer.strategy;

/**
 * The strategy for a slow-motion (120 fps) panorama video: it is drawn on the stitch sphere and
 * seen from the centre, with the perspective view's field of view and ranges.
 */
public class SlomoStrategy extends PerspectiveStrategy {
}
