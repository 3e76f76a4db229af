// Plain form: the image at the texture coordinate; the other uniforms are the ones the SDK sets on this shader.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform float uWidth;
uniform float uHeight;
uniform float uBlendAngle;
uniform mat4 uRotMat;
uniform mat4 uPreRotation;
uniform mat4 uPostRotation;
uniform int uLeftCircleMirror;
uniform int uAlphaRecalculate;

void main() {
    vec2 uv = (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy;
    gl_FragColor = texture2D(uTexture, uv);
}
