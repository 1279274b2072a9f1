// Stand-in for Minecraft's GroundPathNavigation (host): navigation for mobs that walk.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathFinder;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

public class GroundPathNavigation extends PathNavigation {
    public GroundPathNavigation(Mob mob, Level level) { super(mob, level); }

    @Override protected PathFinder m_5532_(int maxVisitedNodes) { // createPathFinder
        // The game also sets canPassDoors to true on this evaluator; this stub does not.
        f_26508_ = new WalkNodeEvaluator();
        return new PathFinder(f_26508_, maxVisitedNodes);
    }

    @Override protected Vec3 m_7475_() { return f_26494_.m_20182_(); } // getTempMobPos

    public void m_26477_(boolean value) { f_26508_.setCanOpenDoors(value); } // setCanOpenDoors
    public void m_148214_(boolean value) { f_26508_.setCanWalkOverFences(value); } // setCanWalkOverFences
}
