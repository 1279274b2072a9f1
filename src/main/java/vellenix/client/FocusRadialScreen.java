/*
 * Radial on-screen menu for choosing which focus to attach to the held wand. On init it asks the
 * server once for the available foci, tagging the request with a per-screen number, and receive
 * fills the ring only from a reply carrying that number on the live connection. Each frame
 * animates an open/close scale and a per-entry hover size from wall-clock time, lays the entries
 * out around a circle and records the entry under the mouse. The change-focus key, or a left click
 * on a hovered entry, calls select, which sends the choice if there is one and starts closing; the
 * render loop closes the screen once the scale reaches zero.
 */
package vellenix.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import vellenix.content.WandFocusItem;
import vellenix.network.FocusChangePacket;
import vellenix.network.FocusListReply;
import vellenix.network.FocusListRequest;
import vellenix.network.TCNetwork;

public class FocusRadialScreen extends Screen
{
    private static int nextRequest;
    /**
     * Each instance takes the next number from the shared counter, so a late reply meant for an
     * earlier screen is rejected.
     */
    private final int request = ++nextRequest;
    private boolean requested;
    private final InteractionHand hand;
    private ItemStack wand;
    /**
     * Hotbar slot at opening; tick closes the screen if it changes while the main hand is in use.
     */
    private final int selectedSlot;
    /**
     * Insertion order follows the reply, and that order sets the order of entries around the ring.
     */
    private final Map<String, ItemStack> foci = new LinkedHashMap<>();
    private final Map<String, Float> sizes = new LinkedHashMap<>();
    private String hovered;
    /**
     * Open/close progress from 0 to 1, which scales the rings and the entries' starting angle.
     */
    private float scale;
    private long animationTime = Util.m_137550_();
    private boolean closing;

    public FocusRadialScreen(InteractionHand hand, ItemStack wand)
    {
        super(Component.m_237115_("key.thaumcraft.change_focus"));
        this.hand = hand;
        this.wand = wand;
        this.selectedSlot = Minecraft.m_91087_().f_91074_.m_150109_().f_35977_;
    }

    @Override
    protected void m_7856_()
    {
        // Guards against a repeated init sending a second request.
        if (requested) return;
        requested = true;
        TCNetwork.CHANNEL.sendToServer(new FocusListRequest(request, hand));
    }

    public static void receive(FocusListReply packet, Connection connection)
    {
        Minecraft client = Minecraft.m_91087_();
        // Replies are dropped unless they arrived on the current connection, this screen is still
        // open, the request number matches and the screen is not closing.
        if (client.m_91403_() == null || client.m_91403_().m_104910_() != connection ||
                !(client.f_91080_ instanceof FocusRadialScreen screen) || screen.request != packet.request() || screen.closing)
        {
            return;
        }

        // The reply replaces the old contents rather than adding to them, and every entry starts
        // at hover size 1.0.
        screen.foci.clear();
        screen.sizes.clear();
        packet.foci().forEach((key, stack) -> {
            screen.foci.put(key, stack.m_41777_());
            screen.sizes.put(key, 1.0F);
        });
    }

    @Override
    public boolean m_7043_()
    {
        return false;
    }

    @Override
    public void m_86600_()
    {
        // The screen closes when the player is gone or fails m_6084_, when the main-hand slot has
        // changed, or when the held item differs from the wand's item.
        if (f_96541_.f_91074_ == null || !f_96541_.f_91074_.m_6084_() ||
                (hand == InteractionHand.MAIN_HAND &&
                        f_96541_.f_91074_.m_150109_().f_35977_ != selectedSlot) ||
                f_96541_.f_91074_.m_21120_(hand).m_41720_() != wand.m_41720_())
        {
            f_96541_.m_91152_(null);
            return;
        }
        // Refreshing the stack each tick lets the centre icon show the focus that is attached now.
        wand = f_96541_.f_91074_.m_21120_(hand);
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partial)
    {
        if (f_96541_.f_91074_ == null)
        {
            return;
        }

        long now = Util.m_137550_();
        // Elapsed time is measured in units of 100 ms and capped at 1: a 20 ms frame gives 0.2, so
        // opening from 0 takes about 100 ms.
        float elapsed = Math.min(1.0F, Math.max(0L, now - animationTime) / 100.0F);
        animationTime = now;
        scale = Math.max(0.0F, Math.min(1.0F, scale + (closing ? -elapsed : elapsed)));
        // The hovered entry grows by half of the elapsed time and the others shrink, all clamped
        // to 1.0–1.3; at 0.2 elapsed the hovered entry gains 0.1.
        sizes.replaceAll((key, value) -> Math.max(1.0F, Math.min(1.3F, value +
                (key.equals(hovered) ? elapsed : -elapsed) * 0.5F)));

        if (closing && scale == 0.0F)
        {
            f_96541_.m_91152_(null);
            return;
        }

        // The radius grows with the entry count: 4 foci give 26 px.
        float radius = 16.0F + foci.size() * 2.5F;
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        pose.m_252880_(f_96543_ / 2.0F, f_96544_ / 2.0F, 200.0F);

        // The angle in degrees follows the player's tick count and wraps every 720 ticks; the two
        // rings spin in opposite directions.
        float rotation = partial + f_96541_.f_91074_.f_19797_ % 720 / 2.0F;
        ring(graphics, "radial", radius * 2.75F * scale, rotation);
        ring(graphics, "radial2", radius * 2.55F * scale, -rotation);

        ItemStack tooltip = ItemStack.f_41583_;
        // While closing, hovered is kept, so the chosen entry stays enlarged during the close
        // animation.
        if (!closing) hovered = null;

        ItemStack current = WandFocusItem.attached(wand);
        if (!current.m_41619_())
        {
            graphics.m_280480_(current, -8, -8);
            // The centre icon's tooltip shows when the mouse is within 10 px of the screen centre
            // on both axes.
            if (Math.abs(mouseX - f_96543_ / 2.0F) <= 10.0F && Math.abs(mouseY - f_96544_ / 2.0F) <= 10.0F)
            {
                tooltip = current;
            }
        }

        // Once fully open, the first entry sits straight up, since screen y grows downward; while
        // opening, the start angle sweeps in from 0.
        float angle = -90.0F * scale;
        // Entries are spread evenly: 4 foci sit 90 degrees apart, at top, right, bottom and left.
        float slice = foci.isEmpty() ? 0.0F : 360.0F / foci.size();
        for (Map.Entry<String, ItemStack> entry : foci.entrySet())
        {
            float x = (float) Math.cos(Math.toRadians(angle)) * radius;
            float y = (float) Math.sin(Math.toRadians(angle)) * radius;
            angle += slice;

            pose.m_85836_();
            pose.m_252880_(x, y, 0.0F);
            float size = sizes.get(entry.getKey());
            pose.m_85841_(size, size, 1.0F);
            graphics.m_280480_(entry.getValue(), -8, -8);
            pose.m_85849_();

            // Hit test is a 10 px box around each entry; where boxes overlap, the later entry
            // wins.
            if (!closing && Math.abs(mouseX - f_96543_ / 2.0F - x) <= 10.0F &&
                    Math.abs(mouseY - f_96544_ / 2.0F - y) <= 10.0F)
            {
                hovered = entry.getKey();
                tooltip = entry.getValue();
            }
        }
        pose.m_85849_();

        if (!tooltip.m_41619_())
        {
            graphics.m_280153_(f_96547_, tooltip, f_96543_ / 2 - 4, f_96544_ / 2 + 20);
        }
    }

    private void ring(GuiGraphics graphics, String texture, float size, float rotation)
    {
        PoseStack pose = graphics.m_280168_();
        pose.m_85836_();
        // Rotates, scales the unit square to size and shifts it by half so the 1x1 texture is
        // centred on the origin; it is tinted to half colour and alpha, and the tint is reset
        // afterwards.
        pose.m_252781_(Axis.f_252403_.m_252977_(rotation));
        pose.m_85841_(size, size, 1.0F);
        graphics.m_280246_(0.5F, 0.5F, 0.5F, 0.5F);
        pose.m_85837_(-0.5D, -0.5D, 0.0D);
        LegacyGui.blit(graphics, ResourceLocation.parse("thaumcraft:textures/misc/" + texture + ".png"),
                0, 0, 0.0F, 0.0F, 1, 1, 1, 1);
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        pose.m_85849_();
    }

    private void select()
    {
        // Stops a second confirm from sending again while the close animation runs.
        if (closing) return;
        if (hovered != null)
        {
            TCNetwork.CHANNEL.sendToServer(new FocusChangePacket(hand, hovered));
        }
        // Restarting the clock makes the first closing frame measure from this moment.
        animationTime = Util.m_137550_();
        closing = true;
    }

    @Override
    public boolean m_7920_(int key, int scan, int modifiers)
    {
        // The change-focus key confirms the hovered entry; with nothing hovered, it only starts
        // closing.
        if (WandKeys.CHANGE_FOCUS.m_90832_(key, scan))
        {
            select();
            return true;
        }

        return super.m_7920_(key, scan, modifiers);
    }

    @Override
    public boolean m_6375_(double x, double y, int button)
    {
        // Only a left click with an entry hovered selects; every other click gets the default
        // handling.
        if (button == 0 && hovered != null)
        {
            select();
            return true;
        }
        return super.m_6375_(x, y, button);
    }
}
