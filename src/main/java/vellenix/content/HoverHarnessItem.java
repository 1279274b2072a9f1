/*
 * A chest armour item with 400 durability. Using it from the hand opens its fuel menu instead of
 * putting it on. It is repaired under the RepairableItem rules, with hotbar repair turned off.
 */
package vellenix.content;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * The hover harness, worn on the chest; its tag holds the fuel jar under "jar" (HoverFuel) and
 * HoverFlight runs the flight.
 */
public class HoverHarnessItem extends ArmorItem implements RepairableItem {
    public HoverHarnessItem() {
        super(SpecialArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Properties().m_41503_(400).m_41497_(Rarity.RARE));
    }

    /** Using the harness in hand opens its fuel slot (HoverHarnessMenu) instead of putting it on. */
    @Override public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) { // use
        // Only the server opens the screen. The hand is written into the extra data so that the
        // client's HoverHarnessMenu constructor can read back which hand holds the harness.
        if (player instanceof ServerPlayer server)
            NetworkHooks.openScreen(server, new SimpleMenuProvider((id, inventory, who) -> new HoverHarnessMenu(id, inventory, hand), Component.m_237115_(m_5524_())),
                    data -> data.m_130068_(hand));
        // Because super is not called, the default armour use never runs, and the held stack is
        // returned unchanged.
        return InteractionResultHolder.m_19092_(player.m_21120_(hand), level.f_46443_);
    }

    /** Only mended while worn: a harness left in the hotbar is not. */
    @Override public boolean allowHotbarRepair() { return false; }
}
