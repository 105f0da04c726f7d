// Editor frame vertex shader (FrameRenderer): the shot-glass geometry blended to the flat strip.
uniform mat4 uMVPMatrix;
uniform float vertexBlendFactor;
attribute vec3 aPosition;
attribute vec3 aPositionFlat;
attribute vec2 aTextureCoord;
varying vec2 vTextureCoord;

void main() {
    gl_Position = uMVPMatrix * vec4(mix(aPosition, aPositionFlat, vertexBlendFactor), 1.0);
    vTextureCoord = aTextureCoord;
}
