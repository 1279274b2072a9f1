// Stand-in for Minecraft's SimpleMenuProvider (host): a menu provider made of a title and a menu constructor.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuConstructor;

public final class SimpleMenuProvider implements MenuProvider {
    private final MenuConstructor menuConstructor;
    private final Component title;

    public SimpleMenuProvider(MenuConstructor menuConstructor, Component title) {
        this.menuConstructor = menuConstructor;
        this.title = title;
    }

    @Override public Component m_5446_() { return title; } // getDisplayName
    @Override public AbstractContainerMenu m_7208_(int id, Inventory inventory, Player player) { return menuConstructor.m_7208_(id, inventory, player); } // createMenu
}
