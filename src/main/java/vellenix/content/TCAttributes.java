/*
 * Creates the mod's attributes through one deferred register and adds them to the entity type
 * f_20532_ when Forge posts its attribute modification event. There is a general vis cost
 * attribute, one cost attribute for each primal of the bundled aspect definitions, and a potency
 * attribute, and each starts at 0. register(modBus) must run before the registry events fire, so
 * that the entries and the listener are both in place.
 */
package vellenix.content;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

import vellenix.aspect.AspectDefinitions;

/**
 * The mod's attributes. The vis cost ones are fractions taken off vis costs (0.1 is 10% cheaper);
 * potency adds to focus strength.
 */
public final class TCAttributes {
    /**
     * This field must stay first. VIS_COST and ASPECT_COSTS call cost() while the class
     * initialises, and if this field came after them the register would still be null.
     */
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "thaumcraft");

    public static final RegistryObject<Attribute> VIS_COST = cost("vis_cost");
    public static final RegistryObject<Attribute> POTENCY = ATTRIBUTES.register("potency",
            () -> new RangedAttribute("attribute.name.thaumcraft.potency", 0.0D, 0.0D, 1024.0D));
    /** One per bundled primal, by aspect tag, named as the data generator names their lang keys. */
    public static final Map<String, RegistryObject<Attribute>> ASPECT_COSTS = aspectCosts();

    private TCAttributes() {}

    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        // The player reads them on every vis payment and focus cast, and the game refuses an attribute its type lacks.
        modBus.addListener((EntityAttributeModificationEvent event) -> {
            event.add(EntityType.f_20532_, VIS_COST.get());
            event.add(EntityType.f_20532_, POTENCY.get());
            ASPECT_COSTS.values().forEach(cost -> event.add(EntityType.f_20532_, cost.get()));
        });
    }

    private static Map<String, RegistryObject<Attribute>> aspectCosts() {
        Map<String, RegistryObject<Attribute>> costs = new LinkedHashMap<>();
        // Each primal is keyed by its tag and named tag plus _vis_cost. For a tag t this gives
        // t_vis_cost, with the lang key attribute.name.thaumcraft.t_vis_cost. The LinkedHashMap
        // keeps the order that primals() returns.
        AspectDefinitions.bundled().primals().forEach(aspect -> costs.put(aspect.tag(), cost(aspect.tag() + "_vis_cost")));
        return Collections.unmodifiableMap(costs);
    }

    private static RegistryObject<Attribute> cost(String name) {
        // Every cost attribute is clamped to 0 to 1 with a default of 0, so 1.0 is the largest
        // fraction it can take. Potency, above, allows values up to 1024.
        return ATTRIBUTES.register(name, () -> new RangedAttribute("attribute.name.thaumcraft." + name, 0.0D, 0.0D, 1.0D));
    }
}
