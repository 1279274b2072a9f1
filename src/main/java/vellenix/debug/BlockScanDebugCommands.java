/*
 * Checks block scanning against each block's default state. The "<block>" form prints the block's
 * scan mapping next to what the scan resolver records. Verify walks every registered block in id
 * order, works out the identity a scan of the placed block must record, and compares it with what
 * the resolver gives. Aspect amounts are printed through the aspect command's values().
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.item.BlockScanMapping;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetResolver;

/** Debug subcommands under "block_scan" for what scanning a block's default state records. */
class BlockScanDebugCommands {
    private BlockScanDebugCommands() {
    }

    /** Builds "verify" and a bare "<block>" form; the block form succeeds when the block is scannable. */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("block_scan")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("block", ResourceLocationArgument.m_106984_()).executes(context -> {
                ResourceLocation id = ResourceLocationArgument.m_107011_(context, "block");
                // An id missing from the block registry is reported and fails before any lookup is
                // made.
                if (!ForgeRegistries.BLOCKS.containsKey(id)) {
                    context.getSource().m_81352_(Component.m_237113_("Unknown block " + id));
                    return 0;
                }
                // Only the default state is examined, so properties a block has when placed in a
                // world play no part in this command.
                BlockState state = ForgeRegistries.BLOCKS.getValue(id).m_49966_();
                Optional<BlockScanMapping.Target> mapped = BlockScanTargets.target(state);
                Optional<ScanTarget> target = ScanTargetResolver.blockState(state);
                // A mapping shows its modern item when it has one, otherwise its legacy
                // item@metadata, followed by its hash. The scan part shows the target kind, its
                // identity or "(no identity)", and its aspects.
                String message = id + " " + BlockScanTargets.properties(state) + ": mapping="
                    + mapped.map(m -> (m.modernItem() != null ? "item " + m.modernItem() : "legacy " + m.legacyKey().item() + "@" + m.legacyKey().metadata())
                        + ", hash " + BlockScanTargets.hash(m)).orElse("none")
                    + "; scan=" + target.map(t -> t.kind() + " " + t.identity().orElse("(no identity)") + " "
                        + AspectDebugCommands.values(t.aspects())).orElse("none");
                context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                // Success depends only on the resolver finding a scan target; a mapping with no
                // resolved target still returns 0.
                return target.isPresent() ? 1 : 0;
            }));
    }

    /**
     * A placed block and its held item are one scan: a block with an item form and no scan mapping
     * must record the item's identity, and a mapped block the hash of its mapping. Blocks with
     * editor aspects have their own identity and are left out.
     */
    private static int verify(CommandSourceStack source) {
        int checked = 0;
        // Sorting the ids makes the walk, and so the first mismatch reported, the same from run to
        // run.
        for (ResourceLocation id : ForgeRegistries.BLOCKS.getKeys().stream().sorted().toList()) {
            Block block = ForgeRegistries.BLOCKS.getValue(id);
            BlockState state = block.m_49966_();
            // Skipped blocks neither fail nor count toward the total printed at the end.
            if (state.m_60795_() || EditorResources.block(state).isPresent()) continue;
            Optional<BlockScanMapping.Target> mapped = BlockScanTargets.target(state);
            // The expected identity is chosen in order. A mapping gives its hash as a decimal
            // string. Otherwise a block whose item is not f_41852_ gives its item stack's
            // inventory identity. Otherwise nothing is expected. For example, a mapping that
            // hashes to 42 expects the placed scan to record "42".
            Optional<String> expected = mapped.isPresent() ? Optional.of(Integer.toString(BlockScanTargets.hash(mapped.get())))
                : block.m_5456_() != Items.f_41852_ ? ScanTargetResolver.inventory(new ItemStack(block)).flatMap(ScanTarget::identity)
                : Optional.empty();
            // Blocks with nothing expected are left unchecked and are not counted.
            if (expected.isEmpty()) continue;
            Optional<String> actual = ScanTargetResolver.blockState(state).flatMap(ScanTarget::identity);
            // An absent actual identity never equals a present expectation, so a block that scans
            // as nothing fails here.
            if (!expected.equals(actual)) {
                source.m_81352_(Component.m_237113_("Block scan mismatch: " + id + " placed=" + actual.orElse("none")
                    + " expected=" + expected.get()));
                return 0;
            }
            checked++;
        }
        // Copied into an effectively final local, because the lambda below cannot capture checked,
        // which changes inside the loop.
        int total = checked;
        source.m_288197_(() -> Component.m_237113_("Block scan checks passed: " + total
            + " placed blocks scan as their item or mapping."), false);
        return 1;
    }
}
