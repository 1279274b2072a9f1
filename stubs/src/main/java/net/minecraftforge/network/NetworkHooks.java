// Stand-in for Forge's NetworkHooks (host): opens a menu for a player on the server; no screen is drawn here.
package net.minecraftforge.network;

import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import io.netty.buffer.Unpooled;
import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.inventory.AbstractContainerMenu;

public final class NetworkHooks {
    /** Each player's last menu id; ids run from 1 to 100 and then start again, as the game's do. */
    private static final Map<ServerPlayer, Integer> COUNTERS = new WeakHashMap<>();

    private NetworkHooks() {}

    /**
     * openScreen: closes the open menu, builds the provider's menu under the player's next id and
     * makes it the open one (on a client the screen would open). The position would go to the
     * client's screen, which is not here.
     */
    public static void openScreen(ServerPlayer player, MenuProvider provider, BlockPos pos) { open(player, provider); }

    /** As above; the writer fills the buffer the client's screen would be built from, which goes nowhere here. */
    public static void openScreen(ServerPlayer player, MenuProvider provider, Consumer<FriendlyByteBuf> extraData) {
        extraData.accept(new FriendlyByteBuf(Unpooled.buffer()));
        open(player, provider);
    }

    private static void open(ServerPlayer player, MenuProvider provider) {
        if (player.f_36096_ != player.f_36095_) player.m_6915_();
        int id = COUNTERS.merge(player, 1, (last, one) -> last % 100 + 1);
        AbstractContainerMenu menu = provider.m_7208_(id, player.m_150109_(), player);
        if (menu == null) return;
        player.f_36096_ = menu;
        player.containerMenu = menu;
    }
}
