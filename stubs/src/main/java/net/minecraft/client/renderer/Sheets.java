// Stand-in for Minecraft's Sheets (host): the texture of each wood type's signs; nothing is drawn, so none is kept.
package net.minecraft.client.renderer;

import net.minecraft.world.level.block.state.properties.WoodType;

public class Sheets {
    private Sheets() {}

    /** Forge: a modded wood's signs and hanging signs get their textures. */
    public static void addWoodType(WoodType type) {}
}
