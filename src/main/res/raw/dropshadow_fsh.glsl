precision mediump float;
uniform sampler2D tex;
varying vec2 vTexCoord;
varying float vAlpha;

void main() {
    vec4 color = texture2D(tex, vTexCoord);
    gl_FragColor = vec4(color.rgb, color.a * vAlpha);
}
