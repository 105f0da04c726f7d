#extension GL_OES_EGL_image_external : require
// Editor frame fragment shader: the decoded video frame (external texture, unit 0) turned by
// xOffset, with the stacked and upside-down layouts of shotglass_fsh.
precision mediump float;
uniform samplerExternalOES sVideo;
uniform float xOffset;
uniform float stackedAtCoord;
uniform float upsideDown;
varying vec2 vTextureCoord;

void main() {
    float u = fract(vTextureCoord.x + xOffset);
    float v = vTextureCoord.y;
    if (upsideDown > 0.5) {
        u = 1.0 - u;
        v = 1.0 - v;
    }
    vec2 coord = vec2(u, v);
    if (stackedAtCoord < 1.0) {
        float second = step(stackedAtCoord, u);
        coord = vec2((u - second * stackedAtCoord) / stackedAtCoord, (v + second) * 0.5);
    }
    gl_FragColor = texture2D(sVideo, coord);
}
