/*
 * Turns a source texture into one full-target quad draw on the GL thread. The constructor only
 * records type, size and flip. init compiles the vertex shader with the 2D or OES fragment shader,
 * links them, caches attribute and uniform locations and builds the vertex buffers. render reuses
 * all of these for each frame, and deInit frees the program. setTargetFb may be called at any time
 * and takes effect at the next render. Every call needs the same GL context current.
 */
package com.melsatra.arcompose;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Draws a 2D or OES texture over the whole target at the output size, through the texture matrix
 * given to render, flipped vertically when asked. The IMU matrix is not used: the projection is
 * kept as it is.
 */
public class DefaultTexRenderer implements Renderer {
    /**
     * GLES20 defines no constant for the external-image target, so it is kept here for binding OES
     * textures in render.
     */
    private static final int GL_TEXTURE_EXTERNAL_OES = 0x8D65;

    private static final String VERTEX_SHADER =
            "uniform mat4 uTexMatrix;\n" +
            "attribute vec4 aPosition;\n" +
            "attribute vec4 aTextureCoord;\n" +
            "varying vec2 vTextureCoord;\n" +
            "void main() {\n" +
            "    gl_Position = aPosition;\n" +
            "    vTextureCoord = (uTexMatrix * aTextureCoord).xy;\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform sampler2D sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    private static final String FRAGMENT_SHADER_OES =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    // A quad over the whole target, drawn as a triangle strip.
    private static final float[] POSITIONS = {-1, -1, 1, -1, -1, 1, 1, 1};
    /**
     * Texture coordinates per vertex in POSITIONS order, so vertex (-1,-1) samples (0,0) and
     * vertex (1,1) samples (1,1).
     */
    private static final float[] TEX_COORDS = {0, 0, 1, 0, 0, 1, 1, 1};
    /**
     * The same corners with V swapped: vertex (-1,-1) now samples (0,1) and vertex (-1,1) samples
     * (0,0), so each texture row is drawn at the mirrored height.
     */
    private static final float[] TEX_COORDS_FLIP_V = {0, 1, 1, 1, 0, 0, 1, 0};

    private final TextureType mTextureType;
    private final int mWidth;
    private final int mHeight;
    private final boolean mFlipV;
    /**
     * -1 draws into whatever framebuffer is bound when render is called.
     */
    private int mTargetFb = -1;

    /**
     * Created in init and read by render; mProgram is 0 before init, after a failed link and after
     * deInit.
     */
    private int mProgram;
    private int maPosition;
    private int maTextureCoord;
    private int muTexMatrix;
    private FloatBuffer mPositions;
    private FloatBuffer mTexCoords;

    public DefaultTexRenderer(TextureType textureType, int width, int height, boolean flipV) {
        mTextureType = textureType;
        mWidth = width;
        mHeight = height;
        mFlipV = flipV;
    }

    /**
     * Returns 0, or -1 when a shader does not compile or the program does not link.
     */
    @Override
    public int init() {
        // The fragment shader is picked by texture type, since only an OES texture needs
        // samplerExternalOES and its extension directive.
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER,
                mTextureType == TextureType.GL2_OES ? FRAGMENT_SHADER_OES : FRAGMENT_SHADER_2D);
        if (vertexShader == 0 || fragmentShader == 0) {
            return -1;
        }

        mProgram = GLES20.glCreateProgram();
        GLES20.glAttachShader(mProgram, vertexShader);
        GLES20.glAttachShader(mProgram, fragmentShader);
        GLES20.glLinkProgram(mProgram);
        // The linked program keeps the shaders it uses, so deleting them here only marks them; GL
        // frees them along with the program.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(fragmentShader);
        int[] status = new int[1];
        GLES20.glGetProgramiv(mProgram, GLES20.GL_LINK_STATUS, status, 0);
        if (status[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
            return -1;
        }

        // Locations are looked up once here so render does not query them for every frame.
        maPosition = GLES20.glGetAttribLocation(mProgram, "aPosition");
        maTextureCoord = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
        muTexMatrix = GLES20.glGetUniformLocation(mProgram, "uTexMatrix");
        mPositions = toBuffer(POSITIONS);
        // The flip is fixed at construction, so it is baked into the coordinate buffer once.
        mTexCoords = toBuffer(mFlipV ? TEX_COORDS_FLIP_V : TEX_COORDS);
        return 0;
    }

    @Override
    public void deInit() {
        // The check makes deInit a no-op when no program was linked or deInit already ran.
        if (mProgram != 0) {
            GLES20.glDeleteProgram(mProgram);
            mProgram = 0;
        }
    }

    @Override
    public int render(int textureId, float[] stMatrix, float[] IMUMatrix) {
        // Only a target set by setTargetFb is bound: the default -1 keeps the caller's binding,
        // while 0 binds the default framebuffer.
        if (mTargetFb >= 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTargetFb);
        }
        GLES20.glViewport(0, 0, mWidth, mHeight);
        GLES20.glUseProgram(mProgram);

        int target = mTextureType == TextureType.GL2_OES ? GL_TEXTURE_EXTERNAL_OES : GLES20.GL_TEXTURE_2D;
        // sTexture is never set and sampler uniforms start at unit 0, so the texture has to sit on
        // GL_TEXTURE0 for the shader to read it.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(target, textureId);
        // The vertex shader multiplies each texture coordinate by stMatrix, so it must hold 16
        // column-major floats; an identity matrix leaves the coordinates as given.
        GLES20.glUniformMatrix4fv(muTexMatrix, 1, false, stMatrix, 0);

        GLES20.glEnableVertexAttribArray(maPosition);
        GLES20.glVertexAttribPointer(maPosition, 2, GLES20.GL_FLOAT, false, 0, mPositions);
        GLES20.glEnableVertexAttribArray(maTextureCoord);
        GLES20.glVertexAttribPointer(maTextureCoord, 2, GLES20.GL_FLOAT, false, 0, mTexCoords);
        // Four strip vertices give two triangles, (-1,-1),(1,-1),(-1,1) and (1,-1),(-1,1),(1,1),
        // which together cover the whole viewport.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);

        GLES20.glDisableVertexAttribArray(maPosition);
        GLES20.glDisableVertexAttribArray(maTextureCoord);
        // Attribute arrays, texture and program are unbound after the draw so GL code that runs
        // next on this context does not inherit them.
        GLES20.glBindTexture(target, 0);
        GLES20.glUseProgram(0);
        return 0;
    }

    @Override
    public void setTargetFb(int targetFb) {
        mTargetFb = targetFb;
    }

    /**
     * Returns the shader, or 0 when it does not compile.
     */
    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] status = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, status, 0);
        // A shader that fails is deleted here, so callers only check for 0.
        if (status[0] != GLES20.GL_TRUE) {
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    private static FloatBuffer toBuffer(float[] values) {
        FloatBuffer buffer = ByteBuffer.allocateDirect(values.length * 4)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // Four bytes per float in native byte order, as GL reads client arrays; position(0)
        // rewinds after put so the draw starts at the first value, e.g. 8 floats take 32 bytes.
        buffer.put(values).position(0);
        return buffer;
    }
}
