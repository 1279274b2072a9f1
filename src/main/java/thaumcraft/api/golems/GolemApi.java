package thaumcraft.api.golems;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;

import vellenix.content.GolemMaterial;

/** Golem materials addons register by id; a golem configured with one uses it over its legacy material. */
public final class GolemApi {
    public record Material(int health, int armor, float speed, boolean fireResistant, int upgrades, int carry,
            int regenerationDelay, int strength, boolean sinks, ResourceLocation texture) {
        public static Material legacy(GolemMaterial material) {
            return new Material(material.health, material.armor, material.speed, material.fireResistant, material.upgrades, material.carry,
                    material.regenerationDelay, material.strength, material.sinks,
                    new ResourceLocation("thaumcraft", "textures/entity/golem/" + material.name().toLowerCase(Locale.ROOT) + ".png"));
        }
    }

    /** Startup scripts register while mods load and golems read from the server thread. */
    private static final Map<ResourceLocation, Material> MATERIALS = new ConcurrentHashMap<>();

    private GolemApi() {}

    /** Registering an id again replaces its material. */
    public static void registerMaterial(ResourceLocation id, Material material) {
        MATERIALS.put(id, material);
    }

    public static Optional<Material> material(ResourceLocation id) {
        return Optional.ofNullable(MATERIALS.get(id));
    }
}
