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
    // The game's tags the mod's block tags add to.
    public static final TagKey<Block> f_13090_ = create(new ResourceLocation("planks")); // PLANKS
    public static final TagKey<Block> f_13092_ = create(new ResourceLocation("wooden_buttons")); // WOODEN_BUTTONS
    public static final TagKey<Block> f_13095_ = create(new ResourceLocation("wooden_doors")); // WOODEN_DOORS
    public static final TagKey<Block> f_13096_ = create(new ResourceLocation("wooden_stairs")); // WOODEN_STAIRS
    public static final TagKey<Block> f_13097_ = create(new ResourceLocation("wooden_slabs")); // WOODEN_SLABS
    public static final TagKey<Block> f_13098_ = create(new ResourceLocation("wooden_fences")); // WOODEN_FENCES
    public static final TagKey<Block> f_13100_ = create(new ResourceLocation("wooden_pressure_plates")); // WOODEN_PRESSURE_PLATES
    public static final TagKey<Block> f_13102_ = create(new ResourceLocation("wooden_trapdoors")); // WOODEN_TRAPDOORS
    public static final TagKey<Block> f_13103_ = create(new ResourceLocation("doors")); // DOORS
    public static final TagKey<Block> f_13104_ = create(new ResourceLocation("saplings")); // SAPLINGS
    public static final TagKey<Block> f_13105_ = create(new ResourceLocation("logs_that_burn")); // LOGS_THAT_BURN
    public static final TagKey<Block> f_13030_ = create(new ResourceLocation("stairs")); // STAIRS
    public static final TagKey<Block> f_13031_ = create(new ResourceLocation("slabs")); // SLABS
    public static final TagKey<Block> f_13038_ = create(new ResourceLocation("beds")); // BEDS
    public static final TagKey<Block> f_13066_ = create(new ResourceLocation("standing_signs")); // STANDING_SIGNS
    public static final TagKey<Block> f_13067_ = create(new ResourceLocation("wall_signs")); // WALL_SIGNS
    public static final TagKey<Block> f_243838_ = create(new ResourceLocation("ceiling_hanging_signs")); // CEILING_HANGING_SIGNS
    public static final TagKey<Block> f_244544_ = create(new ResourceLocation("wall_hanging_signs")); // WALL_HANGING_SIGNS
    public static final TagKey<Block> f_13079_ = create(new ResourceLocation("beacon_base_blocks")); // BEACON_BASE_BLOCKS
    public static final TagKey<Block> f_278411_ = create(new ResourceLocation("enchantment_power_transmitter")); // ENCHANTMENT_POWER_TRANSMITTER
    public static final TagKey<Block> f_144280_ = create(new ResourceLocation("mineable/axe")); // MINEABLE_WITH_AXE
    public static final TagKey<Block> f_144282_ = create(new ResourceLocation("mineable/pickaxe")); // MINEABLE_WITH_PICKAXE
    public static final TagKey<Block> f_144285_ = create(new ResourceLocation("needs_iron_tool")); // NEEDS_IRON_TOOL
    /**
     * Aliases of the keys above; the game's class has one field per tag.
     */
    public static final TagKey<Block> LOGS = f_13106_;
    public static final TagKey<Block> LEAVES = f_13035_;

    private BlockTags() {}

    public static TagKey<Block> create(ResourceLocation name) { return TagKey.m_203882_(Registries.f_256747_, name); }
}
