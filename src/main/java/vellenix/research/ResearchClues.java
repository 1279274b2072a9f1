/*
 * Turns scanned things (dropped or held stacks, mapped blocks, creatures) into
 * ResearchRules.ItemClue values and matches them against research item triggers. A clue carries a
 * modern item id, a legacy identity, item tags and optional NBT, and matches() compares a trigger
 * against whichever of these the trigger names. restoreKnownItems replays the player's earlier
 * object scans against hidden research whose prerequisites are now met, and grants "@KEY" clue
 * markers. materialTag and readNbt make bad trigger text fail at load time.
 */
package vellenix.research;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.AspectRegistryTargets;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.ItemStackAspects;

/** The clues scanned objects give research: each is described by its item form. */
public final class ResearchClues {
    private ResearchClues() {}

    /** A stack as it lies or is held: its id, its legacy identity, its tags and its tag. */
    public static ResearchRules.ItemClue dropped(ItemStack stack) {
        // The item's registry id becomes the clue's modern id and is also the key for looking up
        // its item tags.
        String item = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
        Set<String> tags = new HashSet<>();
        // Tags come from the AspectRegistryTargets index by item id, not from the stack itself.
        AspectRegistryTargets.itemTags().tags(item).forEach(tags::add);
        // A stack without a tag gives an empty NBT entry, not a failure.
        return new ResearchRules.ItemClue(Optional.of(item), ItemStackAspects.identity(stack), tags,
                Optional.ofNullable(stack.m_41783_()));
    }

    /**
     * A mapped block is its modern item when it has one; a legacy key, when given, replaces the
     * item's own, since the key is also what the scan is remembered by.
     */
    public static ResearchRules.ItemClue block(BlockScanMapping.Target target) {
        // With no modern item the clue holds only the legacy key, so it can match a trigger only
        // through legacy item and metadata.
        if (target.modernItem() == null) return new ResearchRules.ItemClue(Optional.empty(), Optional.of(target.legacyKey()), Set.of(), Optional.empty());
        // The modern id is resolved through the item registry and then described exactly as a
        // dropped stack would be.
        ResearchRules.ItemClue item = dropped(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation(target.modernItem()))));
        // Only the legacy identity is replaced; the item's id, tags and NBT are kept.
        return target.legacyKey() == null ? item : new ResearchRules.ItemClue(item.item(), Optional.of(target.legacyKey()), item.tags(), item.nbt());
    }

    /** A creature's item form is its spawn egg, as TC4 named creatures by their egg's metadata. */
    public static Optional<ResearchRules.ItemClue> entity(Entity entity) {
        // A creature type with no spawn egg gives an empty result, so it yields no clue.
        return Optional.ofNullable(SpawnEggItem.m_43213_(entity.m_6095_())).map(egg -> dropped(new ItemStack(egg)));
    }

    /** The creature an item form stands for: the entity type id of the spawn egg it is. */
    static Optional<String> creature(ResearchRules.ItemClue clue) {
        // The result is empty when the clue has no modern id or its item is not a spawn egg; the
        // clue's NBT, or null, goes to the egg when asking which entity type it stands for.
        return clue.item().map(id -> ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id)))
                .filter(SpawnEggItem.class::isInstance)
                .map(egg -> ((SpawnEggItem) egg).m_43228_(clue.nbt().orElse(null)))
                .map(type -> ForgeRegistries.ENTITY_TYPES.getKey(type).toString());
    }

    /** A creature trigger names the entity type by its id, or by the TC4 name its aspect rules give it. */
    static boolean creatureMatches(String trigger, String entity) {
        // Example: a trigger equal to the entity id matches directly; otherwise some aspect rule
        // for that entity must carry the trigger as its legacy name.
        return trigger.equals(entity) || EntityAspects.resolver().rules().stream()
                .anyMatch(rule -> rule.entity().equals(entity) && rule.legacyName().equals(trigger));
    }

    /**
     * A trigger's material is an item tag id such as "forge:ingots/iron"; the namespace is required,
     * so a TC4 ore dictionary name is refused at load instead of never matching.
     */
    public static String materialTag(String material) {
        // The colon must come after at least one character, so "logWood" and ":ingots" are refused
        // before any parsing; a null from parsing ends in the same exception.
        ResourceLocation tag = material.indexOf(':') > 0 ? ResourceLocation.m_135820_(material) : null;
        if (tag == null) throw new IllegalArgumentException("Invalid research trigger tag: " + material);
        return tag.toString();
    }

    /** Parses a trigger's NBT text, so bad text fails the load; the tag itself is read again when matched. */
    public static void readNbt(Optional<String> nbt) {
        // The parsed tag is thrown away here; only the exception that bad text raises matters.
        nbt.ifPresent(LegacyStackNbt::read);
    }

    /**
     * Gives the "@KEY" clue of hidden research whose prerequisites are met when an item the player
     * already scanned matches one of its item triggers, so clues follow from progress made later.
     */
    public static void restoreKnownItems(PlayerKnowledge knowledge) {
        ResearchCatalog catalog = ResearchCatalogs.catalog();
        ResearchRules rules = new ResearchRules(catalog, ResearchCatalogs::enabled);
        // Research that is waiting is enabled, has at least one item trigger, is marked neither by
        // its key nor by its "@" clue, and has its prerequisites met.
        List<ResearchDefinition> waiting = catalog.all().stream()
                .filter(ResearchCatalogs::enabled)
                .filter(research -> research.triggers().items().filter(items -> !items.isEmpty()).isPresent())
                .filter(research -> !knowledge.researchMarkers().contains(research.key())
                        && !knowledge.researchMarkers().contains("@" + research.key()))
                .filter(research -> rules.prerequisites(knowledge, research.key()))
                .toList();
        // If no research is waiting or no object was ever scanned, the walk over every registered
        // item is skipped.
        if (waiting.isEmpty() || knowledge.scannedKeys(PlayerKnowledge.ScanKind.OBJECT).isEmpty()) return;
        for (Item item : ForgeRegistries.ITEMS.getValues()) {
            ItemStack stack = new ItemStack(item);
            // Only each item's plain stack is tested against the remembered object scans; a stack
            // that reports empty is skipped.
            if (stack.m_41619_() || !knowledge.scanned(PlayerKnowledge.ScanKind.OBJECT, ScanIdentity.item(stack))) continue;
            ResearchRules.ItemClue clue = dropped(stack);
            // The filter above kept only research with item triggers, so orElseThrow cannot fail
            // here.
            for (ResearchDefinition research : waiting)
                if (research.triggers().items().orElseThrow().stream().anyMatch(trigger -> matches(trigger, clue)))
                    knowledge.rememberResearch("@" + research.key());
        }
    }

    /**
     * A trigger with a material matches anything in that tag. Otherwise the item must be the
     * trigger's item (as modern id, or as legacy key with the same metadata unless the trigger is
     * damageable), and every top-level entry of the trigger's NBT must be in the clue's tag.
     */
    static boolean matches(ResearchDefinition.Stack trigger, ResearchRules.ItemClue clue) {
        // A material trigger ignores item, metadata and NBT; materialTag throws for a material
        // that load should already have refused.
        if (trigger.ore().isPresent()) return clue.tags().contains(materialTag(trigger.ore().get()));
        // Either identity will do. The clue's modern id can equal the trigger item, or its legacy
        // item can equal it with the same metadata. A damageable trigger accepts any metadata, so
        // legacy metadata 7 matches a damageable trigger declared with 0.
        boolean item = clue.item().filter(trigger.key().item()::equals).isPresent()
                || clue.legacy().filter(legacy -> legacy.item().equals(trigger.key().item())
                        && (trigger.damageable() || legacy.metadata() == trigger.key().metadata())).isPresent();
        if (!item) return false;
        Optional<CompoundTag> wanted = trigger.tag();
        if (wanted.isEmpty()) return true;
        // Only the trigger's top-level keys are compared, each by equality, so extra entries on
        // the clue are allowed; a clue with no tag fails any trigger that has NBT.
        CompoundTag held = clue.nbt().orElse(null);
        return held != null && wanted.get().m_128431_().stream()
                .allMatch(key -> held.m_128441_(key) && held.m_128423_(key).equals(wanted.get().m_128423_(key)));
    }
}
