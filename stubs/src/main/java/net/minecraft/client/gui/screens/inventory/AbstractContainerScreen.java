// Stand-in for Minecraft's AbstractContainerScreen (host): a screen over a menu: centred, drawn as its background, its slots' items and its labels, with the slot under the pointer; clicks on slots go to the game mode. Nothing is drawn here.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected int f_97726_ = 176; // imageWidth
    protected int f_97727_ = 166; // imageHeight
    protected final T f_97732_; // menu
    protected Slot f_97734_; // hoveredSlot
    protected int f_97735_; // leftPos
    protected int f_97736_; // topPos
    /** Where the inventory's label is drawn; the game sets it from the default height. */
    protected int f_97731_ = f_97727_ - 94; // inventoryLabelY

    protected AbstractContainerScreen(T menu, Inventory inventory, Component title) {
        super(title);
        this.f_97732_ = menu;
    }

    @Override protected void m_7856_() { // init
        f_97735_ = (f_96543_ - f_97726_) / 2;
        f_97736_ = (f_96544_ - f_97727_) / 2;
    }

    /** Forge's getters of the screen's corner. */
    public int getGuiLeft() { return f_97735_; }
    public int getGuiTop() { return f_97736_; }
    /** Forge's getter of the slot the pointer was over at the last drawing; null for none. */
    public Slot getSlotUnderMouse() { return f_97734_; }

    public T m_6262_() { return f_97732_; } // getMenu

    protected abstract void m_7286_(GuiGraphics graphics, float partialTick, int mouseX, int mouseY); // renderBg

    /** The title and the inventory's label, relative to the screen's corner. */
    protected void m_280003_(GuiGraphics graphics, int mouseX, int mouseY) { // renderLabels
        // Only the title is drawn in this stub; the game's renderLabels also draws the player
        // inventory's label at f_97731_.
        graphics.m_280614_(f_96547_, f_96539_, 8, 6, 4210752, false);
    }

    /** Background, widgets, the active slots' items, then the labels; the slot under the pointer becomes the hovered one. */
    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        m_7286_(graphics, partialTick, mouseX, mouseY);
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
        f_97734_ = null;
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_()) continue;
            // Only the item is drawn here; the game also draws its count and durability bar, and
            // highlights the hovered slot.
            graphics.m_280480_(slot.m_7993_(), f_97735_ + slot.f_40220_, f_97736_ + slot.f_40221_);
            if (hovering(slot, mouseX, mouseY)) f_97734_ = slot;
        }
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_252880_(f_97735_, f_97736_, 0.0F);
        m_280003_(graphics, mouseX, mouseY);
        graphics.m_280168_().m_85849_();
    }

    /** The hovered slot's item tooltip, while the cursor holds nothing. */
    protected void m_280072_(GuiGraphics graphics, int mouseX, int mouseY) { // renderTooltip
        if (f_97732_.m_142621_().m_41619_() && f_97734_ != null && f_97734_.m_6657_()) graphics.m_280153_(f_96547_, f_97734_.m_7993_(), mouseX, mouseY);
    }

    protected void m_181908_() {} // containerTick

    @Override public void m_86600_() { // tick
        super.m_86600_();
        m_181908_();
    }

    /** Widgets first; otherwise a click on an active slot picks up or puts down. */
    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        for (Slot slot : f_97732_.f_38839_) {
            if (!slot.m_6659_() || !hovering(slot, mouseX, mouseY) || f_96541_.f_91074_ == null) continue;
            // Every click goes as PICKUP in this stub; the game sends QUICK_MOVE on shift-click,
            // THROW outside the window, and drag types for dragging.
            f_96541_.f_91072_.m_171799_(f_97732_.f_38840_, slot.f_40219_, button, ClickType.PICKUP, f_96541_.f_91074_);
            return true;
        }
        return false;
    }

    /** Closing the screen closes the menu as well. */
    @Override public void m_7379_() { // onClose
        if (f_96541_.f_91074_ != null) f_96541_.f_91074_.m_6915_();
        super.m_7379_();
    }

    /** Slots are 16 pixels square, one pixel inside their 18-pixel frame. */
    private boolean hovering(Slot slot, double mouseX, double mouseY) {
        double x = mouseX - f_97735_, y = mouseY - f_97736_;
        return x >= slot.f_40220_ - 1 && x < slot.f_40220_ + 17 && y >= slot.f_40221_ - 1 && y < slot.f_40221_ + 17;
    }
}
