/*
 * Carries a recipe id and a center stack from a recipe viewer to the server, written and read in
 * that order. handle passes both, with the sender, straight to InfusionQuickPlacement.place.
 */
package vellenix.network;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

import vellenix.content.InfusionQuickPlacement;

/**
 * A recipe viewer asks the server to set up the altar near the player for an infusion: a recipe id
 * with the center item to use, or an enchantment recipe's level step id with no item.
 */
public record InfusionPlacePacket(ResourceLocation id, ItemStack center) {
    public void encode(FriendlyByteBuf buffer) {
        buffer.m_130085_(id);
        // An empty center stack is the enchantment level-step form described above.
        buffer.m_130055_(center);
    }

    public static InfusionPlacePacket decode(FriendlyByteBuf buffer) {
        return new InfusionPlacePacket(buffer.m_130281_(), buffer.m_130267_());
    }

    public void handle(ServerPlayer player) {
        InfusionQuickPlacement.place(player, id, center);
    }
}
