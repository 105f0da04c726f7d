#extension GL_OES_EGL_image_external : require
// Shot-glass / panorama fragment shader. The video is the external texture on unit 0, the photo
// sPhoto, the pinned-window overlay sOverlay. xOffset turns the image (a fraction of a turn),
// yOffset pans it; a stacked frame keeps its two halves one above the other (stackedAtCoord 0.5).
precision mediump float;
uniform samplerExternalOES sVideo;
uniform sampler2D sPhoto;
uniform sampler2D sOverlay;
uniform float xOffset;
uniform float yOffset;
uniform float stackedAtCoord;
uniform float upsideDown;
uniform float uVideoBlendFactor;
uniform float uOverlayBlendFactor;
varying vec2 vTextureCoord;

void main() {
    float u = fract(vTextureCoord.x + xOffset);
    float v = clamp(vTextureCoord.y + yOffset, 0.0, 1.0);
    if (upsideDown > 0.5) {
        u = 1.0 - u;
        v = 1.0 - v;
    }
    vec2 coord = vec2(u, v);
    if (stackedAtCoord < 1.0) {
        float second = step(stackedAtCoord, u);
        coord = vec2((u - second * stackedAtCoord) / stackedAtCoord, (v + second) * 0.5);
    }
    vec4 color = mix(texture2D(sPhoto, coord), texture2D(sVideo, coord), uVideoBlendFactor);
    vec4 overlay = texture2D(sOverlay, vTextureCoord);
    gl_FragColor = vec4(mix(color.rgb, overlay.rgb, overlay.a * uOverlayBlendFactor), 1.0);
}
