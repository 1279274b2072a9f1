package vellenix.content;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import vellenix.config.TCConfig;
import vellenix.network.FocusEffectPacket;
import vellenix.research.KnowledgeSavedData;
import vellenix.research.PlayerKnowledge;

/**
 * Failure effects for unstable infusions. Entity effects reach everything within 10 blocks of the
 * matrix; pedestal effects hit one randomly chosen pedestal that holds an item.
 */
public class InfusionInstability {
  private InfusionInstability() {}

  /**
   * Valid events are 0 to 20, and any other value throws. Eject types: 0 throws the item, 1 throws
   * it with goo, 2 throws it with gas, 3 destroys it with goo, 4 destroys it with gas, and 5
   * throws it with an explosion.
   */
  public static void apply(ServerLevel level, BlockPos matrix, List<BlockPos> pedestals, int event) {
    switch (event) {
      case 0, 2, 10, 13 -> eject(level, matrix, pedestals, 0);            // item thrown out
      case 1, 11 -> eject(level, matrix, pedestals, 2);                   // item thrown out, flux gas
      case 4, 15 -> eject(level, matrix, pedestals, 5);                   // item thrown out, explosion
      case 7 -> eject(level, matrix, pedestals, 4);                       // item lost, flux gas
      case 6, 17 -> eject(level, matrix, pedestals, 1);                   // item thrown out, flux goo
      case 19 -> eject(level, matrix, pedestals, 3);                      // item lost, flux goo
      case 3, 8, 14 -> zap(level, matrix, false);                         // single zap
      case 12 -> zap(level, matrix, true);                                // zaps all
      case 5, 16 -> harm(level, matrix, false);                           // single effect
      case 18 -> harm(level, matrix, true);                               // area effect
      // Power falls in [1.5, 2.5), because the float draw lies in [0, 1).
      case 9 -> explode(level, matrix, 1.5F + level.f_46441_.m_188501_());  // area explosion
      case 20 -> warp(level, matrix);                                     // void warp
      default -> throw new IllegalArgumentException("Unknown infusion instability event");
    }
  }

  /** Living entities within 10 blocks of the matrix. */
  private static List<LivingEntity> targets(ServerLevel level, BlockPos matrix) {
    // The box is the matrix block grown by 10 on every side. It is a cube, not a sphere, and it
    // reaches above and below as far as sideways.
    return level.m_45976_(LivingEntity.class, new AABB(matrix).m_82400_(10));
  }

  private static void zap(ServerLevel level, BlockPos matrix, boolean all) {
    for (LivingEntity entity : targets(level, matrix)) {
      FocusEffectPacket.nodeZap(level, Vec3.m_82512_(matrix),
          entity.m_20182_().m_82520_(0, entity.m_20206_() / 2, 0));
      // Damage is 4 to 7, since the bounded draw gives 0 to 3.
      entity.m_6469_(level.m_269111_().m_269425_(), 4 + level.f_46441_.m_188503_(4));
      // Without all, only the first entity the query returns is hit. With nothing in range,
      // nothing happens.
      if (!all) break;
    }
  }

  /** Flux taint (6 seconds) or vis exhaustion (2 minutes), even odds. */
  private static void harm(ServerLevel level, BlockPos matrix, boolean all) {
    for (LivingEntity entity : targets(level, matrix)) {
      if (level.f_46441_.m_188499_()) {
        // 120 ticks is 6 seconds.
        entity.m_7292_(new MobEffectInstance(TCEffects.FLUX_TAINT.get(), 120, 0, false, true));
      } else {
        // 2400 ticks is 2 minutes.
        MobEffectInstance effect = new MobEffectInstance(TCEffects.VIS_EXHAUST.get(), 2400, 0, true, true);
        // cannot be cured with milk
        effect.setCurativeItems(List.of());
        entity.m_7292_(effect);
      }
      if (!all) break;
    }
  }

  /** Warp for a random player within 10 blocks: a quarter chance of 1 sticky, else 1 to 5 temporary. */
  private static void warp(ServerLevel level, BlockPos matrix) {
    List<ServerPlayer> players = level.m_45976_(ServerPlayer.class, new AABB(matrix).m_82400_(10));
    if (players.isEmpty()) return;
    ServerPlayer player = players.get(level.f_46441_.m_188503_(players.size()));
    boolean sticky = level.f_46441_.m_188501_() < 0.25F;
    int amount = sticky ? 1 : 1 + level.f_46441_.m_188503_(5);
    // The player and the amount are drawn before this check, so the level random advances the same
    // way whether or not warp is disabled.
    if (TCConfig.SERVER.disableWarp.get()) return;
    KnowledgeSavedData.get(level.m_7654_()).addWarp(player, level.f_46441_::m_188503_,
        sticky ? PlayerKnowledge.WarpKind.STICKY : PlayerKnowledge.WarpKind.TEMPORARY, amount);
  }

  private static void eject(ServerLevel level, BlockPos matrix, List<BlockPos> pedestals, int type) {
    // Makes up to 50 random picks, and the same pedestal can be picked again. Picks that are
    // unloaded, not a pedestal or empty are skipped. If every pick misses, the event has no effect
    // at all.
    for (int attempt = 0; attempt < 50 && !pedestals.isEmpty(); attempt++) {
      BlockPos pos = pedestals.get(level.f_46441_.m_188503_(pedestals.size()));
      if (!level.m_46805_(pos) || !(level.m_7702_(pos) instanceof ArcanePedestalBlockEntity pedestal) || pedestal.m_7983_()) continue;
      // Types 3 and 4 destroy the item. Type 5 throws it, like types 0 to 2.
      if (type >= 3 && type != 5) {
        // the item is destroyed
        pedestal.m_6836_(0, ItemStack.f_41583_);
      } else {
        // throw a copy of the stack out of the pedestal, then empty it
        Random random = new Random();
        // The spawn point lies 0.1 to 0.9 into the pedestal block on each axis. It is drawn from a
        // separate java.util.Random, not the level random.
        ItemEntity item = new ItemEntity(level, pos.m_123341_() + 0.1 + random.nextFloat() * 0.8,
            pos.m_123342_() + 0.1 + random.nextFloat() * 0.8,
            pos.m_123343_() + 0.1 + random.nextFloat() * 0.8, pedestal.m_8020_(0).m_41777_());
        // Moves mainly upward at 0.2, with Gaussian jitter of 0.05 on each axis.
        item.m_20334_(random.nextGaussian() * 0.05,
            random.nextGaussian() * 0.05 + 0.2, random.nextGaussian() * 0.05);
        level.m_7967_(item);
        pedestal.m_6211_();
      }
      if (type == 1 || type == 3) {
        // Replaces whatever sits directly above the pedestal. Flag 3 updates neighbours and sends
        // the change to clients.
        level.m_7731_(pos.m_7494_(), TCArcane.FLUX_GOO.get().m_49966_().m_61124_(FiniteFluidBlock.QUANTA, 8), 3);
        level.m_5594_(null, pos, SoundEvents.f_11918_, SoundSource.BLOCKS, 0.3F, 1.0F);
      } else if (type == 2 || type == 4) {
        level.m_7731_(pos.m_7494_(), TCArcane.FLUX_GAS.get().m_49966_().m_61124_(FiniteFluidBlock.QUANTA, 8), 3);
        level.m_5594_(null, pos, SoundEvents.f_11937_, SoundSource.BLOCKS, 0.3F, 1.0F);
      } else if (type == 5) {
        explode(level, pos, 1F);
      }
      // block event 11 on the pedestal
      level.m_7696_(pos, pedestal.m_58900_().m_60734_(), 11, 0);
      FocusEffectPacket.nodeZap(level, Vec3.m_82512_(matrix), Vec3.m_82512_(pos).m_82520_(0, 1, 0));
      // At most one pedestal is affected per event.
      return;
    }
  }

  /** Explosion centred on the block that breaks no blocks. */
  private static void explode(ServerLevel level, BlockPos pos, float power) {
    // Coordinates are the centre of the block.
    level.m_254849_(null, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, power, Level.ExplosionInteraction.NONE);
  }
}
