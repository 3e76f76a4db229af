/*
 * Holds the per-vertex data of a slices by stacks grid, two texture coordinate sets and paired
 * blend weights, and moves it into GPU buffers. Subclasses fill the arrays; uploadBuffers creates
 * the extra right-coordinate and alpha buffers and passes their handles to the renderer through
 * bindBuffers, updateBuffers refreshes all three later, and destroy deletes the GL buffers and
 * drops the arrays.
 */
package com.melsatra.insta360.sdk.render.ext3d.geometry;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

public class GridGeometry extends StitchGeometry {


    protected com.melsatra.insta360.sdk.render.ext3d.renderer.BlendRenderer renderer;
    protected float[] leftTexCoords;
    protected float[] rightTexCoords;
    /**
     * Two floats per vertex, a weight and its complement, which is why it is sized like the
     * coordinate arrays.
     */
    protected float[] blendAlphas;

    protected k.a.e_2 rightTexCoordBuffer;
    protected k.a.e_2 blendAlphaBuffer;

    protected int slices;
    protected int stacks;

    public void setRenderer(com.melsatra.insta360.sdk.render.ext3d.renderer.BlendRenderer renderer) {
        this.renderer = renderer;
        //make sure the to-be-updated data is bound to the current geometry
        bindBuffers();
    }

    public GridGeometry(int slices, int stacks) {
        this.slices = slices;
        this.stacks = stacks;

        // One u,v pair per vertex, e.g. slices=4 and stacks=2 give 15 vertices and 30 floats.
        leftTexCoords = new float[(slices + 1) * (stacks + 1) * 2];
        rightTexCoords = new float[(slices + 1) * (stacks + 1) * 2];
        blendAlphas = new float[(slices + 1) * (stacks + 1) * 2];

        rightTexCoordBuffer = new k.a.e_2();
        blendAlphaBuffer = new k.a.e_2();

        rightTexCoordBuffer.d = GLES20.GL_ARRAY_BUFFER;
        rightTexCoordBuffer.b = k.a.b.a.FLOAT_BUFFER;
        blendAlphaBuffer.d = GLES20.GL_ARRAY_BUFFER;
        blendAlphaBuffer.b = k.a.b.a.FLOAT_BUFFER;
    }

    /**
     * Each array is copied into a new direct native-order buffer of length*4 bytes; left
     * coordinates go to the slot given by mGeometry.v(), the other two to this class's own
     * buffers.
     */
    protected void updateBuffers() {

        android.util.Log.i("Geometry", "updateBuffers");
        FloatBuffer buffer = ByteBuffer.allocateDirect(leftTexCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(leftTexCoords);
        mGeometry.b(mGeometry.v(), buffer, 0);

        buffer = ByteBuffer.allocateDirect(rightTexCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(rightTexCoords);
        mGeometry.b(rightTexCoordBuffer, buffer, 0);

        buffer = ByteBuffer.allocateDirect(blendAlphas.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        buffer.put(blendAlphas);
        mGeometry.b(blendAlphaBuffer, buffer, 0);
    }

    /**
     * Must run after the arrays are filled, because it copies their contents at the time of the
     * call.
     */
    protected void uploadBuffers() {
        FloatBuffer buffer1 = ByteBuffer.allocateDirect(rightTexCoords.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        FloatBuffer buffer2 = ByteBuffer.allocateDirect(blendAlphas.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();

        buffer1.put(rightTexCoords);
        buffer2.put(blendAlphas);
        rightTexCoordBuffer.c = buffer1;
        blendAlphaBuffer.c = buffer2;

        // bindBuffers runs after mGeometry.f has been called on both buffers, so the a values it
        // hands to the renderer are read only then.
        mGeometry.f(rightTexCoordBuffer);
        mGeometry.f(blendAlphaBuffer);
        bindBuffers();
    }

    @Override
    public void destroy() {
        // Each a value is passed to glDeleteBuffers as the GL buffer name; nulling the fields
        // makes a repeated destroy skip this part.
        if (rightTexCoordBuffer != null) {
            GLES20.glDeleteBuffers(1, new int[]{rightTexCoordBuffer.a}, 0);

            if (rightTexCoordBuffer.c != null) {
                rightTexCoordBuffer.c.clear();
                rightTexCoordBuffer.c = null;
            }

            rightTexCoordBuffer = null;
        }

        if (blendAlphaBuffer != null) {
            GLES20.glDeleteBuffers(1, new int[]{blendAlphaBuffer.a}, 0);

            if (blendAlphaBuffer.c != null) {
                blendAlphaBuffer.c.clear();
                blendAlphaBuffer.c = null;
            }

            blendAlphaBuffer = null;
        }

        leftTexCoords = null;

        blendAlphas = null;

        rightTexCoords = null;

        super.destroy();
    }


    protected void bindBuffers() {
        // Without a renderer nothing is bound; setRenderer calls this again so handles created
        // earlier still reach it.
        if (renderer != null) {
            renderer.setAlphaBufferHandle(blendAlphaBuffer.a);
            renderer.setRightTexCoordBufferHandle(rightTexCoordBuffer.a);
        }
    }
}
