/*
 * Turns a block position, block state, entity or item stack into an optional ScanTarget that
 * carries continuity, scan kind, identity string, aspect amounts and sometimes a clue. For
 * positions, block() checks sources in a fixed order: ScanRegistry, then ScannableNode block
 * entities, then essentia jars, then the plain state through blockState. Block and entity results
 * are passed through editor override rules, which are matched by registry key and tags, before
 * they are returned. Item stacks are swapped for a grouped representative from the legacy identity
 * mappings before their aspects are resolved. The level-based entry points throw unless they run
 * on the server thread.
 */
package vellenix.research;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.AspectOverrides;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.BlockAspects;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.LegacyItemIdentity;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.content.EssentiaJarBlock;
import vellenix.content.EssentiaJarBlockEntity;
import vellenix.content.ScannableNode;
import vellenix.content.WardedBlock;

import thaumcraft.api.research.ScanRegistry;

/** Resolves server-owned scan targets. */
public class ScanTargetResolver {
    /**
     * Private constructor, so the class is used only through its static methods.
     */
    private ScanTargetResolver() {
    }

    /**
     * Precedence is registry result, node, jar, then plain state; each path except the jar path
     * passes through block overrides.
     */
    public static Optional<ScanTarget> block(ServerLevel level, BlockPos pos) {
        requireServerThread(level);
        // If the position fails the m_46805_ check, the result is empty and no block entity or
        // state is read.
        if (!level.m_46805_(pos)) {
            return Optional.empty();
        }
        Optional<ScanTarget> custom = ScanRegistry.block(level, pos);
        if (custom.isPresent()) {
            return withBlockOverrides(level.m_8055_(pos), custom);
        }
        // Each node aspect contributes its amount divided by 10 with integer division, but never
        // less than 4; for example 35 gives 3, raised to 4, and 120 gives 12.
        if (level.m_7702_(pos) instanceof ScannableNode node) {
            AspectAmounts aspects = new AspectAmounts();
            AspectAmounts vis = node.aspects();
            AspectCatalog catalog = TCAspects.catalog();
            for (Aspect aspect : vis.alphabetical()) {
                aspects.merge(aspect, Math.max(4,
                        vis.amount(aspect) / 10));
            }
            // Some node types add fixed extra aspects on top of the scaled ones; any other type
            // adds nothing.
            switch (node.nodeType()) {
                case UNSTABLE -> aspects.merge(catalog.require("perditio"), 4);
                case HUNGRY -> aspects.merge(catalog.require("fames"), 4);
                case TAINTED -> aspects.merge(catalog.require("vitium"), 4);
                case PURE -> {
                    aspects.merge(catalog.require("sano"), 2);
                    aspects.add(catalog.require("ordo"), 2);
                }
                case DARK -> {
                    aspects.merge(catalog.require("mortuus"), 2);
                    aspects.add(catalog.require("tenebrae"), 2);
                }
                default -> {
                }
            }
            // The same key serves both as the phenomenon continuity and as the identity string.
            String node_key = "NODE" + node.nodeId();
            return withBlockOverrides(level.m_8055_(pos), Optional.of(new ScanTarget(new ScanTarget.Phenomenon(node_key),
                    PlayerKnowledge.ScanKind.PHENOMENON,
                    Optional.of(node_key), aspects)));
        }
        // From here on, the state comes from WardedBlock.queryOriginal rather than straight from
        // the level, so the jar check and the fallback both see that state.
        BlockState state = WardedBlock.queryOriginal(level, pos);
        // The jar path needs both the block entity and the block to be jar types; if only one
        // matches, the code falls through to blockState.
        if (level.m_7702_(pos) instanceof EssentiaJarBlockEntity jar
                && state.m_60734_() instanceof EssentiaJarBlock) {
            // Jars without a block item scan as their item form; filled jars yield no aspects.
            Optional<ScanTarget> result = state.m_60734_().m_5456_() == Items.f_41852_
                    ? inventory(jar.asItem()) : blockState(state);
            if (jar.amount() <= 0) {
                return result;
            }
            // Keeps continuity, kind, identity and clue, and swaps in a fresh empty AspectAmounts.
            return result.map(t -> new ScanTarget(t.continuity(), t.kind(), t.identity(), new AspectAmounts(), t.clue()));
        }
        return blockState(state);
    }

    /** Resolves the scannable identity represented by a placed or world-generated block state. */
    public static Optional<ScanTarget> blockState(BlockState state) {
        // States that pass the m_60795_ check give no target at all, and no overrides are applied
        // to them.
        if (state.m_60795_()) {
            return Optional.empty();
        }
        return withBlockOverrides(state, baseBlockState(state));
    }

    private static Optional<ScanTarget> withBlockOverrides(BlockState state, Optional<ScanTarget> result) {
        // Rules are matched under the "block" category by the block's registry key string and its
        // tags; the fourth argument is always null here.
        var rules = EditorResources.overrides().match("block", ForgeRegistries.BLOCKS.getKey(state.m_60734_()).toString(),
                EditorResources.blockTags(state), null);
        return applyOverrides(result, rules);
    }

    private static Optional<ScanTarget> applyOverrides(Optional<ScanTarget> result,
                                                       java.util.List<AspectOverrides.Rule> rules) {
        // With no matching rules, the input Optional is returned unchanged, including when it is
        // empty.
        if (rules.isEmpty()) {
            return result;
        }
        // An empty result stays empty. A present target keeps every field except its aspects,
        // which are the rules applied on top of its current aspects; if apply returns empty,
        // orElseThrow throws NoSuchElementException.
        return result.map(target -> new ScanTarget(target.continuity(), target.kind(), target.identity(),
                AspectOverrides.apply(rules, () -> Optional.of(target.aspects()),
                        TCAspects.catalog()).orElseThrow(), target.clue()));
    }

    /**
     * Checks sources in this order: editor block aspects, then the scan mapping, then the block's
     * item form, then a bare modern identity.
     */
    private static Optional<ScanTarget> baseBlockState(BlockState state) {
        Optional<AspectAmounts> edited = EditorResources.block(state);
        if (edited.isPresent()) {
            // Editor-defined blocks use state.toString() with metadata 0 as continuity and
            // "modern:block:<registry key>" as identity, and carry no clue.
            return Optional.of(new ScanTarget(new ScanTarget.Block(state.toString(), 0),
                    PlayerKnowledge.ScanKind.OBJECT, Optional.of(
                    "modern:block:" + ForgeRegistries.BLOCKS.getKey(state.m_60734_())), edited.get()));
        }
        Optional<BlockScanMapping.Target> mapped = BlockScanTargets.target(state);
        // Explicit aspects are resolved up front because both the mapping branch and the item
        // branch use them.
        Optional<AspectAmounts> explicit = BlockAspects.resolve(state);
        if (mapped.isPresent()) {
            BlockScanMapping.Target target = mapped.get();
            // Use the grouped legacy scan identity when the mapping has a legacy key.
            RecipeAspectData.Key key = target.legacyKey() == null ? null
                    : LegacyItemMappings.identity().scanKey(target.legacyKey());
            // If the legacy key groups to a scan key, that key's item and metadata become the
            // continuity; otherwise the modern item with metadata 0 does.
            ScanTarget.Block identity = key == null ? new ScanTarget.Block(target.modernItem(), 0)
                    : new ScanTarget.Block(key.item(), key.metadata());
            // Explicit block aspects take precedence over the mapping's aspects.
            return Optional.of(new ScanTarget(identity, PlayerKnowledge.ScanKind.OBJECT,
                    Optional.of(Integer.toString(BlockScanTargets.hash(target))),
                    explicit.orElseGet(() -> BlockScanTargets.aspects(target)),
                    Optional.of(ResearchClues.block(target))));
        }
        // A block whose item form is not Items.f_41852_ is scanned as a one-item stack of that
        // block. Explicit block aspects replace the item's aspects, but the item identity and clue
        // are kept.
        if (state.m_60734_().m_5456_() != Items.f_41852_) {
            Optional<ScanTarget> result = inventory(new ItemStack(state.m_60734_()));
            return explicit.isEmpty() ? result : result.map(t -> new ScanTarget(t.continuity(), t.kind(), t.identity(),
                    explicit.get(), t.clue()));
        }
        // Last resort with no clue; its aspects are the explicit ones, or empty.
        String modernIdentity = "modern:block:" + ForgeRegistries.BLOCKS.getKey(state.m_60734_());
        // States matching Blocks.f_50084_ get an ":aspects_v1" suffix, so their identity string
        // differs from every other block's plain form.
        if (state.m_60713_(Blocks.f_50084_)) {
            modernIdentity += ":aspects_v1";
        }
        return Optional.of(new ScanTarget(new ScanTarget.Block(state.toString(), 0),
                PlayerKnowledge.ScanKind.OBJECT, Optional.of(modernIdentity),
                explicit.orElseGet(AspectAmounts::new)));
    }

    /**
     * Overrides are matched under the "entity" category by entity type key and tags, and applied
     * after the editor aspects from legacyEntity.
     */
    public static Optional<ScanTarget> entity(Entity entity) {
        var rules = EditorResources.overrides().match("entity",
                ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()).toString(),
                EditorResources.entityTags(entity.m_6095_()), null);
        return applyOverrides(legacyEntity(entity), rules);
    }

    private static Optional<ScanTarget> legacyEntity(Entity entity) {
        Optional<ScanTarget> target = entityBase(entity);
        Optional<AspectAmounts> edited = EditorResources.entity(entity.m_6095_());
        // Without editor aspects the base target is returned as is. With them, they replace the
        // aspects, and a missing identity is filled with "modern:entity:<type key>".
        return edited.isEmpty() ? target : target.map(t -> new ScanTarget(t.continuity(), t.kind(),
                t.identity().isPresent() ? t.identity() : Optional.of(
                "modern:entity:" + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_())), edited.get(), t.clue()));
    }

    private static Optional<ScanTarget> entityBase(Entity entity) {
        // An entity outside a ServerLevel throws IllegalArgumentException before the thread check
        // runs.
        if (!(entity.m_9236_() instanceof ServerLevel level)) {
            throw new IllegalArgumentException("Scan target must be server-owned");
        }
        requireServerThread(level);
        if (entity.m_213877_()) {
            return Optional.empty();
        }
        // A registry result skips all the built-in logic here, but callers still apply editor
        // aspects and overrides to it.
        Optional<ScanTarget> custom = ScanRegistry.entity(entity);
        if (custom.isPresent()) {
            return custom;
        }
        // The entity UUID is the continuity identifier; dropped items add their stack identity.
        ScanTarget.Entity continuity = new ScanTarget.Entity(entity.m_20148_());
        if (entity instanceof ItemEntity item) {
            // Dropped items whose stack passes the m_41619_ check give no target.
            if (item.m_32055_().m_41619_()) {
                return Optional.empty();
            }
            // The hash is computed before the stack's aspects are resolved; its value is unused here.
            ItemStackAspects.scanHash(item.m_32055_());
            // Identity comes from the live stack, while aspects come from the grouped
            // representative; unresolved aspects become an empty AspectAmounts.
            return Optional.of(new ScanTarget(continuity, PlayerKnowledge.ScanKind.OBJECT,
                    Optional.of(ScanIdentity.item(item.m_32055_())),
                    ItemStackAspects.resolveForScan(groupedStack(item.m_32055_()))
                            .orElseGet(AspectAmounts::new),
                    Optional.of(ResearchClues.dropped(item.m_32055_()))));
        }
        // Other entities scan as ENTITY. The identity is the resolver's scanHash as a decimal
        // string or, if the resolver gives nothing, "modern:entity:<type key>"; aspects default to
        // empty.
        Optional<EntityAspectResolver.Result> result = EntityAspects.resolveBeforeOverrides(entity);
        return Optional.of(new ScanTarget(continuity, PlayerKnowledge.ScanKind.ENTITY,
                Optional.of(result.map(value -> Integer.toString(value.scanHash()))
                        .orElseGet(() -> "modern:entity:"
                                + ForgeRegistries.ENTITY_TYPES.getKey(entity.m_6095_()))),
                result.map(value -> value.aspects()).orElseGet(AspectAmounts::new),
                ResearchClues.entity(entity)));
    }

    /**
     * Stacks that pass the m_41619_ check give empty. Otherwise the same ScanIdentity.item string
     * is both the Block continuity, with metadata 0, and the identity.
     */
    public static Optional<ScanTarget> inventory(ItemStack stack) {
        if (stack.m_41619_()) {
            return Optional.empty();
        }
        return Optional.of(new ScanTarget(new ScanTarget.Block(ScanIdentity.item(stack), 0),
                PlayerKnowledge.ScanKind.OBJECT, Optional.of(ScanIdentity.item(stack)),
                ItemStackAspects.resolveForScan(groupedStack(stack))
                        .orElseGet(AspectAmounts::new),
                Optional.of(ResearchClues.dropped(stack))));
    }

    /** Uses the identity's configured scan representative without altering the live stack. */
    private static ItemStack groupedStack(ItemStack original) {
        ItemStack copy = original.m_255036_(1);
        Optional<RecipeAspectData.Key> key = ItemStackAspects.identity(copy);
        // Stacks with no legacy identity, or whose scan key groups to itself, return the one-item
        // copy.
        if (key.isEmpty()) {
            return copy;
        }
        LegacyItemIdentity identity = LegacyItemMappings.identity();
        RecipeAspectData.Key grouped = identity.scanKey(key.get());
        if (grouped.equals(key.get())) {
            return copy;
        }
        // The representative is the lexicographically smallest item id mapped to the grouped key;
        // for example, if "a:x" and "a:b" both map to it, "a:b" is chosen. If no id maps to it, an
        // exception is thrown.
        String replacement = identity.items().entrySet().stream()
                .filter(entry -> entry.getValue().equals(grouped))
                .map(Map.Entry::getKey).sorted().findFirst()
                .orElseThrow(() -> new IllegalStateException("No item for scan group " + grouped));
        Item item = ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(replacement));
        // A replacement id that is unregistered or resolves to Items.f_41852_ throws instead of
        // producing a stack.
        if (item == null || item == Items.f_41852_) {
            throw new IllegalStateException("Missing grouped scan item " + replacement);
        }
        ItemStack result = new ItemStack(item);
        // A tag on the copy is copied onto the replacement with m_6426_; the replacement keeps its
        // own default count.
        if (copy.m_41782_()) {
            result.m_41751_(copy.m_41783_().m_6426_());
        }
        return result;
    }

    private static void requireServerThread(ServerLevel level) {
        // Throws IllegalStateException whenever the level's server reports it is off its thread.
        if (!level.m_7654_().m_18695_()) {
            throw new IllegalStateException("Scan resolution must run on the server thread");
        }
    }
}
