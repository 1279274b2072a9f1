/*
 * Takes a struck oxidized copper block back one stage. shock reads the block, previousStage
 * rewrites its registry path to the less oxidized block's id, and withValuesOf copies every shared
 * property onto that block's default state so shape-specific values survive. Only the game's own
 * namespace is considered, and nothing changes when the derived id is not registered.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Working copper blocks by magic. The game names its copper blocks by stage ("exposed_cut_copper",
 * "waxed_oxidized_copper_stairs"), so stages are stepped by id, which keeps every shape and the wax.
 */
public final class CopperProcessing {
    /** The oxidation stages after the bare one, in order; each is the id prefix of its blocks. */
    private static final List<String> STAGES = List.of("exposed_", "weathered_", "oxidized_");
    /**
     * Wax is stripped before stage matching and put back on the result, so a waxed block stays
     * waxed.
     */
    private static final String WAXED = "waxed_";

    private CopperProcessing() {}

    /**
     * A shock focus hit takes the struck copper block back one oxidation stage, keeping its shape,
     * its property values and any wax. Blocks that are not oxidized copper are left alone.
     */
    public static void shock(ServerPlayer player, ItemStack wand, BlockHitResult hit) {
        ServerLevel level = player.m_284548_();
        BlockPos pos = hit.m_82425_();
        BlockState state = level.m_8055_(pos);
        // With no previous stage the world is left untouched; otherwise the new block's default
        // state is overlaid with the old state's values before placing.
        previousStage(state.m_60734_()).ifPresent(block -> level.m_7731_(pos, withValuesOf(block.m_49966_(), state), 3));
    }

    /** The block one stage less oxidized, if this is an oxidized copper block of the game's. */
    private static Optional<Block> previousStage(Block block) {
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(block);
        // Other namespaces are refused before any string work, so similarly named copper from
        // other mods is never changed.
        if (id == null || !id.m_135827_().equals("minecraft")) return Optional.empty();
        String path = id.m_135815_();
        boolean waxed = path.startsWith(WAXED);
        String bare = waxed ? path.substring(WAXED.length()) : path;
        // For "waxed_weathered_cut_copper" the bare path matches stage 1 with shape "cut_copper",
        // so the target is "waxed_exposed_cut_copper".
        for (int stage = 0; stage < STAGES.size(); stage++) {
            if (!bare.startsWith(STAGES.get(stage))) continue;
            String shape = bare.substring(STAGES.get(stage).length());
            // The one irregular name: the full block of bare copper is "copper_block", not "copper".
            String previous = stage == 0 ? (shape.equals("copper") ? "copper_block" : shape) : STAGES.get(stage - 1) + shape;
            // Stage 0 example: "exposed_copper" has shape "copper" and becomes "copper_block",
            // while "exposed_cut_copper_slab" becomes "cut_copper_slab".
            ResourceLocation target = ResourceLocation.fromNamespaceAndPath("minecraft", waxed ? WAXED + previous : previous);
            // An id the rewrite produces but the registry lacks gives empty rather than any
            // fallback block.
            return ForgeRegistries.BLOCKS.containsKey(target) ? Optional.of(ForgeRegistries.BLOCKS.getValue(target)) : Optional.empty();
        }
        // Paths with no stage prefix, bare copper included, end here, so the bare stage is the end
        // of the chain.
        return Optional.empty();
    }

    /** The state with every property value of the source that it also has. */
    private static BlockState withValuesOf(BlockState state, BlockState source) {
        // Properties the new block lacks are dropped; values are copied one at a time because each
        // property has its own value type.
        for (Map.Entry<Property<?>, Comparable<?>> entry : source.m_61148_().entrySet())
            if (state.m_61138_(entry.getKey())) state = with(state, entry.getKey(), entry.getValue());
        return state;
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> BlockState with(BlockState state, Property<T> property, Comparable<?> value) {
        // The unchecked cast holds because value came from this same property's entry in the
        // source state.
        return state.m_61124_(property, (T) value);
    }
}
