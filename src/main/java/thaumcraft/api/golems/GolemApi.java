/*
 * Holds two id-keyed tables, materials and tasks, that addons fill and that golems look up by id.
 * Lookups return empty rather than null, so a golem can fall back to its legacy material or its
 * core's goals when an id is unknown. configure stores the chosen ids and appearance in the
 * golem's configuration and then refreshes the golem.
 */
package thaumcraft.api.golems;

import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.level.block.state.BlockState;

import vellenix.content.GolemEntity;
import vellenix.content.GolemMaterial;

/**
 * Golem materials and tasks addons register by id; a golem configured with them uses the material
 * over its legacy one and runs the task's goals beside its core's.
 */
public final class GolemApi {
    public record Material(int health, int armor, float speed, boolean fireResistant, int upgrades, int carry,
            int regenerationDelay, int strength, boolean sinks, ResourceLocation texture) {
        public static Material legacy(GolemMaterial material) {
            // The texture path comes from the enum name in lower case, so a constant named WOOD
            // maps to thaumcraft:textures/entity/golem/wood.png. Locale.ROOT makes the
            // lower-casing the same on every system locale.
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
        // An id that was never registered gives an empty Optional, never null.
        return Optional.ofNullable(MATERIALS.get(id));
    }

    /** Adds a task's goals to a golem whose configuration names it; runs each time its goals are made. */
    @FunctionalInterface
    public interface Task {
        void install(GolemEntity golem, GoalSelector goals, GoalSelector targets);
    }

    /**
     * Concurrent for the same reason as MATERIALS.
     */
    private static final Map<ResourceLocation, Task> TASKS = new ConcurrentHashMap<>();

    /** Registering an id again replaces its task. */
    public static void registerTask(ResourceLocation id, Task task) {
        TASKS.put(id, task);
    }

    public static Optional<Task> task(ResourceLocation id) {
        return Optional.ofNullable(TASKS.get(id));
    }

    /**
     * Gives the golem a custom material and task (null leaves its legacy material, or its core
     * alone) and the block it looks like, then applies the configuration so its stats and goals
     * follow at once.
     */
    public static void configure(GolemEntity golem, ResourceLocation material, ResourceLocation task, BlockState appearance) {
        golem.configuration().extension(material, task, appearance);
        // The refresh comes after the extension is stored; refreshing first would rebuild the
        // golem from the old ids.
        golem.refreshConfiguration();
    }
}
