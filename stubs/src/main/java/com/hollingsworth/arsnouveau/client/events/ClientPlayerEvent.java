// Stand-in for Ars Nouveau's ClientPlayerEvent (host): its client handler for block clicks (ArsSpellBookPedestalMixin's target).
package com.hollingsworth.arsnouveau.client.events;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.registries.ForgeRegistries;

public class ClientPlayerEvent {
    /** A right click with a spell book in the main hand casts instead of using the block, so the block's use is canceled. */
    @SubscribeEvent
    public static void onBlock(PlayerInteractEvent.RightClickBlock event) {
        ItemStack held = event.getEntity().m_21205_();
        ResourceLocation id = held.m_41619_() ? null : ForgeRegistries.ITEMS.getKey(held.m_41720_());
        if (id != null && id.m_135827_().equals("ars_nouveau") && id.m_135815_().endsWith("spell_book")) event.setCanceled(true);
    }
}
