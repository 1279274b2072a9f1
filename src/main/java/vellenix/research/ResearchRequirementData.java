/*
 * Turns a research definition into the guidance rows the player is shown: one row per parent, then
 * one per trigger this game can meet. An instance holds the server's item aspect, block scan and
 * creature rule data. The static resolve takes the same data as arguments instead. Each row
 * carries a Requirement keyed in modern form and a name to display.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.entity.EntityAspectRule;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemAspectAccess;

/**
 * What stands between a player and one research: its parents, and for research revealed by a clue
 * its item, creature and aspect triggers, named as this game can meet them.
 */
public final class ResearchRequirementData {
    /**
     * One requirement of the research owner. name is what the player reads: the research, item,
     * creature or aspect.
     */
    public record Entry(String owner, ResearchRequirements.Requirement requirement, Component name) {
        /** "Prerequisite: X" for the research's own row, "Depth N prerequisite: X" below it. */
        public Component prerequisite(int depth) {
            // Depth 0 and depth 1 both use the direct prerequisite key with just the name; deeper
            // rows also pass the depth.
            return depth <= 1 ? Component.m_237110_("thaumcraft.guidance.prerequisite", name)
                    : Component.m_237110_("thaumcraft.guidance.indirect_prerequisite", depth, name);
        }

        /** The form guidance is remembered by. */
        public String id() { return owner + ">" + requirement.kind() + ":" + requirement.key(); }
    }

    private final ItemAspectAccess items;
    private final BlockScanMapping blocks;
    private final List<EntityAspectRule> creatures;

    private ResearchRequirementData(ItemAspectAccess items, BlockScanMapping blocks, List<EntityAspectRule> creatures) {
        this.items = items;
        this.blocks = blocks;
        this.creatures = creatures;
    }

    /** The server's aspect, block scan and creature data, as loaded now. */
    public static ResearchRequirementData server() {
        return new ResearchRequirementData(ItemAspectAccess.SERVER, BlockScanTargets.mapping(), EntityAspects.resolver().rules());
    }

    public List<Entry> rows(ResearchDefinition research) {
        return resolve(research, items, blocks, creatures);
    }

    /**
     * Parents and hidden parents first (any-of parents are one choice, so they are listed as well),
     * then the triggers. A trigger nothing in this game can meet is left out: an item that is not
     * registered, known by its legacy key or a block's scan; a creature with no aspect rule under its
     * TC4 name or id; an aspect the catalog lacks.
     */
    public static List<Entry> resolve(ResearchDefinition research, ItemAspectAccess data, BlockScanMapping blocks,
            List<EntityAspectRule> rules) {
        List<Entry> rows = new ArrayList<>();
        // Parents, hidden parents and any-of parents are joined in that order, and distinct keeps
        // the first occurrence, so a key listed in two groups gives one row.
        List<String> parents = new ArrayList<>(research.parents());
        parents.addAll(research.hiddenParents());
        parents.addAll(research.parentsAny());
        for (String parent : parents.stream().distinct().toList())
            rows.add(new Entry(research.key(), new ResearchRequirements.Requirement(ResearchRequirements.Kind.RESEARCH, parent),
                    Component.m_237115_("tc.research_name." + parent)));
        for (ResearchDefinition.Stack trigger : research.triggers().items().orElse(List.of())) {
            // An ore trigger becomes an ITEM requirement on the material tag that ResearchClues
            // builds from the ore name, while the shown name is the raw ore name with a # in
            // front.
            if (trigger.ore().isPresent()) {
                rows.add(new Entry(research.key(), new ResearchRequirements.Requirement(ResearchRequirements.Kind.ITEM,
                        "#" + ResearchClues.materialTag(trigger.ore().get())), Component.m_237113_("#" + trigger.ore().get())));
                continue;
            }
            String item = trigger.key().item();
            ResourceLocation id = ResourceLocation.m_135820_(item);
            // A trigger naming a registered item keeps its id as the key and takes its name from a
            // fresh stack of that item.
            if (id != null && ForgeRegistries.ITEMS.containsKey(id)) {
                rows.add(new Entry(research.key(), new ResearchRequirements.Requirement(ResearchRequirements.Kind.ITEM, item),
                        new ItemStack(ForgeRegistries.ITEMS.getValue(id)).m_41786_()));
            } else {
                // Otherwise the trigger is matched against the legacy keys of the identity map;
                // the first modern id whose value equals it becomes both the key and the shown
                // name.
                Optional<String> modern = data.identity().items().entrySet().stream()
                        .filter(entry -> entry.getValue().equals(trigger.key())).map(java.util.Map.Entry::getKey).findFirst();
                // With no modern id, a legacy key that the block scan mapping resolves still gets
                // a row under its raw form; any other trigger is dropped.
                if (modern.isPresent() || blocks.resolve(item, java.util.Map.of()).isPresent())
                    rows.add(new Entry(research.key(), new ResearchRequirements.Requirement(ResearchRequirements.Kind.ITEM,
                            modern.orElse(item)), Component.m_237113_(modern.orElse(item))));
            }
        }
        // The first rule whose TC4 name or id equals the creature wins, and the row always uses
        // the rule's id, so minecraft:zombie is named by entity.minecraft.zombie.
        for (String creature : research.triggers().entities().orElse(List.of()))
            rules.stream().filter(rule -> rule.legacyName().equals(creature) || rule.entity().equals(creature)).findFirst()
                    .ifPresent(rule -> rows.add(new Entry(research.key(),
                            new ResearchRequirements.Requirement(ResearchRequirements.Kind.ENTITY, rule.entity()),
                            Component.m_237115_("entity." + rule.entity().replace(':', '.')))));
        // Aspect rows keep the trigger's own tag as their key, and the row is skipped when the
        // catalog has no such aspect.
        for (String aspect : research.triggers().aspects().orElse(List.of()))
            data.catalog().find(aspect).ifPresent(found -> rows.add(new Entry(research.key(),
                    new ResearchRequirements.Requirement(ResearchRequirements.Kind.ASPECT, aspect),
                    Component.m_237113_(found.displayName()))));
        return List.copyOf(rows);
    }
}
