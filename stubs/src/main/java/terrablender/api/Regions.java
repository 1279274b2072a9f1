// Stand-in for TerraBlender's Regions (host): the registered regions of each type.
package terrablender.api;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Regions {
    private static final List<Region> REGIONS = new CopyOnWriteArrayList<>();

    private Regions() {}

    /** A region named twice is refused, as TerraBlender does. */
    public static void register(Region region) {
        if (REGIONS.stream().anyMatch(existing -> existing.getName().equals(region.getName()))) throw new IllegalStateException("Region " + region.getName() + " is already registered");
        REGIONS.add(region);
    }

    /** The regions of the type, in registration order. */
    public static List<Region> get(RegionType type) {
        List<Region> regions = new ArrayList<>();
        for (Region region : REGIONS) if (region.getType() == type) regions.add(region);
        return regions;
    }
}
