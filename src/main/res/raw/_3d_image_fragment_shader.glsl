// Plain form: the image at the texture coordinate; the other uniforms are the ones the SDK sets on this shader.
precision mediump float;
varying vec2 vTextureCoord;
uniform sampler2D uTexture;
uniform mat4 uTextureMatrix;
uniform int index;

void main() {
    vec2 uv = (uTextureMatrix * vec4(vTextureCoord, 0.0, 1.0)).xy;
    gl_FragColor = texture2D(uTexture, uv);
}
