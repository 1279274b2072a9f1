package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceLocation;

/** One block a golem is bound to: the face it works on and the marker colour, -1 for any. */
public record GolemMarker(BlockPos pos, ResourceLocation dim, Direction face, byte color) {
	public GolemMarker { pos = pos.m_7949_(); }
}
