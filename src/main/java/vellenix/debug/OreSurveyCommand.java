/*
 * Registers "ore_survey" with a radius form and a verify form, both based on eight block tags
 * named by LegacyOreBlock.tag(0) through tag(7). The radius form scans a cube around the block
 * under the source's position, with y clipped to the level's limits. It counts each block under
 * the first of the eight tags it belongs to. The verify form checks that the stone and deepslate
 * blocks for each index carry that index as metadata and sit in its tag, which is what makes the
 * survey's counts mean one ore each.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.content.LegacyOreBlock;
import vellenix.content.TCArcane;

/**
 * "ore_survey": counts the ores of TC4's eight ore tags (cinnabar, the six infused stones, amber)
 * around where the command runs, so generation and placed ores can be checked in a world.
 */
class OreSurveyCommand {
    private OreSurveyCommand() {
    }

    /** Builds "verify" and "<radius>"; the survey returns the number of ores found. */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("ore_survey")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("radius", IntegerArgumentType.integer(1, 32)).executes(context -> {
                int radius = IntegerArgumentType.getInteger(context, "radius");
                ServerLevel level = context.getSource().m_81372_();
                Vec3 position = context.getSource().m_81371_();
                // Flooring before the cast keeps negative coordinates in the right block: x = -0.5
                // floors to -1, where a plain cast would give 0.
                BlockPos center = new BlockPos((int) Math.floor(position.f_82479_), (int) Math.floor(position.f_82480_),
                    (int) Math.floor(position.f_82481_));
                // Every tag is seeded with 0 in index order, so all eight appear in the message in
                // a fixed order whether found or not. The tags are built once here instead of once
                // per block.
                Map<String, Integer> counts = new LinkedHashMap<>();
                List<TagKey<Block>> tags = new ArrayList<>();
                for (int ore = 0; ore < 8; ore++) {
                    counts.put(LegacyOreBlock.tag(ore), 0);
                    tags.add(BlockTags.create(new ResourceLocation(LegacyOreBlock.tag(ore))));
                }
                // The cube is clipped to the world's height; every column of it is surveyed.
                int bottom = Math.max(level.m_141937_(), center.m_123342_() - radius);
                // The y loop's bounds are inclusive, which is why the upper limit is lowered by
                // one. The x and z ranges are not clipped.
                int top = Math.min(level.m_151558_() - 1, center.m_123342_() + radius);
                int total = 0;
                for (int x = center.m_123341_() - radius; x <= center.m_123341_() + radius; x++) {
                    for (int z = center.m_123343_() - radius; z <= center.m_123343_() + radius; z++) {
                        for (int y = bottom; y <= top; y++) {
                            BlockState state = level.m_8055_(new BlockPos(x, y, z));
                            // The break makes a block that sits in several of the tags count once,
                            // under the lowest index.
                            for (int ore = 0; ore < 8; ore++) {
                                if (state.m_204336_(tags.get(ore))) {
                                    counts.merge(LegacyOreBlock.tag(ore), 1, Integer::sum);
                                    total++;
                                    break;
                                }
                            }
                        }
                    }
                }
                int found = total;
                String message = "Ores within " + radius + " of " + center.m_123341_() + ", " + center.m_123342_() + ", "
                    + center.m_123343_() + " in " + level.m_46472_().m_135782_() + ": " + counts + " (" + found + " in all)";
                context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                // The total becomes the command result, so a survey that finds nothing returns 0.
                return found;
            }));
    }

    /**
     * The survey counts by tag, so each ore block, in stone and in deepslate, must be in the tag
     * of its own ore.
     */
    private static int verify(CommandSourceStack source) {
        // These indices are the same 0 to 7 the survey uses to build its tags.
        for (int ore = 0; ore < 8; ore++) {
            TagKey<Block> tag = BlockTags.create(new ResourceLocation(LegacyOreBlock.tag(ore)));
            for (LegacyOreBlock block : List.of(TCArcane.ore(ore), TCArcane.deepslateOre(ore))) {
                // The message names the metadata problem when there is one, and the tag problem
                // otherwise.
                if (block.metadata() != ore || !block.m_49966_().m_204336_(tag)) {
                    source.m_81352_(Component.m_237113_("Ore check failed: " + ForgeRegistries.BLOCKS.getKey(block)
                        + (block.metadata() != ore ? " has ore metadata " + block.metadata() + ", not " + ore : " is not in " + tag.f_203868_())));
                    return 0;
                }
            }
        }
        // 16 is eight ores times the stone and deepslate variants, every one of which the loop
        // must have passed to reach here.
        source.m_288197_(() -> Component.m_237113_("Ore checks passed: 16 ore blocks, each in its ore tag."), false);
        return 1;
    }
}
