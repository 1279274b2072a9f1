package vellenix.content;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/** The golem's marked blocks, in the order they were bound. */
public class GolemMarkers {
	private final List<GolemMarker> markers = new ArrayList<>();

	public List<GolemMarker> inDimension(ResourceLocation dimension) {
		return markers.stream().filter(marker -> marker.dim().equals(dimension)).toList();
	}

	public void replace(List<GolemMarker> replacement) {
		markers.clear();
		markers.addAll(replacement);
	}
}
