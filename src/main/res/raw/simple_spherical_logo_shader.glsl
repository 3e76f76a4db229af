// Plain form: the sticker image at the texture coordinate (mirrored when asked), its alpha times uAlpha; the other uniforms are the ones the SDK sets on this shader.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D uTexture;
uniform int uFrameCounter;
uniform float uCircleWidth;
uniform float uCircleHeight;
uniform float uCircleRadius;
uniform float uRotation;
uniform float uAngle;
uniform mat4 uMatrix;
uniform mat4 uPreMatrix;
uniform mat4 uPostMatrix;
uniform float uAlpha;
uniform mat4 uOffsetMatrix;
uniform float uCenterTheta;
uniform int uHorizontalMirrorImage;

void main() {
    vec2 uv = vTextureCoord;
    if (uHorizontalMirrorImage == 1) {
        uv.x = 1.0 - uv.x;
    }
    vec4 color = texture2D(uTexture, uv);
    gl_FragColor = vec4(color.rgb, color.a * uAlpha);
}
