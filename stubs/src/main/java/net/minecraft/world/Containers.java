// Stand-in for Minecraft's Containers (host): dropping items into the world.
package net.minecraft.world;

import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public final class Containers {
    private Containers() {}

    /**
     * dropItemStack: the stack comes out as item entities of at most its maximum stack size each, at
     * the point, with a little random spread and motion; the stack is used up.
     */
    public static void m_18992_(Level level, double x, double y, double z, ItemStack stack) {
        while (!stack.m_41619_()) {
            // Each entity here gets a full maximum stack, unlike the game, which splits off a
            // random 10 to 30 items per entity.
            int count = Math.min(stack.m_41613_(), Math.max(1, stack.m_41741_()));
            ItemEntity item = new ItemEntity(level, x + level.f_46441_.m_188500_() * 0.75D - 0.375D, y, z + level.f_46441_.m_188500_() * 0.75D - 0.375D, stack.m_255036_(count));
            item.m_20334_((level.f_46441_.m_188500_() - 0.5D) * 0.1D, (level.f_46441_.m_188500_() - 0.5D) * 0.1D + 0.2D, (level.f_46441_.m_188500_() - 0.5D) * 0.1D);
            level.m_7967_(item);
            stack.m_41774_(count);
        }
    }
}
