#version 150

// Sampler0 is the depth of the opaque scene; the mist hides each pixel by its distance from the eye.
uniform sampler2D Sampler0;
uniform mat4 InvProjection;
uniform vec3 MistColor;
uniform float Density;

in vec2 texCoord;

out vec4 fragColor;

void main() {
    float depth = texture(Sampler0, texCoord).r;
    vec4 view = InvProjection * vec4(vec3(texCoord, depth) * 2.0 - 1.0, 1.0);
    float distance = length(view.xyz / view.w);
    fragColor = vec4(MistColor, 1.0 - exp(-Density * distance));
}
