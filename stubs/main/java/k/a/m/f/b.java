// Stand-in for the SDK's 3D engine (a modified Rajawali): the shader base (AShaderBase): uniforms kept by name, attributes and varyings; calls no GL, keeps what is set. Called members only.
package k.a.m.f;

import java.util.HashMap;
import java.util.Map;

/**
 * Uniforms, attributes and varyings are kept in maps keyed by name, so adding one under a name
 * already used replaces the earlier entry; the GL-facing methods do nothing.
 */
public abstract class b {
    public enum b_2 {
        FLOAT, VEC2, VEC3, VEC4, MAT3, MAT4, INT, SAMPLER2D
    }

    public static class r {
        private final String name;
        private final b_2 type;
        private r value;

        public r(String name, b_2 type) {
            this.name = name;
            this.type = type;
        }

        public void p(r value) {
            this.value = value;
        }
    }

    private final Map<String, Object> uniforms = new HashMap<>();
    private final Map<String, r> attributes = new HashMap<>();
    private final Map<String, r> varyings = new HashMap<>();
    private boolean needsBuild = true;

    public void initialize() {
    }

    public void main() {
    }

    public void applyParams() {
    }

    public void setLocations(int programHandle) {
    }

    public void setNeedsBuild(boolean needsBuild) {
        this.needsBuild = needsBuild;
    }

    public r addAttribute(String name, b_2 dataType) {
        r attribute = new r(name, dataType);
        attributes.put(name, attribute);
        return attribute;
    }

    public r addVarying(String name, b_2 dataType) {
        r varying = new r(name, dataType);
        varyings.put(name, varying);
        return varying;
    }

    /** GL gives locations; without GL none is found. */
    public int getUniformLocation(int programHandle, String name) {
        return -1;
    }

    public int getAttribLocation(int programHandle, String name) {
        return -1;
    }

    public void setUniform1f(String name, float value) {
        uniforms.put(name, value);
    }

    public void setUniform1i(String name, int value) {
        uniforms.put(name, value);
    }

    public void setUniform3fv(String name, float[] value) {
        uniforms.put(name, value);
    }

    public void setUniformMatrix4fv(String name, float[] value) {
        uniforms.put(name, value);
    }
}
