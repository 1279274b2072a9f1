// Stand-in for Minecraft's ChestType (host): a single chest or one half of a double chest.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

public enum ChestType implements StringRepresentable {
    SINGLE, LEFT, RIGHT;

    @Override public String m_7912_() { return name().toLowerCase(Locale.ROOT); }
}
