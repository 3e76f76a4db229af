// Plain form: the image at both texture coordinates (the second from the second image when uDualTexture is 1), mixed by vAlpha; the other uniforms are the ones the SDK sets on this shader.
precision mediump float;
varying vec2 vTextureCoord;
varying vec2 vSecondTextureCoord;
varying vec2 vAlpha;
uniform sampler2D uTexture;
uniform sampler2D uSecondaryTexture;
uniform mat4 uTextureMatrix;
uniform float uBlendAngle;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
uniform mat4 uRotMat;
uniform int uAlphaRecalculate;
uniform int uIsPlanarModel;
uniform float uWidth;
uniform float uHeight;
uniform int uDualTexture;

void main() {
    vec2 uv = (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy;
    vec2 uv2 = (uTextureMatrix * vec4(vSecondTextureCoord, 0.0, 1.0)).xy;
    vec4 first = texture2D(uTexture, uv);
    vec4 second = uDualTexture == 1 ? texture2D(uSecondaryTexture, uv2) : texture2D(uTexture, uv2);
    gl_FragColor = mix(second, first, vAlpha.x);
}
