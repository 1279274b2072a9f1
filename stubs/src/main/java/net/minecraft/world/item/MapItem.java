// Stand-in for Minecraft's MapItem (host): a filled map, numbered by its "map" tag.
package net.minecraft.world.item;

public class MapItem extends Item {
    public MapItem(Properties properties) { super(properties); }

    public static Integer m_151131_(ItemStack stack) { // getMapId
        return stack.m_41783_() != null && stack.m_41783_().m_128425_("map", 99) ? stack.m_41783_().m_128451_("map") : null;
    }
}
