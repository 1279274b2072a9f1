// Stand-in for Minecraft's BlockTags (host): block tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13055_ = create(new ResourceLocation("fence_gates")); // FENCE_GATES
    public static final TagKey<Block> f_13106_ = create(new ResourceLocation("logs")); // LOGS

    private BlockTags() {}

    public static TagKey<Block> create(ResourceLocation name) { return TagKey.m_203882_(Registries.f_256747_, name); }
}
