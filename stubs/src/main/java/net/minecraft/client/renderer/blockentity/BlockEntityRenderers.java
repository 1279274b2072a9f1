// Stand-in for Minecraft's BlockEntityRenderers (host): the renderer provider of each block-entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> PROVIDERS = new LinkedHashMap<>();

    private BlockEntityRenderers() {}

    /** register: a later provider for the same type replaces the earlier one, as in the game. */
    public static <T extends BlockEntity> void m_173590_(BlockEntityType<? extends T> type, BlockEntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    /** Host side: the providers registered, by type. */
    public static Map<BlockEntityType<?>, BlockEntityRendererProvider<?>> providers() { return Collections.unmodifiableMap(PROVIDERS); }
}
