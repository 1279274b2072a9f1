/*
 * Draws the alchemy furnace container screen. It lays down the background texture, then a flame
 * gauge, a cook progress bar, a tank fill gauge and a fixed strip on top. Each gauge is sized from
 * values the menu syncs.
 */
package vellenix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;

import vellenix.content.AlchemyFurnaceMenu;

public class AlchemyFurnaceScreen extends AbstractContainerScreen<AlchemyFurnaceMenu> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.parse("thaumcraft:textures/gui/gui_alchemyfurnace.png");

    public AlchemyFurnaceScreen(AlchemyFurnaceMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title);
    }

    /**
     * Empty override, so this hook draws nothing here.
     */
    @Override
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) {
    }

    @Override
    protected void m_7286_(GuiGraphics graphics, float delta, int mouseX, int mouseY) {
        RenderSystem.enableBlend();
        LegacyGui.blit(graphics, TEXTURE, f_97735_, f_97736_, 0, 0, f_97726_, f_97727_);
        // Synced values: cook progress (0), burn time (1), max burn time (2),
        // tank contents (3), cook time (4)
        int burn = Math.min(20, m_6262_().value(1) * 20
                / Math.max(1, m_6262_().value(2) == 0 ? 200 : m_6262_().value(2)));
        // burn is the flame height, 0..20 px: burn time * 20 / max burn time, with a max of 0 read
        // as 200. E.g. 100 of 200 gives 10, and the sprite's lower 10 rows are drawn anchored at
        // the gauge bottom so it shrinks downward.
        if (m_6262_().value(1) > 0) {
            LegacyGui.blit(graphics, TEXTURE, f_97735_ + 80, f_97736_ + 46 - burn, 176, 20 - burn, 16, burn);
        }
        // The cook bar runs 0..46 px; Math.max(1, …) keeps a zero cook time from dividing by zero.
        // E.g. progress 23 of 46 gives 23 px.
        int cook = Math.min(46, m_6262_().value(0) * 46 / Math.max(1, m_6262_().value(4)));
        LegacyGui.blit(graphics, TEXTURE, f_97735_ + 106, f_97736_ + 59 - cook, 216, 46 - cook, 9, cook);
        // The tank gauge runs 0..48 px against tankCapacity. E.g. 500 of 1000 gives 24 px,
        // anchored at the bottom.
        int water = Math.min(48, m_6262_().value(3) * 48 / Math.max(1, m_6262_().tankCapacity()));
        LegacyGui.blit(graphics, TEXTURE, f_97735_ + 61, f_97736_ + 60 - water, 200, 48 - water, 8, water);
        // Drawn after the tank gauge over the same column, so it stays on top of the fill.
        LegacyGui.blit(graphics, TEXTURE, f_97735_ + 60, f_97736_ + 8, 232, 0, 10, 55);
        RenderSystem.disableBlend();
    }

    @Override
    public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float delta) {
        // The calls run before and after the inherited render, so what they draw lands under and
        // over it.
        m_280273_(graphics);
        super.m_88315_(graphics, mouseX, mouseY, delta);
        m_280072_(graphics, mouseX, mouseY);
    }
}
