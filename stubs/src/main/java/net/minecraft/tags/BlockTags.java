// Stand-in for Minecraft's BlockTags (host): block tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13055_ = create(new ResourceLocation("fence_gates")); // FENCE_GATES
    public static final TagKey<Block> f_13106_ = create(new ResourceLocation("logs")); // LOGS
    public static final TagKey<Block> f_13035_ = create(new ResourceLocation("leaves")); // LEAVES
    public static final TagKey<Block> f_144274_ = create(new ResourceLocation("dirt")); // DIRT
    public static final TagKey<Block> f_13073_ = create(new ResourceLocation("crops")); // CROPS
    public static final TagKey<Block> f_13039_ = create(new ResourceLocation("fences")); // FENCES
    public static final TagKey<Block> f_278384_ = create(new ResourceLocation("enchantment_power_provider")); // ENCHANTMENT_POWER_PROVIDER
    public static final TagKey<Block> f_13076_ = create(new ResourceLocation("fire")); // FIRE
    public static final TagKey<Block> f_13034_ = create(new ResourceLocation("rails")); // RAILS
    public static final TagKey<Block> f_13093_ = create(new ResourceLocation("buttons")); // BUTTONS
    public static final TagKey<Block> f_13082_ = create(new ResourceLocation("climbable")); // CLIMBABLE
    public static final TagKey<Block> LOGS = f_13106_;
    public static final TagKey<Block> LEAVES = f_13035_;

    private BlockTags() {}

    public static TagKey<Block> create(ResourceLocation name) { return TagKey.m_203882_(Registries.f_256747_, name); }
}
