package vellenix.research;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.ItemStackAspects;

/** The clues scanned objects give research: each is described by its item form. */
public final class ResearchClues {
    private ResearchClues() {}

    /** A stack as it lies or is held: its id, its legacy identity, its tags and its tag. */
    public static ResearchRules.ItemClue dropped(ItemStack stack) {
        String item = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        Set<String> tags = new HashSet<>();
        AspectRegistryTargets.itemTags().tags(item).forEach(tags::add);
        return new ResearchRules.ItemClue(Optional.of(item), ItemStackAspects.identity(stack), tags,
                Optional.ofNullable(stack.m_41783_()));
    }

    /**
     * A mapped block is its modern item when it has one; a legacy key, when given, replaces the
     * item's own, since the key is also what the scan is remembered by.
     */
    public static ResearchRules.ItemClue block(BlockScanMapping.Target target) {
        if (target.modernItem() == null) return new ResearchRules.ItemClue(Optional.empty(), Optional.of(target.legacyKey()), Set.of(), Optional.empty());
        ResearchRules.ItemClue item = dropped(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(target.modernItem()))));
        return target.legacyKey() == null ? item : new ResearchRules.ItemClue(item.item(), Optional.of(target.legacyKey()), item.tags(), item.nbt());
    }

    /** A creature's item form is its spawn egg, as TC4 named creatures by their egg's metadata. */
    public static Optional<ResearchRules.ItemClue> entity(Entity entity) {
        return Optional.ofNullable(SpawnEggItem.m_43213_(entity.m_6095_())).map(egg -> dropped(new ItemStack(egg)));
    }
}
