// Stand-in for Minecraft's DyeColor (host): the sixteen dye colours by id.
package net.minecraft.world.item;

import java.util.Locale;

public enum DyeColor {
    WHITE, ORANGE, MAGENTA, LIGHT_BLUE, YELLOW, LIME, PINK, GRAY, LIGHT_GRAY, CYAN, PURPLE, BLUE, BROWN, GREEN, RED, BLACK;

    /** byId: an unknown id is white, as in the game. */
    public static DyeColor m_41053_(int id) { return id >= 0 && id < values().length ? values()[id] : WHITE; }

    public String m_41065_() { return name().toLowerCase(Locale.ROOT); } // getName
}
