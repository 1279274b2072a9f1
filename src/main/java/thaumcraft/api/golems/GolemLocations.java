/*
 * Turns a saved GolemAnchor into a live view of the block it points at, gathering the item, fluid
 * and essentia access that the anchored face offers so a task can use whichever exists. Nothing is
 * cached, so every call looks everything up again.
 */
package thaumcraft.api.golems;

import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.capability.IFluidHandler;
import net.minecraftforge.items.IItemHandler;

import vellenix.content.GolemEssentiaAccess;
import vellenix.content.GolemInventoryViews;
import vellenix.content.GolemLiquidSources;

import thaumcraft.api.aspects.IEssentiaStorage;

/** Where an anchor is now and what it offers a golem through its face. */
public final class GolemLocations {
    /** Items, fluids and essentia are null when the block offers none of them on that face. */
    public record Target(Vec3 center, Direction face, IItemHandler items, IFluidHandler fluids, IEssentiaStorage essentia) {}

    private GolemLocations() {}

    /** Null when the anchor is null, in another dimension, unloaded or no longer a block entity. */
    public static Target resolve(ServerLevel level, GolemAnchor anchor) {
        // All of these checks run before any capability lookup, so a stale anchor costs only these
        // checks.
        if (anchor == null || !anchor.dimension().equals(level.m_46472_().m_135782_()) || !level.m_46805_(anchor.pos())
                || level.m_7702_(anchor.pos()) == null) return null;
        // One storage serves both ways: what it refuses shows in the simulated insert or extract.
        IEssentiaStorage essentia = GolemEssentiaAccess.at(level, anchor.pos(), anchor.face(), false);
        // The lookup with true is tried only when the one with false found nothing, so a block
        // that exposes its storage through either lookup is still found.
        if (essentia == null) essentia = GolemEssentiaAccess.at(level, anchor.pos(), anchor.face(), true);
        return new Target(Vec3.m_82512_(anchor.pos()), anchor.face(), GolemInventoryViews.single(level, anchor.pos(), anchor.face()),
                GolemLiquidSources.at(level, anchor.pos(), anchor.face()), essentia);
    }
}
