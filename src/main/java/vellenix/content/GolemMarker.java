/*
 * Holds one golem binding and turns it into an anchor with the same dimension, position and face.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

import thaumcraft.api.golems.GolemAnchor;

/** One block a golem is bound to: the face it works on and the marker colour, -1 for any. */
public record GolemMarker(BlockPos pos, ResourceLocation dim, Direction face, byte color) {
	/**
	 * Stores an immutable copy, so a mutable position passed in cannot shift the marker later.
	 */
	public GolemMarker { pos = pos.m_7949_(); }

	public GolemAnchor anchor() {
		return new GolemAnchor(dim, pos, face);
	}
}
