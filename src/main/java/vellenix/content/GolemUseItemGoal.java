/*
 * Uses the golem's carried item on marked blocks through a server fake player. canUse gathers
 * markers whose color matches the filters for the carried stack, then plans a GolemTaskRoute over
 * them; tick walks each leg and clicks the target once it is in reach, otherwise moving on. When
 * the carried stack runs out and a home inventory exists, the route turns home. The route, the
 * current target with its expected block state and marker color, and a tick budget that starts at
 * 1200 and ends the goal at zero are shared by these steps.
 */
package vellenix.content;

import com.mojang.authlib.GameProfile;
import com.mojang.logging.LogUtils;

import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.protocol.game.ServerboundPlayerActionPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.util.FakePlayer;
import net.minecraftforge.common.util.FakePlayerFactory;

import thaumcraft.api.golems.GolemInteraction;

public class GolemUseItemGoal extends Goal {
   /**
    * nameUUIDFromBytes always turns the same name into the same UUID, so the fake player's
    * identity is the same on every run.
    */
   private static final GameProfile PROFILE = new GameProfile(
      UUID.nameUUIDFromBytes("FakeThaumcraftGolem".getBytes(StandardCharsets.UTF_8)), "FakeThaumcraftGolem"
   );
   private final GolemWorkHost host;
   private final GolemTaskRoute route;
   /**
    * Maps each chosen marker position to the first filter color that selected it; the click uses
    * it to look up the marker faces.
    */
   private final Map<BlockPos, Byte> routeColors = new HashMap<>();
   private BlockPos target;
   private BlockState expected;
   private byte color;
   private int ticks;

   public GolemUseItemGoal(GolemWorkHost host) {
      this.host = host;
      this.route = new GolemTaskRoute(host);
      this.m_7021_(EnumSet.of(Flag.MOVE, Flag.LOOK));
   }

   @Override
   public boolean m_183429_() {
      return true;
   }

   @Override
   public boolean m_8036_() {
      // Work also runs empty-handed, but only when no home inventory exists to refill from.
      if (host.workEnabled() && host.mob().m_9236_() instanceof ServerLevel level
            && GolemGoalSelector.refreshDue(host)
            && host.mob().m_21573_().m_26571_()
            && (!host.carried().m_41619_() || !GolemInventoryViews.exists(level, host.homeInventory()))) {
         this.routeColors.clear();

         for (byte matching : host.filters().matchingColors(host.carried(), host.configuration())) {
            for (GolemMarker marker : host.markers().inDimension(level.m_46472_().m_135782_())) {
               // A matching color of -1 accepts markers of any color.
               if (matching == -1 || marker.color() == matching) {
                  // Toggle 0 sets which result of m_46859_ the marked block must give; the block
                  // on the marked face must pass m_46859_ either way.
                  if (level.m_46805_(marker.pos()) && level.m_46859_(marker.pos()) == host.configuration().toggle(0)) {
                     BlockPos adjacent = marker.pos().m_121945_(marker.face());
                     if (level.m_46805_(adjacent) && level.m_46859_(adjacent)) {
                        this.routeColors.putIfAbsent(marker.pos(), matching);
                     }
                  }
               }
            }
         }

         if (!this.route.plan(this.routeColors.keySet())) {
            return false;
         } else {
            this.select();
            return true;
         }
      } else {
         return false;
      }
   }

   private void select() {
      this.target = this.route.target();
      if (this.target != null) {
         this.color = this.routeColors.getOrDefault(this.target, (byte)-1);
         // The block state is saved so tick can drop the leg if the block changes before the
         // click.
         this.expected = this.host.mob().m_9236_().m_8055_(this.target);
      }
   }

   private void next() {
      this.route.advance();
      if (this.route.returning()) {
         // The trip home is given at least 1200 ticks so the work budget can't cut it short.
         this.ticks = Math.max(this.ticks, 1200);
      }

      this.select();
   }

   @Override
   public void m_8056_() {
      this.ticks = 1200;
      this.route.start();
   }

   @Override
   public boolean m_8045_() {
      return this.host.workEnabled() && !this.route.empty() && this.ticks > 0;
   }

   @Override
   public void m_8037_() {
      this.ticks--;
      if (this.route.returning()) {
         this.route.tickReturn();
      } else if (this.target != null) {
         // The block must still be loaded and equal the saved state; otherwise the leg is skipped.
         if (this.host.mob().m_9236_().m_46805_(this.target) && this.host.mob().m_9236_().m_8055_(this.target).equals(this.expected)) {
            this.host
               .mob()
               .m_21563_()
               .m_24950_((double)this.target.m_123341_() + 0.5, (double)this.target.m_123342_() + 0.5, (double)this.target.m_123343_() + 0.5, 30.0F, 30.0F);
            if (GolemWorkRange.reaches(this.host, this.target)) {
               this.click();
            } else if (this.host.mob().m_21573_().m_26571_()) {
               this.next();
            }
         } else {
            this.next();
         }
      }
   }

   private void click() {
      if (this.host.mob().m_9236_() instanceof ServerLevel level) {
         List<Direction> faces = this.host.markers().faces(this.target, level.m_46472_().m_135782_(), this.color);
         // No marker faces for this target and color means there is nothing to click.
         if (faces.isEmpty()) {
            this.next();
         } else if (this.host.carried().m_41619_() && GolemInventoryViews.exists(level, this.host.homeInventory())) {
            // An empty hand with a home inventory turns the route home instead of clicking.
            this.route.beginReturn();
            if (this.route.returning()) {
               this.ticks = Math.max(this.ticks, 1200);
            }

            this.select();
         } else {
            Direction face = faces.get(0);
            // When the target passes m_46859_, the block behind it, opposite the marked face, is
            // clicked instead.
            BlockPos clicked = level.m_46859_(this.target) ? this.target.m_121945_(face.m_122424_()) : this.target;
            if (!level.m_46805_(clicked) || !level.m_7966_(FakePlayerFactory.get(level, PROFILE), clicked)) {
               this.next();
            } else {
               FakePlayer player = FakePlayerFactory.get(level, PROFILE);
               PathfinderMob mob = this.host.mob();
               // The fake player copies the mob's position and rotation and holds a copy of the
               // carried stack in the selected slot 0.
               player.m_7678_(mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), mob.m_146908_(), mob.m_146909_());
               player.m_150109_().f_35977_ = 0;
               player.m_21008_(InteractionHand.MAIN_HAND, this.host.carried().m_41777_());
               player.m_20260_(this.host.configuration().toggle(2));

               try (GolemInteraction interaction = GolemInteraction.enter(this.host)) {
                  // Toggle 1 sends a START_DESTROY_BLOCK action; otherwise toggle 0 picks m_6261_,
                  // which takes no hit, over m_7179_ with a hit at the block's center.
                  if (this.host.configuration().toggle(1)) {
                     this.host.leftArm();
                     player.f_8941_
                        .m_214168_(clicked, ServerboundPlayerActionPacket.Action.START_DESTROY_BLOCK, face, level.m_151558_(), 0);
                  } else {
                     BlockHitResult hit = new BlockHitResult(Vec3.m_82512_(clicked), face, clicked, false);
                     InteractionResult result = this.host.configuration().toggle(0)
                        ? player.f_8941_.m_6261_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND)
                        : player.f_8941_.m_7179_(player, level, player.m_21205_(), InteractionHand.MAIN_HAND, hit);
                     // Arm animation and transport progress happen only when the result passes
                     // m_19077_.
                     if (result.m_19077_()) {
                        this.host.rightArm();
                        this.host.transport().progress();
                     }
                  }
               } catch (RuntimeException exception) {
                  // A failing interaction is logged, and the finally block still recovers the
                  // items and advances the leg.
                  LogUtils.getLogger().warn("Golem item interaction failed at {}", clicked, exception);
               } finally {
                  // Take back the held item and any extra items the fake player ended up with.
                  this.host.carried(player.m_21205_().m_41777_());
                  player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);

                  // Slot 0 holds the stack already taken back, so the scan starts at slot 1; the
                  // first extra stack fills an empty hand, and later ones are dropped via
                  // m_36176_.
                  for (int slot = 1; slot < player.m_150109_().f_35974_.size(); slot++) {
                     ItemStack extra = player.m_150109_().m_8020_(slot);
                     if (!extra.m_41619_()) {
                        if (this.host.carried().m_41619_()) {
                           this.host.carried(extra.m_41777_());
                        } else {
                           player.m_36176_(extra.m_41777_(), false);
                        }

                        player.m_150109_().m_6836_(slot, ItemStack.f_41583_);
                     }
                  }

                  this.next();
               }
            }
         }
      }
   }

   @Override
   public void m_8041_() {
      // Zeroing the budget and clearing the route leave nothing to continue if the goal is started
      // again.
      this.ticks = 0;
      this.route.clear();
      this.host.mob().m_21573_().m_26573_();
   }
}
