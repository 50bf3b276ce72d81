// Vertex shader of the 3D model view (GLSL ES 1.00).
// a_Position and vColor may be given with 3 components: w and alpha then default to 1.
uniform mat4 u_MVP;
uniform float u_PointThickness;

attribute vec4 a_Position;
attribute vec4 vColor;
attribute vec2 a_TextureCoordinates;

varying vec4 v_Color;
varying vec2 v_TextureCoordinates;

void main() {
    v_Color = vColor;
    v_TextureCoordinates = a_TextureCoordinates;
    gl_PointSize = u_PointThickness;
    gl_Position = u_MVP * a_Position;
}
