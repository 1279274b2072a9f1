// Stand-in for Forge's IClientItemExtensions (host): client-only hooks of an item.
package net.minecraftforge.client.extensions.common;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;

public interface IClientItemExtensions {
    /**
     * Abstract here, unlike Forge, where this method has a default body.
     */
    BlockEntityWithoutLevelRenderer getCustomRenderer();
}
