/*
 * Registers one shader, thaumcraft:eldritch_fog, with the vertex format
 * DefaultVertexFormat.f_85817_, and stores the loaded instance in eldritchFog through the event's
 * callback. An IOException from building the shader propagates out of register, and callers must
 * allow for eldritchFog still being null.
 */
package vellenix.client;

import java.io.IOException;

import com.mojang.blaze3d.vertex.DefaultVertexFormat;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.event.RegisterShadersEvent;

/** The mod's core shaders, loaded with the client's resources. */
final class LegacyLightmapShaders {
    /** The full-screen eldritch mist pass over a shader pack's depth; null until the shaders load. */
    static ShaderInstance eldritchFog;

    private LegacyLightmapShaders() {}

    static void register(RegisterShadersEvent event) throws IOException {
        event.registerShader(new ShaderInstance(event.getResourceProvider(),
                ResourceLocation.fromNamespaceAndPath("thaumcraft", "eldritch_fog"), DefaultVertexFormat.f_85817_),
                shader -> eldritchFog = shader);
    }
}
