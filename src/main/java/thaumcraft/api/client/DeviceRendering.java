/*
 * Chooses who draws a device each frame: render tries the registered predicates in registry order,
 * stops at the first that returns true, and runs the fallback only when none does. A renderer that
 * returns false should leave nothing drawn, since later renderers or the fallback still draw after
 * it.
 */
package thaumcraft.api.client;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Predicate;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.level.block.entity.BlockEntity;

import thaumcraft.api.util.ExtensionRegistry;

/**
 * Lets addons draw a device in place of the mod's own renderer: the first registered renderer
 * that takes the device draws it, else the mod's fallback does.
 */
public final class DeviceRendering {
    /** One frame's draw of one device, as its block-entity renderer was given it. */
    public record Context<T extends BlockEntity>(T device, float partialTick, PoseStack pose, MultiBufferSource buffers,
            int light, int overlay) {}

    /** Returns true when it drew the device, so the mod's own drawing is skipped. */
    private static final ExtensionRegistry<Predicate<Context<?>>> RENDERERS = new ExtensionRegistry<>();

    private DeviceRendering() {}

    public static void register(String id, int priority, Predicate<Context<?>> renderer) {
        RENDERERS.register(id, priority, renderer);
    }

    public static <T extends BlockEntity> void render(Context<T> context, Runnable fallback) {
        // Each renderer gets the whole context and decides for itself whether it handles the
        // device, for example by checking the device's type.
        for (ExtensionRegistry.Entry<Predicate<Context<?>>> entry : RENDERERS.entries())
            if (entry.value().test(context)) return;
        // Reached only when every renderer returned false, so an addon's drawing and the mod's own
        // never both happen in one frame.
        fallback.run();
    }
}
