// Plain form: the image at the texture coordinate, or with a second image (uDualTexture 1) the two side by side; the other uniforms are the ones the SDK sets on this shader.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D uTexture;
uniform sampler2D uSecondaryTexture;
uniform mat4 uTextureMatrix;
uniform float uWidth;
uniform float uHeight;
uniform mat4 uRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
uniform vec3 uVector;
uniform int uTest;
uniform int uDualTexture;

void main() {
    vec2 uv = (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy;
    if (uDualTexture == 1 && uv.x >= 0.5) {
        gl_FragColor = texture2D(uSecondaryTexture, vec2(uv.x * 2.0 - 1.0, uv.y));
    } else if (uDualTexture == 1) {
        gl_FragColor = texture2D(uTexture, vec2(uv.x * 2.0, uv.y));
    } else {
        gl_FragColor = texture2D(uTexture, uv);
    }
}
