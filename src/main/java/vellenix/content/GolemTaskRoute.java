/*
 * Plans and drives a golem's multi-leg trip. planStops orders stops greedily, nearest first from
 * each leg's end, plans every leg with GolemDoorNavigation, and keeps a leg only if home can still
 * be reached from where it ends; a single returning leg home is appended last. Legs sit in a deque
 * whose head is the current leg: start sets the mob moving along the head, advance and
 * advanceItems drop it, and beginReturn and tickReturn handle the trip home with throttled
 * repathing and a teleport fallback. After any change, the paths are published to a GolemEntity
 * host, so callers plan, then start, then advance or tick the return.
 */
package vellenix.content;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.shapes.VoxelShape;

import thaumcraft.api.golems.GolemPathHazards;

public final class GolemTaskRoute {
   /**
    * Only the final leg has returning set and points at home; item is null for block legs.
    */
   public record Leg(BlockPos destination, Path path, ItemEntity item, boolean returning) {
	   
      public Leg(BlockPos destination, Path path) {
         this(destination, path, null, false);
      }

      public Leg(BlockPos destination, Path path, ItemEntity item) {
         this(destination, path, item, false);
      }

      static Leg returning(BlockPos home, Path path) {
         return new Leg(home, path, null, true);
      }
   }

   /**
    * A stop waiting to be planned; item is null when the stop is a plain block position.
    */
   private record Stop(BlockPos pos, ItemEntity item) {
      
	}

   private final GolemWorkHost host;
   private final ArrayDeque<Leg> legs = new ArrayDeque<>();
   /**
    * Consecutive return ticks that needed a repath; shouldTeleport decides from this count, and it
    * resets whenever a walking path is found.
    */
   private int unreachableReturnTicks;
   /**
    * Level time before which tickReturn will not replan again unless the teleport fallback is due.
    */
   private long nextReturnRepath;

   public GolemTaskRoute(GolemWorkHost host) {
      this.host = host;
      
   }

   public boolean plan(Collection<BlockPos> candidates) {
      return this.plan(candidates, 1);
   }

   public boolean plan(Collection<BlockPos> candidates, int accuracy) {
      // By default the only position to approach is the candidate itself.
      return this.plan(candidates, accuracy, pos -> Set.of(pos));
   }

   public boolean plan(Collection<BlockPos> candidates, int accuracy, Function<BlockPos, Set<BlockPos>> approaches) {
      // Duplicate positions are dropped, so each block is visited at most once per plan.
      return this.planStops(candidates.stream().distinct().map(pos -> new Stop(pos, null)).toList(), accuracy, stop -> approaches.apply(stop.pos()));
   }

   boolean planItems(List<ItemEntity> candidates) {
      // At most 128 items are considered, planned with accuracy 0 toward the positions
      // GolemDoorNavigation.entityTargets gives for each item.
      return this.planStops(candidates.stream().limit(128L).map(item -> new Stop(item.m_20183_(), item)).toList(), 0, stop -> GolemDoorNavigation.entityTargets(stop.item()));
   }

   private boolean planStops(List<Stop> stops, int accuracy, Function<Stop, Set<BlockPos>> approaches) {
      // The route is reset before anything else, so every failed plan leaves it empty and returns
      // false.
      this.legs.clear();
      this.unreachableReturnTicks = 0;
      this.nextReturnRepath = 0L;
      // Planning needs GolemDoorNavigation; any other navigation makes the plan fail.
      if (!stops.isEmpty() && this.host.mob().m_21573_() instanceof GolemDoorNavigation navigation) {
         Set<BlockPos> homeTargets = GolemHomeReturn.targets(this.host);
         if (homeTargets.isEmpty()) {
            return false;
         } else {
            ArrayList<Stop> remaining = new ArrayList<>(stops);
            BlockPos start = this.host.mob().m_20183_();
            Path lastReturnPath = null;
            int nodes = 0;
            int attempts = 0;
            navigation.beginBatchPlan(this.host.home());

            try {
               // Planning stops at 16 legs, 1024 path nodes in total or 64 attempts; attempts is
               // bumped in the condition, so stops skipped for any reason still use up the budget.
               while (!remaining.isEmpty() && this.legs.size() < 16 && nodes < 1024 && attempts++ < 64) {
                  BlockPos origin = start;
                  // On the first leg an item stop is taken in the caller's list order; after that
                  // the stop nearest to origin by squared distance wins. origin copies start
                  // because the lambda needs an effectively final variable.
                  Stop next = this.legs.isEmpty() && remaining.get(0).item() != null
                     ? remaining.get(0)
                     : remaining.stream().min(Comparator.comparingDouble(stop -> origin.m_123331_(stop.pos()))).orElseThrow();
                  // The stop is removed before planning, so a stop that fails is never retried.
                  remaining.remove(next);
                  if (this.host.mob().m_9236_().m_46805_(next.pos())) {
                     ItemEntity item = next.item();
                     Path path;
                     BlockPos endPos;
                     // An item already within pickup reach on the first leg gets an empty path
                     // ending at the mob, so that leg needs no movement.
                     if (this.legs.isEmpty() && item != null && GolemGatherGoal.withinPickupReach(this.host, item)) {
                        path = new Path(List.of(), start, true);
                        endPos = start;
                     } else {
                        path = navigation.planFrom(start, approaches.apply(next), accuracy);
                        // A missing path, one that fails m_77403_, or one with no nodes skips the
                        // stop.
                        if (path == null || !path.m_77403_() || path.m_77398_() == 0) {
                           continue;
                        }

                        // The leg's end node becomes the origin for the next stop and for the
                        // check that home can be reached.
                        endPos = path.m_77395_().m_77288_();
                     }

                     // Every kept leg must be able to get home from its end; if it can't, the stop
                     // is dropped and attempts is charged a second time.
                     Path returnPath = GolemHomeReturn.planToHome(this.host, navigation, endPos, homeTargets);
                     if (returnPath == null) {
                        attempts++;
                     } else {
                        if (this.legs.isEmpty() && item != null) {
                           // Once the first item leg is kept, only item stops whose stacks pass
                           // ItemStack.m_150942_ against that item stay eligible.
                           remaining.removeIf(stop -> !ItemStack.m_150942_(item.m_32055_(), stop.item().m_32055_()));
                        }

                        this.legs.add(new Leg(next.pos().m_7949_(), path, item, false));
                        start = endPos;
                        // Only the return path from the last kept leg matters, because the trip
                        // home starts there.
                        lastReturnPath = returnPath;
                        nodes += path.m_77398_();
                     }
                  }
               }
            } finally {
               // Ends the batch even if planning throws, so the navigation is never left in batch
               // mode.
               navigation.endBatchPlan();
            }

            if (this.legs.isEmpty()) {
               return false;
            } else {
               if (lastReturnPath != null) {
                  this.legs.add(Leg.returning(this.host.home().m_7949_(), lastReturnPath));
               }

               return true;
            }
         }
      } else {
         return false;
      }
   }

   public boolean empty() {
      return this.legs.isEmpty();
   }

   public boolean returning() {
      return !this.legs.isEmpty() && this.legs.peek().returning();
   }

   public BlockPos target() {
      // Null when the route is empty or only the trip home is left.
      return !this.legs.isEmpty() && !this.legs.peek().returning() ? this.legs.peek().destination() : null;
   }

   Leg current() {
      return this.legs.peek();
   }

   public boolean canReturnHome(BlockPos from) {
      return GolemHomeReturn.planToHome(this.host, from) != null;
   }

   /**
    * Each start resets the repath state; a leg with no nodes, such as an item already in reach,
    * halts navigation instead of moving.
    */
   public void start() {
      this.unreachableReturnTicks = 0;
      this.nextReturnRepath = 0L;
      if (this.legs.isEmpty()) {
         this.host.mob().m_21573_().m_26573_();
         this.publish();
      } else {
         Leg leg = this.legs.peek();
         if (leg.returning()) {
            this.startReturnLeg(leg);
         } else {
            if (leg.path().m_77398_() > 0) {
               this.host.mob().m_21573_().m_26536_(leg.path(), this.host.navigationSpeed());
            } else {
               this.host.mob().m_21573_().m_26573_();
            }

            this.publish();
         }
      }
   }

   private void startReturnLeg(Leg leg) {
      // The planned return path is reused only if it reaches its goal, has nodes, its first node
      // lies within 2 blocks of the mob, and it is still open; otherwise a fresh walk home
      // replaces the head leg, and if none is found navigation stops and tickReturn keeps
      // retrying.
      if (GolemHomeReturn.arrivedAtReturnDestination(this.host)) {
         this.clear();
         this.host.mob().m_21573_().m_26573_();
      } else {
         PathfinderMob mob = this.host.mob();
         PathNavigation nav = mob.m_21573_();
         Path path = leg.path();
         if (path != null && path.m_77403_() && path.m_77398_() > 0 && path.m_77375_(0).m_77288_().m_203195_(mob.m_20182_(), 2.0) && isPathStillOpen(mob.m_9236_(), path)) {
            GolemHomeReturn.followPath(this.host, path);
            this.publish();
         } else {
            Path replanned = GolemHomeReturn.planWalkHome(this.host);
            if (replanned != null) {
               this.legs.poll();
               this.legs.addFirst(Leg.returning(this.host.home().m_7949_(), replanned));
               GolemHomeReturn.followPath(this.host, replanned);
            } else {
               nav.m_26573_();
            }

            this.publish();
         }
      }
   }

   /**
    * Scans the nodes from the path's next index to its end and rejects the path if any node fails
    * the level check, is a hazard or stands on one, or is not door-usable and has a collision
    * shape reaching the top of its block.
    */
   private static boolean isPathStillOpen(Level level, Path path) {
      for (int i = path.m_77399_(); i < path.m_77398_(); i++) {
         BlockPos pos = path.m_77375_(i).m_77288_();
         if (!level.m_46805_(pos)) {
            return false;
         }

         BlockState state = level.m_8055_(pos);
         if (GolemPathHazards.contains(state) || GolemPathHazards.contains(level.m_8055_(pos.m_7495_()))) {
            return false;
         }

         if (!GolemDoorNavigation.usable(state)) {
            VoxelShape shape = state.m_60812_(level, pos);
            if (!shape.m_83281_() && shape.m_83297_(Direction.Axis.Y) >= 1.0) {
               return false;
            }
         }
      }

      return true;
   }

   public void beginReturn() {
      // Drops every leg that is not the trip home; if none is left and the golem is not home yet,
      // a returning leg is made, using an empty path when no walk home is found so that
      // startReturnLeg replans it.
      while (!this.legs.isEmpty() && !this.legs.peek().returning()) {
         this.legs.remove();
      }

      if (this.legs.isEmpty()) {
         if (GolemHomeReturn.arrivedAtReturnDestination(this.host)) {
            this.clear();
            this.host.mob().m_21573_().m_26573_();
            return;
         }

         Path replanned = GolemHomeReturn.planWalkHome(this.host);
         this.legs.add(Leg.returning(this.host.home().m_7949_(), replanned != null ? replanned : new Path(List.of(), this.host.home(), false)));
      }

      this.start();
   }

   public void tickReturn() {
      if (this.returning()) {
         if (GolemHomeReturn.arrivedAtReturnDestination(this.host)) {
            this.clear();
            this.host.mob().m_21573_().m_26573_();
         } else {
            PathfinderMob mob = this.host.mob();
            PathNavigation nav = mob.m_21573_();
            // Speed is reapplied on every tick of the return.
            nav.m_26517_(this.host.navigationSpeed());
            Path live = nav.m_26570_();
            // A repath is needed when m_26571_ holds, there is no live path, or the live path
            // fails m_77403_.
            boolean needsRepath = nav.m_26571_() || live == null || !live.m_77403_();
            if (!needsRepath) {
               this.unreachableReturnTicks = 0;
            } else {
               long now = mob.m_9236_().m_46467_();
               this.unreachableReturnTicks++;
               boolean fallback = GolemHomeReturn.shouldTeleport(mob, this.unreachableReturnTicks);
               // Replanning is throttled to once per 5 ticks: a replan at level time 100 allows
               // the next at 105, unless the teleport fallback is due sooner.
               if (now >= this.nextReturnRepath || fallback) {
                  this.nextReturnRepath = now + 5L;
                  Path replanned = GolemHomeReturn.planWalkHome(this.host);
                  if (replanned != null) {
                     this.unreachableReturnTicks = 0;
                     this.legs.poll();
                     this.legs.addFirst(Leg.returning(this.host.home().m_7949_(), replanned));
                     GolemHomeReturn.followPath(this.host, replanned);
                     this.publish();
                     return;
                  }

                  nav.m_26573_();
               }

               // Teleports only after a forced replan has failed; a successful teleport ends the
               // route.
               if (fallback && GolemHomeReturn.teleportHome(this.host)) {
                  this.clear();
               }
            }
         }
      }
   }

   public void advance() {
      if (!this.legs.isEmpty()) {
         this.legs.remove();
      }

      this.start();
   }

   /**
    * After dropping the finished leg, also drops following item legs whose items fail valid,
    * stopping at the trip home, so the next leg started is still worth walking to.
    */
   void advanceItems(Predicate<ItemEntity> valid) {
      if (!this.legs.isEmpty()) {
         this.legs.remove();
      }

      while (!this.legs.isEmpty() && !this.legs.peek().returning() && !valid.test(this.legs.peek().item())) {
         this.legs.remove();
      }

      this.start();
   }

   public void clear() {
      this.legs.clear();
      this.unreachableReturnTicks = 0;
      this.nextReturnRepath = 0L;
      this.publish();
   }

   /**
    * Only a GolemEntity host receives the paths, head leg first.
    */
   private void publish() {
      if (this.host instanceof GolemEntity golem) {
         golem.taskRoute(this.legs.stream().map(Leg::path).toList());
      }
   }
}
