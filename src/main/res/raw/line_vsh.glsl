// Position indicator line, blended like the glass between its tilted and flat positions.
uniform mat4 uMVPMatrix;
uniform float vertexBlendFactor;
attribute vec3 aLinePosition;
attribute vec3 aLinePositionFlat;
attribute vec2 aLineTexCoord;
varying vec2 vTexCoord;

void main() {
    gl_Position = uMVPMatrix * vec4(mix(aLinePosition, aLinePositionFlat, vertexBlendFactor), 1.0);
    vTexCoord = aLineTexCoord;
}
