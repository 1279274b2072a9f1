// Stand-in for Forge's ForgeMod (host): the attributes Forge itself registers, under the forge namespace.
package net.minecraftforge.common;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.RangedAttribute;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;
import net.minecraftforge.registries.RegistryObject;

public final class ForgeMod {
    /** Added to a living entity's step height. */
    public static final RegistryObject<Attribute> STEP_HEIGHT_ADDITION = register("step_height_addition", new RangedAttribute("forge.stepHeight", 0.0D, -512.0D, 512.0D));

    private ForgeMod() {}

    private static RegistryObject<Attribute> register(String name, Attribute attribute) {
        ResourceLocation id = new ResourceLocation("forge", name);
        ((ForgeRegistry<Attribute>) ForgeRegistries.ATTRIBUTES).register(id, attribute);
        return RegistryObject.create(id, ForgeRegistries.ATTRIBUTES);
    }
}
