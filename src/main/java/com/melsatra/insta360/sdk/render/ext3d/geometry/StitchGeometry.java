package com.melsatra.insta360.sdk.render.ext3d.geometry;

/**
 * Base of the geometries that stitch two lenses: each vertex has texture coordinates in both
 * lenses and a blend weight (GridGeometry), drawn with a stitch vertex shader set through
 * setVertexShader.
 */
public class StitchGeometry extends k.a.c {
}
