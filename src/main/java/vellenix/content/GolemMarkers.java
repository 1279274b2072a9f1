/*
 * Keeps the golem's marker list and its NBT form. Lookups filter by dimension, and faces also by
 * block and colour; toggle adds or removes a face marking in place, replace swaps the whole list,
 * and load and save convert to and from a list of compounds. Insertion order is kept throughout,
 * which callers use as bound order.
 */
package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;

/**
 * The golem's marked blocks, in the order they were bound. Saved as a list of
 * {x, y, z, dim, side (3D data value), color} compounds, as placers carry them.
 */
public class GolemMarkers {
	private final List<GolemMarker> markers = new ArrayList<>();

	public List<GolemMarker> inDimension(ResourceLocation dimension) {
		// Returns an unmodifiable snapshot, so later changes to the markers do not reach a list
		// already handed out.
		return markers.stream().filter(marker -> marker.dim().equals(dimension)).toList();
	}

	/** The faces marked on the block in that colour, each once; colour -1 takes markers of every colour. */
	public List<Direction> faces(BlockPos pos, ResourceLocation dimension, byte color) {
		// A -1 query matches every colour, but a marker whose own colour is -1 matches only a -1
		// query here.
		return markers.stream().filter(marker -> marker.pos().equals(pos) && marker.dim().equals(dimension) && (color == -1 || marker.color() == color))
				.map(GolemMarker::face).distinct().toList();
	}

	public void replace(List<GolemMarker> replacement) {
		markers.clear();
		markers.addAll(replacement);
	}

	/** Marks the face, or unmarks it when that face of the block is already marked; true when it was added. */
	public boolean toggle(GolemMarker marker) {
		// A face counts as marked whatever its colour, so toggling it with a new colour removes
		// the old marking instead of adding a second.
		if (markers.removeIf(old -> old.pos().equals(marker.pos()) && old.dim().equals(marker.dim()) && old.face() == marker.face())) return false;
		markers.add(marker);
		return true;
	}

	/** Entries without a valid dimension are skipped rather than failing the golem. */
	public void load(ListTag list) {
		markers.clear();
		for (int i = 0; i < list.size(); i++) {
			CompoundTag tag = list.m_128728_(i);
			ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("dim"));
			// Entries without an integer x are skipped as well.
			if (dimension == null || !tag.m_128425_("x", Tag.TAG_INT)) continue;
			markers.add(new GolemMarker(new BlockPos(tag.m_128451_("x"), tag.m_128451_("y"), tag.m_128451_("z")), dimension,
					Direction.m_122376_(tag.m_128445_("side")), tag.m_128445_("color")));
		}
	}

	public ListTag save() {
		ListTag list = new ListTag();
		for (GolemMarker marker : markers) {
			CompoundTag tag = new CompoundTag();
			tag.m_128405_("x", marker.pos().m_123341_());
			tag.m_128405_("y", marker.pos().m_123342_());
			tag.m_128405_("z", marker.pos().m_123343_());
			tag.m_128359_("dim", marker.dim().toString());
			// The side goes in as its 3D data value in a byte, which load reads back through the
			// same value.
			tag.m_128344_("side", (byte) marker.face().m_122411_());
			tag.m_128344_("color", marker.color());
			list.add(tag);
		}
		return list;
	}
}
