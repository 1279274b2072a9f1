// Stand-in for Minecraft's ItemEntity (host): a dropped item stack lying in the world.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ItemEntity extends Entity {
    private ItemStack item;

    /** Whether it lasts for ever instead of despawning after five minutes. */

    public ItemEntity(Level level, double x, double y, double z, ItemStack stack) {
        // The game also gives a new dropped item a small random motion and facing. Here it stays
        // still.
        super(EntityType.f_20461_, level);
        m_6034_(x, y, z);
        item = stack;
    }

    protected ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
        item = ItemStack.f_41583_;
    }

    public ItemStack m_32055_() { return item; } // getItem

    private int pickupDelay;

    /** setPickUpDelay: ticks before a player may pick the item up. */
    public void m_32010_(int ticks) { pickupDelay = ticks; }
    public void m_287199_(int ticks) { m_32010_(ticks); } // setPickUpDelay
    public void m_32045_(ItemStack stack) { item = stack; } // setItem
    public void m_32060_() { pickupDelay = 10; } // setDefaultPickUpDelay
    public void m_149678_() {} // setUnlimitedLifetime: items never despawn here
    public void m_32061_() { pickupDelay = 0; } // setNoPickUpDelay

    /** The pickup delay counts down each tick (32767 means never, as in the game). */
    @Override public void m_8119_() { // tick
        super.m_8119_();
        // Items never age or despawn here. The game removes them after 6000 ticks.
        if (pickupDelay > 0 && pickupDelay != 32767) pickupDelay--;
    }

    // Official names some of the mod's files use; each forwards to the member above.
    public ItemStack getItem() { return m_32055_(); }
    public void setItem(ItemStack stack) { m_32045_(stack); }
    public boolean hasPickUpDelay() { return pickupDelay > 0; }
}
