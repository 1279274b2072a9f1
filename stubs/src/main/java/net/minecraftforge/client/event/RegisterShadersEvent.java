// Stand-in for Forge's RegisterShadersEvent (host): mods load their core shaders from the client's resources.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.renderer.ShaderInstance;
import net.minecraft.server.packs.resources.ResourceProvider;
import net.minecraftforge.eventbus.api.Event;

public class RegisterShadersEvent extends Event {
    private final ResourceProvider resourceProvider;

    public RegisterShadersEvent(ResourceProvider resourceProvider) { this.resourceProvider = resourceProvider; }

    public ResourceProvider getResourceProvider() { return resourceProvider; }

    /** The shader is handed to onLoaded once loaded, as the game does after the reload. */
    public void registerShader(ShaderInstance shader, Consumer<ShaderInstance> onLoaded) { onLoaded.accept(shader); }
}
