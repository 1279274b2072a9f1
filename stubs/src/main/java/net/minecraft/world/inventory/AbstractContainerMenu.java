// Stand-in for Minecraft's AbstractContainerMenu (host): a container screen's server side; there is no client here to send its slots to.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
    public final int f_38840_; // containerId

    /** The player's own inventory menu has no type (null) and id 0, as in the game; the type names the screen a client opens. */
    protected AbstractContainerMenu(MenuType<?> menuType, int containerId) { this.f_38840_ = containerId; }

    /** Sends changed slots to the viewing client; there is none here, so nothing is sent. */
    public void m_38946_() {} // broadcastChanges

    public void broadcastChanges() { m_38946_(); }
}
