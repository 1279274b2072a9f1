/*
 * Sorts the blocks around a research table into ResearchTableBonuses sources, either live or from
 * a snapshot. An instance built with a level and position reads the level on each at call and
 * classifies through classifyState. snapshot instead records the table's height values, the night
 * flag, the block-state containers of nearby loaded chunk sections and the positions of
 * enchant-power block entities, and returns an Environment that answers at from that data alone
 * through classifyPure. Both classifiers test the mod blocks in the same order and then fall back
 * to nativeSource, which maps tags, fluids and block classes to a primal aspect and strength or to
 * the bookshelf source.
 */
package vellenix.content;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractSkullBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DiodeBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.RedStoneWireBlock;
import net.minecraft.world.level.block.TorchBlock;
import net.minecraft.world.level.block.TripWireBlock;
import net.minecraft.world.level.block.TripWireHookBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.piston.MovingPistonBlock;
import net.minecraft.world.level.block.piston.PistonBaseBlock;
import net.minecraft.world.level.block.piston.PistonHeadBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.chunk.PalettedContainer;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.research.ResearchTableBonuses;

public class ResearchTableEnvironment implements ResearchTableBonuses.Environment {
   /**
    * The level is queried anew on every call, so results follow any change to the world between
    * calls.
    */
   private final Level level;
   private final BlockPos pos;

   public ResearchTableEnvironment(Level level, BlockPos pos) {
      this.level = level;
      this.pos = pos;
   }

   public int tableY() {
      return this.pos.m_123342_();
   }

   public int height() {
      return this.level.m_141928_();
   }

   public int minimumHeight() {
      return this.level.m_141937_();
   }

   /**
    * True only when the first query on the block above the table is false, the second gives a
    * value below 4, and the third is false; snapshot computes the same expression once and keeps
    * it.
    */
   public boolean darkCoveredNight() {
      return !this.level.m_46461_() && this.level.m_46803_(this.pos.m_7494_()) < 4 && !this.level.m_45527_(this.pos.m_7494_());
   }

   /**
    * Offsets are relative to the table; the state is read only after m_46805_ accepts the target,
    * and NONE is returned otherwise.
    */
   public ResearchTableBonuses.Source at(int x, int y, int z) {
      BlockPos target = this.pos.m_7918_(x, y, z);
      if (!this.level.m_46805_(target)) {
         return ResearchTableBonuses.Source.NONE;
      } else {
         BlockState state = this.level.m_8055_(target);
         return classifyState(this.level, target, state);
      }
   }

   // Copies the loaded chunk sections and enchant-power block entities within 8 blocks of the table.
   public static ResearchTableBonuses.Environment snapshot(ServerLevel level, BlockPos pos) {
      // The height values and night flag are fixed at snapshot time, so the returned environment
      // does not follow later changes to them.
      int tableY = pos.m_123342_();
      int height = level.m_141928_();
      int minHeight = level.m_141937_();
      int maxHeight = minHeight + height;
      boolean darkNight = !level.m_46461_() && level.m_46803_(pos.m_7494_()) < 4 && !level.m_45527_(pos.m_7494_());
      // Subtraction binds tighter than the shift, and the arithmetic shift floors, so negative
      // coordinates work: x = 20 covers chunks 0 to 1 ((12 >> 4) to (28 >> 4)), and x = -3 covers
      // chunks -1 to 0.
      int minCx = pos.m_123341_() - 8 >> 4;
      int maxCx = pos.m_123341_() + 8 >> 4;
      int minCz = pos.m_123343_() - 8 >> 4;
      int maxCz = pos.m_123343_() + 8 >> 4;
      // The vertical range is clamped to the world: with minimum height -64 and height 384,
      // maxHeight is 320, so a table at y = 315 gives maxY = 319 rather than 323.
      int minY = Math.max(minHeight, tableY - 8);
      int maxY = Math.min(maxHeight - 1, tableY + 8);
      int minSy = minY >> 4;
      int maxSy = maxY >> 4;
      // loadedChunks holds packed chunk positions, sections maps a chunk and section Y to its
      // state container, and beEnchantProviders holds packed block positions.
      Set<Long> loadedChunks = new HashSet<>();
      Map<ResearchTableEnvironment.SectionKey, PalettedContainer<BlockState>> sections = new HashMap<>();
      Set<Long> beEnchantProviders = new HashSet<>();

      for (int cx = minCx; cx <= maxCx; cx++) {
         for (int cz = minCz; cz <= maxCz; cz++) {
            LevelChunk chunk = level.m_7726_().m_7131_(cx, cz);
            // A null chunk adds nothing, so at later returns NONE for every column inside it.
            if (chunk != null) {
               loadedChunks.add(ChunkPos.m_45589_(cx, cz));

               for (int sy = minSy; sy <= maxSy; sy++) {
                  // The index from m_151566_ is range-checked before m_183278_ is called, so
                  // section Y values outside the chunk's section array are skipped.
                  int idx = chunk.m_151566_(sy);
                  if (idx >= 0 && idx < chunk.m_151559_()) {
                     LevelChunkSection sec = chunk.m_183278_(idx);
                     // Sections for which m_188008_ is true are not stored; at treats a missing
                     // key by substituting a default state.
                     if (!sec.m_188008_()) {
                        sections.put(
                           new ResearchTableEnvironment.SectionKey(cx, sy, cz),
                           sec.m_63019_().m_199931_()
                        );
                     }
                  }
               }

               for (Map.Entry<BlockPos, BlockEntity> beEntry : chunk.m_62954_().entrySet()) {
                  BlockPos p = beEntry.getKey();
                  // Only block entities within 8 blocks horizontally and inside the clamped Y
                  // range are kept, and only those whose state reports an enchant power bonus
                  // above zero.
                  if (Math.abs(p.m_123341_() - pos.m_123341_()) <= 8
                     && Math.abs(p.m_123343_() - pos.m_123343_()) <= 8
                     && p.m_123342_() >= minY
                     && p.m_123342_() <= maxY
                     && chunk.m_8055_(p).getEnchantPowerBonus(level, p) > 0.0F) {
                     // The key from m_121878_ must match the long that at builds with
                     // BlockPos.m_121882_ from world coordinates, or classifyPure will not find
                     // it.
                     beEnchantProviders.add(p.m_121878_());
                  }
               }
            }
         }
      }

      return new ResearchTableBonuses.Environment() {
         @Override
         public int tableY() {
            return tableY;
         }

         @Override
         public int height() {
            return height;
         }

         @Override
         public int minimumHeight() {
            return minHeight;
         }

         @Override
         public boolean darkCoveredNight() {
            return darkNight;
         }

         @Override
         public ResearchTableBonuses.Source at(int rx, int ry, int rz) {
            int wx = pos.m_123341_() + rx;
            int wy = pos.m_123342_() + ry;
            int wz = pos.m_123343_() + rz;
            // Heights outside the world answer NONE before any chunk lookup.
            if (wy >= minHeight && wy < maxHeight) {
               // The chunk check comes first, so a column in an unloaded chunk is NONE even if its
               // position is in range.
               if (!loadedChunks.contains(ChunkPos.m_45589_(wx >> 4, wz >> 4))) {
                  return ResearchTableBonuses.Source.NONE;
               } else {
                  PalettedContainer<BlockState> sec = sections.get(
                     new ResearchTableEnvironment.SectionKey(wx >> 4, wy >> 4, wz >> 4)
                  );
                  // A missing section uses the default state of Blocks.f_50016_. This covers
                  // sections skipped above and offsets more than 8 blocks from the table
                  // vertically. Local coordinates come from the low four bits, so wx = -3 is index
                  // 13 in chunk -1.
                  BlockState state = sec == null ? Blocks.f_50016_.m_49966_() : sec.m_63087_(wx & 15, wy & 15, wz & 15);
                  if (state.m_60795_()) {
                     return ResearchTableBonuses.Source.NONE;
                  } else {
                     return ResearchTableEnvironment.classifyPure(state, BlockPos.m_121882_(wx, wy, wz), beEnchantProviders);
                  }
               }
            } else {
               return ResearchTableBonuses.Source.NONE;
            }
         }
      };
   }

   /**
    * Has no level access. Enchant power is known only through the precomputed position set, and
    * the checks run in a fixed order where the first match wins.
    */
   private static ResearchTableBonuses.Source classifyPure(BlockState state, long packedPos, Set<Long> beEnchantProviders) {
      Block block = state.m_60734_();
      // Metadata 1 to 6 is shifted down by one, so legacy metadata 3 becomes primal(2), giving
      // aqua with strength 20.
      if (block instanceof LegacyOreBlock legacyOreBlock && legacyOreBlock.metadata() >= 1 && legacyOreBlock.metadata() <= 6) {
         return ResearchTableBonuses.Source.primal(primal(legacyOreBlock.metadata() - 1), 20);
      }

      // Crystal metadata goes to primal without a shift; every type other than BALANCED must have
      // metadata 0 to 5, or primal throws.
      if (block instanceof CrystalClusterBlock crystal && crystal.type() != ShardType.BALANCED) {
         return ResearchTableBonuses.Source.primal(primal(crystal.type().metadata()), 10);
      }

      if (block instanceof BrainJarBlock) {
         return ResearchTableBonuses.Source.brainJar();
      }

      if (block instanceof LiquidDeathBlock || block instanceof PureWaterBlock) {
         return ResearchTableBonuses.Source.primal("aqua", 15);
      }

      if (block instanceof TallowCandleBlock) {
         return ResearchTableBonuses.Source.primal("ordo", 20);
      }

      // A position recorded from the block-entity scan counts as a bookshelf whatever its block.
      if (beEnchantProviders.contains(packedPos)) {
         return ResearchTableBonuses.Source.bookshelf();
      }

      // The position set comes only from the chunk's block-entity map, so states for which
      // m_155947_ is false are matched against Blocks.f_50078_ directly.
      if (!state.m_155947_() && state.m_60713_(Blocks.f_50078_)) {
         return ResearchTableBonuses.Source.bookshelf();
      }

      return nativeSource(state);
   }

   /**
    * Same order of mod-block checks as classifyPure, except that enchant power is asked of the
    * level for each state instead of read from a precomputed set.
    */
   private static ResearchTableBonuses.Source classifyState(Level level, BlockPos target, BlockState state) {
      if (state.m_60795_()) {
         return ResearchTableBonuses.Source.NONE;
      } else {
         Block block = state.m_60734_();
         if (block instanceof LegacyOreBlock legacyOreBlock && legacyOreBlock.metadata() >= 1 && legacyOreBlock.metadata() <= 6) {
            return ResearchTableBonuses.Source.primal(primal(legacyOreBlock.metadata() - 1), 20);
         }

         if (block instanceof CrystalClusterBlock crystal && crystal.type() != ShardType.BALANCED) {
            return ResearchTableBonuses.Source.primal(primal(crystal.type().metadata()), 10);
         }

         if (block instanceof BrainJarBlock) {
            return ResearchTableBonuses.Source.brainJar();
         }

         if (block instanceof LiquidDeathBlock || block instanceof PureWaterBlock) {
            return ResearchTableBonuses.Source.primal("aqua", 15);
         }

         if (block instanceof TallowCandleBlock) {
            return ResearchTableBonuses.Source.primal("ordo", 20);
         }

         if (state.getEnchantPowerBonus(level, target) > 0.0F) {
            return ResearchTableBonuses.Source.bookshelf();
         }

         return nativeSource(state);
      }
   }

   /**
    * Maps legacy primal metadata 0 to 5 to aspect tags; any other value throws
    * IllegalArgumentException.
    */
   private static String primal(int metadata) {
      return switch (metadata) {
         case 0 -> "aer";
         case 1 -> "ignis";
         case 2 -> "aqua";
         case 3 -> "terra";
         case 4 -> "ordo";
         case 5 -> "perditio";
         default -> throw new IllegalArgumentException("Invalid legacy primal metadata");
      };
   }

   /**
    * Classifies a block's default state by registry id and returns NONE when the registry has no
    * such block; a malformed id makes ResourceLocation.parse throw.
    */
   static ResearchTableBonuses.Source vanilla(String id) {
      Block block = ForgeRegistries.BLOCKS.getValue(ResourceLocation.parse(id));
      return block == null ? ResearchTableBonuses.Source.NONE : nativeSource(block.m_49966_());
   }

   /**
    * The first matching branch wins. A state in the first tag is a bookshelf even if a later rule
    * would also match. Aqua from water-tagged fluids has strength 15, and the other primal matches
    * have strength 20.
    */
   private static ResearchTableBonuses.Source nativeSource(BlockState state) {
      Block block = state.m_60734_();
      if (state.m_204336_(BlockTags.f_278384_)) {
         return ResearchTableBonuses.Source.bookshelf();
      } else if (state.m_204336_(BlockTags.f_144274_) || block instanceof FarmBlock) {
         return ResearchTableBonuses.Source.primal("terra", 20);
      } else if (state.m_204336_(BlockTags.f_13076_) || state.m_60819_().m_205070_(FluidTags.f_13132_)) {
         return ResearchTableBonuses.Source.primal("ignis", 20);
      } else if (state.m_60819_().m_205070_(FluidTags.f_13131_)) {
         return ResearchTableBonuses.Source.primal("aqua", 15);
      } else if (state.m_204336_(BlockTags.f_13034_)
         || state.m_204336_(BlockTags.f_13093_)
         || state.m_204336_(BlockTags.f_13082_)
         || block instanceof FlowerPotBlock
         || block instanceof AbstractSkullBlock
         || block instanceof TorchBlock
         || block instanceof LeverBlock
         || block instanceof RedStoneWireBlock
         || block instanceof DiodeBlock
         || block instanceof PistonBaseBlock
         || block instanceof PistonHeadBlock
         || block instanceof MovingPistonBlock
         || block instanceof TripWireBlock
         || block instanceof TripWireHookBlock) {
         return ResearchTableBonuses.Source.primal("ordo", 20);
      } else {
         return ResearchTableBonuses.Source.NONE;
      }
   }

   /**
    * Records give value-based equals and hashCode, which lets a freshly built key in at find the
    * entry stored during snapshot.
    */
   private record SectionKey(int cx, int sy, int cz) {
   }
}
