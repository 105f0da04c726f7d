precision mediump float;
uniform sampler2D sLine;
varying vec2 vTexCoord;

void main() {
    gl_FragColor = texture2D(sLine, vTexCoord);
}
