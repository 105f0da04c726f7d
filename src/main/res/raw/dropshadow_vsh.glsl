// Drop shadow under the shot glass; it fades out as the view tilts to the flat panorama.
uniform mat4 uMVPMatrix;
uniform float uVertexBlendFactor;
attribute vec3 aShadowPosition;
attribute vec2 aShadowTexCoord;
varying vec2 vTexCoord;
varying float vAlpha;

void main() {
    gl_Position = uMVPMatrix * vec4(aShadowPosition, 1.0);
    vTexCoord = aShadowTexCoord;
    vAlpha = 1.0 - uVertexBlendFactor;
}
