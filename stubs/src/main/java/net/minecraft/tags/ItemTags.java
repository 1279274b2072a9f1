// Stand-in for Minecraft's ItemTags (host): item tag keys.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * Holds only a few of the game's item tags. Others, such as wool or music discs, are absent, so
 * code that names them does not compile against this stub.
 */
public final class ItemTags {
    // The game's tags the mod's item tags add to.
    public static final TagKey<Item> f_13161_ = create(new ResourceLocation("arrows")); // ARROWS
    public static final TagKey<Item> f_271207_ = create(new ResourceLocation("axes")); // AXES
    public static final TagKey<Item> f_13168_ = create(new ResourceLocation("planks")); // PLANKS
    public static final TagKey<Item> f_13170_ = create(new ResourceLocation("wooden_buttons")); // WOODEN_BUTTONS
    public static final TagKey<Item> f_13173_ = create(new ResourceLocation("wooden_doors")); // WOODEN_DOORS
    public static final TagKey<Item> f_13174_ = create(new ResourceLocation("wooden_stairs")); // WOODEN_STAIRS
    public static final TagKey<Item> f_13175_ = create(new ResourceLocation("wooden_slabs")); // WOODEN_SLABS
    public static final TagKey<Item> f_13176_ = create(new ResourceLocation("wooden_fences")); // WOODEN_FENCES
    public static final TagKey<Item> f_13177_ = create(new ResourceLocation("wooden_pressure_plates")); // WOODEN_PRESSURE_PLATES
    public static final TagKey<Item> f_13178_ = create(new ResourceLocation("wooden_trapdoors")); // WOODEN_TRAPDOORS
    public static final TagKey<Item> f_13180_ = create(new ResourceLocation("saplings")); // SAPLINGS
    public static final TagKey<Item> f_13181_ = create(new ResourceLocation("logs_that_burn")); // LOGS_THAT_BURN
    public static final TagKey<Item> f_13182_ = create(new ResourceLocation("logs")); // LOGS
    public static final TagKey<Item> f_254662_ = create(new ResourceLocation("fence_gates")); // FENCE_GATES
    public static final TagKey<Item> f_13157_ = create(new ResourceLocation("signs")); // SIGNS
    public static final TagKey<Item> f_244389_ = create(new ResourceLocation("hanging_signs")); // HANGING_SIGNS
    public static final TagKey<Item> f_13155_ = create(new ResourceLocation("boats")); // BOATS
    public static final TagKey<Item> f_215864_ = create(new ResourceLocation("chest_boats")); // CHEST_BOATS
    public static final TagKey<Item> f_13143_ = create(new ResourceLocation("leaves")); // LEAVES
    public static final TagKey<Item> f_13138_ = create(new ResourceLocation("stairs")); // STAIRS
    public static final TagKey<Item> f_13139_ = create(new ResourceLocation("slabs")); // SLABS
    private ItemTags() {}

    public static TagKey<Item> create(ResourceLocation name) { return TagKey.m_203882_(Registries.f_256913_, name); }
}
