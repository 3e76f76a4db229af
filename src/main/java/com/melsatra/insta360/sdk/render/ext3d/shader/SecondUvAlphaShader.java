/*
 * Adds two per-vertex inputs to a shader, a second texture coordinate and an alpha value, each
 * declared as a two-float attribute with a matching varying. initialize declares them and main
 * adds their statements after the parent's body. setLocations looks up their attribute locations,
 * and applyParams points each attribute at a GL buffer whose handle must first be set through the
 * two setters.
 */
package com.melsatra.insta360.sdk.render.ext3d.shader;

import android.opengl.GLES20;

public class SecondUvAlphaShader extends k.a.m.f.e_2 {

    private k.a.m.f.b.r secondTexCoordAttribute;
    private k.a.m.f.b.r secondTexCoordVarying;

    private k.a.m.f.b.r alphaAttribute;
    private k.a.m.f.b.r alphaVarying;

    /**
     * These buffer handles stay 0 until setSecondTexCoordBuffer and setAlphaBuffer are called.
     */
    private int secondTexCoordBuffer;
    private int alphaBuffer;
    private int secondTexCoordLocation;
    private int alphaLocation;

    @Override
    public void initialize() {
        super.initialize();
        secondTexCoordAttribute = (k.a.m.f.b.r) addAttribute("aSecondTextureCoord", k.a.m.f.b.b_2.VEC2);
        alphaAttribute = (k.a.m.f.b.r) addAttribute("aAlpha", k.a.m.f.b.b_2.VEC2);

        alphaVarying = (k.a.m.f.b.r) addVarying("vAlpha", k.a.m.f.b.b_2.VEC2);
        secondTexCoordVarying = (k.a.m.f.b.r) addVarying("vSecondTextureCoord", k.a.m.f.b.b_2.VEC2);
    }

    @Override
    public void main() {
        super.main();
        // Runs after super.main(), so these statements follow the parent's shader body.
        secondTexCoordVarying.p(secondTexCoordAttribute);
        alphaVarying.p(alphaAttribute);
    }

    @Override
    public void setLocations(int shaderHandle) {
        // Both attribute locations are looked up by name on the linked program handle before the
        // parent resolves its own.
        secondTexCoordLocation = getAttribLocation(shaderHandle, "aSecondTextureCoord");
        alphaLocation = getAttribLocation(shaderHandle, "aAlpha");

        super.setLocations(shaderHandle);
    }

    @Override
    public void applyParams() {
        super.applyParams();
        // Each buffer is bound, its attribute enabled and read as tightly packed pairs of floats
        // from offset 0; the alpha buffer stays bound to GL_ARRAY_BUFFER afterwards.
        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, secondTexCoordBuffer);
        GLES20.glEnableVertexAttribArray(secondTexCoordLocation);
        GLES20.glVertexAttribPointer(secondTexCoordLocation, 2, GLES20.GL_FLOAT, false, 0, 0);

        GLES20.glBindBuffer(GLES20.GL_ARRAY_BUFFER, alphaBuffer);
        GLES20.glEnableVertexAttribArray(alphaLocation);
        GLES20.glVertexAttribPointer(alphaLocation, 2, GLES20.GL_FLOAT, false, 0, 0);
    }

    public void setSecondTexCoordBuffer(int buffer) {
        this.secondTexCoordBuffer = buffer;
    }

    public void setAlphaBuffer(int buffer) {
        this.alphaBuffer = buffer;
    }
}
