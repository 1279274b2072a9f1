// Stand-in for Minecraft's ClientPacketListener (host): the client's play connection.
package net.minecraft.client.multiplayer;

import net.minecraft.network.Connection;
import net.minecraft.world.item.crafting.RecipeManager;

public class ClientPacketListener {
    private final Connection connection;
    /** The recipes the server sent over this connection. */
    private final RecipeManager recipes = new RecipeManager();

    public ClientPacketListener(Connection connection) { this.connection = connection; }

    public Connection m_104910_() { return connection; } // getConnection
    public RecipeManager m_105141_() { return recipes; } // getRecipeManager

    /** No client is joined to a server here, so a command sent goes nowhere. */
    public void m_246623_(String command) {} // sendCommand
}
