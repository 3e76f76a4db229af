/*
 * Keeps named uniform values and sends them to the shader program each time parameters are
 * applied. setUniform stores a value by name, setLocations resolves the location of every name
 * stored so far, and applyParams uploads each value with the GL call that matches its runtime
 * type. A name must be set before setLocations runs, or applyParams skips it.
 */
package com.melsatra.insta360.sdk.render.ext3d.shader;

import android.opengl.GLES20;

import java.nio.FloatBuffer;
import java.util.HashMap;

public class UniformShaderMaterial extends k.a.m.f.c {
    /**
     * Maps each name to its value; setting a name again replaces the earlier value.
     */
    private HashMap<String, Object> uniformValues = new HashMap<>();
    private HashMap<String, Integer> attributeLocations = new HashMap<>();
    private HashMap<String, FloatBuffer> attributeBuffers = new HashMap<>();

    /**
     * Filled by setLocations, and applyParams skips any name that is absent here.
     */
    public HashMap<String, Integer> uniformLocations = new HashMap<>();

    public UniformShaderMaterial(String vertexSource) {
        super(vertexSource);
    }

    public void setUniform(String key, Float value) {
        uniformValues.put(key, value);
    }

    @Override
    public void applyParams() {
        super.applyParams();
        for (String key : uniformValues.keySet()) {
            // Skips names that were set after setLocations ran, since they have no location yet.
            if (uniformLocations.get(key) == null) continue;
            int location = uniformLocations.get(key);
            // Negative locations are skipped.
            if (location >= 0) {
                Object value = uniformValues.get(key);
                // The branch is chosen by the stored object's class, and a value of any other type
                // is not uploaded.
                if (value instanceof Float) {
                    GLES20.glUniform1f(location, (float) value);
                } else if (value instanceof org.rajawali3d.math.vector.Vector2) {
                    org.rajawali3d.math.vector.Vector2 vector = (org.rajawali3d.math.vector.Vector2) value;
                    float[] array = new float[2];
                    array[0] = (float) vector.getX();
                    array[1] = (float) vector.getY();
                    FloatBuffer buffer = FloatBuffer.wrap(array);
                    GLES20.glUniform2fv(location, 1, buffer);
                } else if (value instanceof org.rajawali3d.math.Matrix4) {
                    org.rajawali3d.math.Matrix4 mat = (org.rajawali3d.math.Matrix4) value;
                    GLES20.glUniformMatrix4fv(location, 1, false, mat.getFloatValues(), 0);
                } else if (value instanceof float[]) {
                    // A float[] is sent as one 3x3 matrix, so its first 9 floats are read in
                    // column-major order.
                    float[] mat = (float[]) value;
                    GLES20.glUniformMatrix3fv(location, 1, false, mat, 0);
                } else if (value instanceof org.rajawali3d.math.vector.Vector3) {
                    org.rajawali3d.math.vector.Vector3 ray = (org.rajawali3d.math.vector.Vector3) value;
                    float[] array = new float[3];
                    array[0] = (float) ray.x;
                    array[1] = (float) ray.y;
                    array[2] = (float) ray.z;
                    FloatBuffer buffer = FloatBuffer.wrap(array);
                    GLES20.glUniform3fv(location, 1, buffer);
                } else if (value instanceof Integer) {
                    GLES20.glUniform1i(location, (int) value);
                }
            }
        }

        for (String key : attributeBuffers.keySet()) {
            int location = attributeLocations.get(key);
            if (location >= 0) {
                GLES20.glVertexAttribPointer(location, 2, GLES20.GL_FLOAT, false, 0, attributeBuffers.get(key));
            }
        }
    }

    @Override
    public void setLocations(int shaderHandle) {
        super.setLocations(shaderHandle);

        // Only names stored by this point get a location.
        for (String key : uniformValues.keySet()) {
            int location = getUniformLocation(shaderHandle, key);
            uniformLocations.put(key, location);
        }

        for (String key : attributeBuffers.keySet()) {
            int location = GLES20.glGetAttribLocation(shaderHandle, key);
            GLES20.glEnableVertexAttribArray(location);
            attributeLocations.put(key, location);
        }
    }

    /**
     * Integer values go through glUniform1i, the call GL uses for int and sampler uniforms.
     */
    public void setUniform(String key, Integer value) {
        uniformValues.put(key, value);
    }

    public void setUniform(String key, org.rajawali3d.math.Matrix4 value) {
        uniformValues.put(key, value);
    }
}
