// Stand-in for Minecraft's MenuType (host): the registered kind of a container menu.
package net.minecraft.world.inventory;

import net.minecraftforge.network.IContainerFactory;

/** Keeps the factory a client uses to build its side of the menu from the opening buffer; no client runs here. */
public class MenuType<T extends AbstractContainerMenu> {
    /** The game's chest menus of three and six rows (a chest, a double chest). */
    public static final MenuType<ChestMenu> GENERIC_9x3 = new MenuType<>((id, inventory, data) -> new ChestMenu(MenuType.GENERIC_9x3, id, inventory, new net.minecraft.world.SimpleContainer(27), 3));
    public static final MenuType<ChestMenu> GENERIC_9x6 = new MenuType<>((id, inventory, data) -> new ChestMenu(MenuType.GENERIC_9x6, id, inventory, new net.minecraft.world.SimpleContainer(54), 6));

    private final IContainerFactory<T> factory;

    public MenuType(IContainerFactory<T> factory) { this.factory = factory; }
}
