package vellenix.client;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.lwjgl.glfw.GLFW;

import vellenix.content.CastingWandItem;
import vellenix.content.ElementalShovelItem;
import vellenix.content.GolemBellItem;
import vellenix.network.FirstGameplayInput;
import vellenix.network.FocusChangePacket;
import vellenix.network.GolemBellResetPacket;
import vellenix.network.HoverTogglePacket;
import vellenix.network.TCNetwork;
import vellenix.network.WandAreaPacket;

/**
 * Wand hotkeys, handled on the client tick:
 * <ul>
 *   <li>{@link #CHANGE_AREA}: changes the area of the held elemental shovel or
 *       casting wand.</li>
 *   <li>{@link #CHANGE_FOCUS}: resets the held golem bell; on a casting wand, opens
 *       the radial focus wheel, or removes the focus while sneaking.</li>
 * </ul>
 * and, on the key press itself, {@link #HOVER}, which switches the worn hover harness. The first key or
 * button pressed in the game after each login tells the server the player is at the controls.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class WandKeys {
    public static KeyMapping CHANGE_FOCUS;
    public static KeyMapping CHANGE_AREA;
    public static KeyMapping HOVER;
    /** The server holds warp events back from a player until this login's first input arrives (WarpLoginProtection). */
    private static boolean inputSent;

    private WandKeys() {}

    @SubscribeEvent
    public static void tick(TickEvent.ClientTickEvent event) {
        // Only the START phase runs, so each tick is handled once.
        if (event.phase != TickEvent.Phase.START) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91080_ != null) {
            return; // in a GUI (radial included), hotkeys stay quiet
        }
        // A bell in the main hand wins, and the off hand is checked only when the main hand holds
        // none.
        InteractionHand bellHand = player.m_21205_().m_41720_() instanceof GolemBellItem
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        if (player.m_21120_(bellHand).m_41720_() instanceof GolemBellItem) {
            // when the focus key shares its key with this vanilla mapping, drain the
            // vanilla presses so they don't fire as well
            if (CHANGE_FOCUS.m_90857_() && CHANGE_FOCUS.getKey().equals(mc.f_91066_.f_92093_.getKey())) {
                while (mc.f_91066_.f_92093_.m_90859_()) {
                }
            }
            // Each pending press sends one packet, and the loop runs until m_90859_ returns false.
            while (CHANGE_FOCUS.m_90859_()) {
                TCNetwork.CHANNEL.sendToServer(new GolemBellResetPacket(bellHand));
            }
        }
        // The bell and shovel loops run before the wand's, so a held bell or shovel handles that
        // key's presses before the wand block sees them.
        InteractionHand shovelHand = player.m_21205_().m_41720_() instanceof ElementalShovelItem
                ? InteractionHand.MAIN_HAND : InteractionHand.OFF_HAND;
        if (player.m_21120_(shovelHand).m_41720_() instanceof ElementalShovelItem) {
            while (CHANGE_AREA.m_90859_()) {
                TCNetwork.CHANNEL.sendToServer(new WandAreaPacket(shovelHand));
            }
        }

        InteractionHand hand =
                player.m_21205_().m_41720_() instanceof CastingWandItem ? InteractionHand.MAIN_HAND
                        : InteractionHand.OFF_HAND;
        ItemStack wand = player.m_21120_(hand);
        if (!(wand.m_41720_() instanceof CastingWandItem casting)) {
            return;
        }
        // Sceptres return before either key loop runs.
        if (casting.isSceptre(wand)) {
            return;
        }
        while (CHANGE_AREA.m_90859_()) {
            TCNetwork.CHANNEL.sendToServer(new WandAreaPacket(hand));
        }
        if (CHANGE_FOCUS.m_90857_() && CHANGE_FOCUS.getKey().equals(mc.f_91066_.f_92093_.getKey())) {
            // same key as the vanilla mapping: drain its presses so only the focus key acts
            while (mc.f_91066_.f_92093_.m_90859_()) {
            }
        }
        while (CHANGE_FOCUS.m_90859_()) {
            if (casting.isVirtualConduit(wand)) {
                // The press still goes through m_90859_ here, so nothing is sent for it.
                continue; // virtual conduits ignore the focus key
            }
            if (player.m_6144_()) {
                TCNetwork.CHANNEL.sendToServer(new FocusChangePacket(hand, "REMOVE"));
            } else {
                // Once the screen is open, later ticks return early at the GUI check above.
                mc.m_91152_(new FocusRadialScreen(hand, wand));
            }
        }
    }

    @SubscribeEvent
    public static void loggingIn(ClientPlayerNetworkEvent.LoggingIn event) { inputSent = false; }

    @SubscribeEvent
    public static void loggingOut(ClientPlayerNetworkEvent.LoggingOut event) { inputSent = false; }

    /** Forge reports keys typed into screens too; only presses in the game count. */
    @SubscribeEvent
    public static void key(InputEvent.Key event) {
        if (event.getAction() != GLFW.GLFW_PRESS || !inGame()) return;
        firstInput();
        if (HOVER.m_90832_(event.getKey(), event.getScanCode())) TCNetwork.CHANNEL.sendToServer(new HoverTogglePacket());
    }

    @SubscribeEvent
    public static void mouse(InputEvent.MouseButton.Post event) {
        if (event.getAction() == GLFW.GLFW_PRESS && inGame()) firstInput();
    }

    private static boolean inGame() {
        Minecraft mc = Minecraft.m_91087_();
        return mc.f_91074_ != null && mc.f_91080_ == null;
    }

    private static void firstInput() {
        if (inputSent) return;
        inputSent = true;
        TCNetwork.CHANNEL.sendToServer(new FirstGameplayInput());
    }
}
