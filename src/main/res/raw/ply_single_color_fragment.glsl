// Fragment shader of the 3D model view (GLSL ES 1.00).
// shaderFrag 1: the per-vertex colour; shaderFrag 2: the texture (model texture or label bitmap).
precision mediump float;

uniform int shaderFrag;
uniform sampler2D u_TextureUnit;

varying vec4 v_Color;
varying vec2 v_TextureCoordinates;

void main() {
    if (shaderFrag == 2) {
        gl_FragColor = texture2D(u_TextureUnit, v_TextureCoordinates);
    } else {
        gl_FragColor = v_Color;
    }
}
