// Stand-in for Minecraft's CreativeModeTab (host): a creative inventory tab; here only what fills it.
package net.minecraft.world.item;

import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private CreativeModeTab() {}

    /** Takes the items a tab shows, in order. */
    public interface Output {
        void m_246326_(ItemLike item); // accept
    }
}
