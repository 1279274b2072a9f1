/*
 * Supplies how a construction page draws fluid and fire cells. of maps a research stack's legacy
 * block id to a texture, tint and lang key. literal turns a reference cell into an item stack for
 * the given time when it names a registered item.
 */
package vellenix.research;

import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Blocks a construction page shows that have no item to draw: fluids and fire. They are drawn
 * from the top frame of their block texture (tinted), and named by their block's lang key.
 */
public record ResearchStructureDisplay(String translation, ResourceLocation texture, int textureHeight, int tint) {
    private static final ResearchStructureDisplay LAVA = new ResearchStructureDisplay("block.minecraft.lava",
            new ResourceLocation("minecraft", "textures/block/lava_still.png"), 320, 0xFFFFFF);
    private static final ResearchStructureDisplay WATER = new ResearchStructureDisplay("block.minecraft.water",
            new ResourceLocation("minecraft", "textures/block/water_still.png"), 512, 0x3F76E4);
    private static final ResearchStructureDisplay FIRE = new ResearchStructureDisplay("block.minecraft.fire",
            new ResourceLocation("minecraft", "textures/block/fire_0.png"), 512, 0xFFFFFF);
    /** By the legacy block id a research stack names; the flowing forms look the same on a page. */
    private static final Map<String, ResearchStructureDisplay> BY_ITEM = Map.of(
            "minecraft:lava", LAVA, "minecraft:flowing_lava", LAVA,
            "minecraft:water", WATER, "minecraft:flowing_water", WATER,
            "minecraft:fire", FIRE);

    public static Optional<ResearchStructureDisplay> of(ResearchDefinition.Stack stack) {
        // Ore stacks never map here. Any id not in the map, such as minecraft:stone, gives empty.
        return stack.ore().isPresent() ? Optional.empty() : Optional.ofNullable(BY_ITEM.get(stack.key().item()));
    }

    /**
     * A cell that is not an item stack: a reference shows the key current at time when it names a
     * registered item; nothing else shows anything.
     */
    public static Optional<ItemStack> literal(ResearchPage.Recipe element, long time) {
        // Only a Reference cell can yield a stack here.
        if (!(element instanceof ResearchPage.Reference reference)) return Optional.empty();
        // displayKey picks the key for the given time; a key that does not parse to an id, or
        // whose id is not registered, shows nothing.
        ResourceLocation id = ResourceLocation.m_135820_(reference.displayKey(time));
        return id == null || !ForgeRegistries.ITEMS.containsKey(id) ? Optional.empty()
                : Optional.of(new ItemStack(ForgeRegistries.ITEMS.getValue(id)));
    }
}
