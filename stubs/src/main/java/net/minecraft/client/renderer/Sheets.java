// Stand-in for Minecraft's Sheets (host): the texture of each wood type's signs.
package net.minecraft.client.renderer;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.properties.WoodType;

public class Sheets {
    private static final Map<WoodType, ResourceLocation> SIGN_MATERIALS = new LinkedHashMap<>();

    private Sheets() {}

    /** Forge: a modded wood's signs and hanging signs get their textures under its name's namespace. */
    public static void addWoodType(WoodType type) {
        ResourceLocation name = ResourceLocation.parse(type.f_61839_());
        SIGN_MATERIALS.put(type, ResourceLocation.fromNamespaceAndPath(name.m_135827_(), "entity/signs/" + name.m_135815_()));
    }

    /** Host side: the sign texture of each wood type added. */
    public static Map<WoodType, ResourceLocation> signMaterials() { return Collections.unmodifiableMap(SIGN_MATERIALS); }
}
