/*
 * Draws a row of aspect icons with amounts above the cursor while an item slot in a container
 * screen is hovered, or while the player hovers their own figure holding a thaumometer on the
 * cursor. Each frame, render compares the hovered target with the last one and resets on any
 * change. At most every 10 world ticks it either resolves the icons locally through
 * ClientItemAspects or asks the server with an InventoryAspectsRequest. Server replies come back
 * through receive and are matched to the current request by connection, request counter and open
 * screen. clear, called on logout, screen opening and when nothing is hovered, bumps the counter
 * so older replies are ignored.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.ScreenEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.config.TCConfig;
import vellenix.content.TCItems;
import vellenix.network.InventoryAspectsReply;
import vellenix.network.InventoryAspectsRequest;
import vellenix.network.TCNetwork;
import vellenix.research.InventoryAspectDisplay;

import thaumcraft.api.client.ClientAspectViews;

@Mod.EventBusSubscriber(modid = "thaumcraft", value = Dist.CLIENT)
public class InventoryAspectOverlay {
    /**
     * Amount text colours used by drawAmount: white for the intrinsic part, green for the extra
     * part.
     */
    public static final int INTRINSIC_COLOR = 0xFFFFFFFF;
    public static final int EXTRA_COLOR = 0xFF55FF55;
    private static final int OUTLINE_COLOR = 0xFF000000;

    /**
     * Hover state shared by render and receive: which screen, stack and self-target the current
     * icons belong to.
     */
    private static Screen screen;
    private static ItemStack hovered = ItemStack.f_41583_;
    private static List<InventoryAspectDisplay.Icon> icons = List.of();
    private static boolean self;
    /**
     * Id of the current query; every reset increments it, so a reply carrying an older id fails
     * the check in receive.
     */
    private static int request;
    /**
     * World time at or after which render queries again; 0 forces a query on the next frame.
     */
    private static long nextQuery;
    /**
     * Starts at -1, so the first render always resets the icons and queries once.
     */
    private static int dataVersion = -1;
    private static Connection connection;

    private static ResourceLocation texture(String name) {
        // Underscore-prefixed names are synthetic icons loaded straight from the aspect texture folder.
        return name.startsWith("_") ? ResourceLocation.parse("thaumcraft:textures/aspects/" + name + ".png") : ClientAspectViews.texture(name);
    }

    /**
     * Drops the icons and hover state, invalidates pending replies and schedules an immediate
     * query.
     */
    private static void clear() {
        screen = null;
        self = false;
        hovered = ItemStack.f_41583_;
        icons = List.of();
        nextQuery = 0;
        request++;
        connection = null;
    }

    @SubscribeEvent
    public static void logout(ClientPlayerNetworkEvent.LoggingOut event) {
        clear();
    }

    @SubscribeEvent
    public static void opened(ScreenEvent.Opening event) {
        clear();
    }

    /**
     * Applies a reply only if it came over the connection the request was sent on, carries the
     * current request id, and the screen it was made for is still open.
     */
    public static void receive(InventoryAspectsReply packet, Connection source) {
        if (source != connection || packet.request() != request
                || Minecraft.m_91087_().f_91080_ != screen) return;
        icons = packet.icons();

    }

    @SubscribeEvent
    public static void render(ScreenEvent.Render.Post event) {
        Minecraft mc = Minecraft.m_91087_();
        if (!(event.getScreen() instanceof AbstractContainerScreen<?> container)
                || mc.f_91074_ == null || mc.m_91403_() == null || mc.f_91067_.m_91600_())
            return;
        if (!InventoryScanHover.holdingScanner()
                && !InventoryAspectDisplay.visible(TCConfig.CLIENT.displayAspects.get(), Screen.m_96638_()))
            return;
        Slot slot = container.getSlotUnderMouse();
        ItemStack stack = slot == null ? ItemStack.f_41583_ : slot.m_7993_();
        // Self-targeting needs an empty slot under the mouse, the carried stack being the
        // thaumometer, and the pointer over the player.
        boolean onSelf = stack.m_41619_() && container.m_6262_().m_142621_().m_150930_(TCItems.THAUMOMETER.get())
                && InventoryScanHover.hoveringSelf(container, event.getMouseX(), event.getMouseY());
        if (stack.m_41619_() && !onSelf) {
            if (!hovered.m_41619_() || self) clear();
            return;
        }
        // A new screen, a switch between slot and self, or a different stack restarts the icons
        // from scratch. Only a one-item copy of the stack is kept for comparison.
        if (screen != container || self != onSelf || !ItemStack.m_150942_(hovered, stack)) {
            self = onSelf;
            screen = container;
            hovered = stack.m_255036_(1);
            icons = List.of();
            // Invalidate any in-flight reply that belongs to the previously hovered item.
            request++;
            nextQuery = 0;
        }
        long now = mc.f_91073_.m_46467_();
        // Aspect data changed since the list was resolved, so resolve it again.
        if (dataVersion != ClientItemAspects.version()) {
            dataVersion = ClientItemAspects.version();
            icons = List.of();
            nextQuery = 0;
        }
        // Throttle: with now = 200, the next query happens at tick 210. Self queries are answered
        // asynchronously through receive. Slot queries replace icons right away, or with an empty
        // list when resolve finds nothing.
        if (now >= nextQuery) {
            connection = mc.m_91403_().m_104910_();
            nextQuery = now + 10;
            if (onSelf) {
                TCNetwork.CHANNEL.sendToServer(new InventoryAspectsRequest(request, ItemStack.f_41583_));
            } else {
                icons = ClientItemAspects.resolve(hovered)
                        .map(resolved -> InventoryAspectDisplay.present(resolved.identity(), resolved.intrinsic(),
                                resolved.extra(), ClientKnowledge.displaySnapshot().orElse(null)))
                        .orElse(List.of());
            }
        }

        GuiGraphics g = event.getGuiGraphics();
        g.m_280168_().m_85836_();
        // Pushed 500 units toward the viewer so the icons sit above the screen's items.
        g.m_280168_().m_252880_(0, 0, 500);
        RenderSystem.enableBlend();
        try {
            for (int i = 0; i < icons.size(); i++) {
                InventoryAspectDisplay.Icon icon = icons.get(i);
                // Icons sit in a row starting 9 px right of the cursor and 34 px above it, 18 px
                // apart. Icon 2 lands at mouseX + 45.
                int x = event.getMouseX() + 9 + i * 18, y = event.getMouseY() - 34;
                g.m_280246_(1, 1, 1, 1);
                // Backing square, 20 px and offset by 2, framing the 16 px icon.
                LegacyGui.blit(g, texture("_back"), x - 2, y - 2, 0, 0, 20, 20, 20, 20);
                Aspect aspect = TCAspects.catalog().find(icon.tag()).orElse(null);
                if (aspect == null) {
                    // Tags missing from the catalog draw the "_empty" icon if the tag is "_empty",
                    // otherwise "_unknown", and get no amount.
                    LegacyGui.blit(g, texture(icon.tag().equals("_empty") ? "_empty" : "_unknown"), x, y, 0, 0, 16, 16, 16, 16);
                    continue;
                }
                int color = aspect.color();
                // Tints the icon by the aspect's RGB. For 0x8040FF the channels are 128/255,
                // 64/255 and 255/255.
                g.m_280246_((color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f, (color & 0xFF) / 255f, 1);
                LegacyGui.blit(g, texture(aspect.tag()), x, y, 0, 0, 16, 16, 16, 16);
                g.m_280246_(1, 1, 1, 1);
                drawAmount(g, mc.f_91062_, icon, x, y);
            }
        } finally {
            // Restores colour, pose and blend even if drawing throws partway.
            g.m_280246_(1, 1, 1, 1);
            g.m_280168_().m_85849_();
            RenderSystem.disableBlend();
        }
    }

    /**
     * Draws the amount right-aligned at the icon's bottom-right corner. Nothing is drawn when both
     * parts are zero or less.
     */
    public static void drawAmount(GuiGraphics g, Font font, InventoryAspectDisplay.Icon icon, int x, int y) {
        int intrinsic = icon.amount(), extra = icon.extra();
        if (intrinsic <= 0 && extra <= 0) return;
        String basePart = intrinsic > 0 ? Integer.toString(intrinsic) : "";
        // Intrinsic 3 with extra 2 gives "3" and "+2". Intrinsic 0 with extra 2 gives "2", with no
        // plus sign.
        String extraPart = extra > 0 ? intrinsic > 0 ? "+" + extra : Integer.toString(extra) : "";
        int baseWidth = font.m_92895_(basePart), extraWidth = font.m_92895_(extraPart), totalWidth = baseWidth + extraWidth;
        // Half size by default. Text wider than 34 px is scaled to exactly 17 px, e.g. width 40
        // gives 0.425.
        float scale = totalWidth > 34 ? 17f / totalWidth : 0.5f;
        g.m_280168_().m_85836_();
        g.m_280168_().m_252880_(x + 16, y + 16, 0);
        g.m_280168_().m_85841_(scale, scale, 1f);
        // The origin is the icon corner, so negative offsets put the text's bottom-right there.
        int tx = -totalWidth, ty = -font.f_92710_;
        String full = basePart + extraPart;
        // Black outline: the whole string drawn once in each of four directions, one unit off.
        for (int[] delta : new int[][]{{-1, 0}, {1, 0}, {0, -1}, {0, 1}})
            g.m_280056_(font, full, tx + delta[0], ty + delta[1], OUTLINE_COLOR, false);
        if (!basePart.isEmpty()) g.m_280056_(font, basePart, tx, ty, INTRINSIC_COLOR, false);
        // The extra part starts where the base part ends.
        if (!extraPart.isEmpty()) g.m_280056_(font, extraPart, tx + baseWidth, ty, EXTRA_COLOR, false);
        g.m_280168_().m_85849_();
    }

    private InventoryAspectOverlay() {
    }
}
