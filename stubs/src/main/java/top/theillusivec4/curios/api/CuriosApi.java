// Stand-in for Curios' CuriosApi (other mod): each player's curio slots, kept per player; a necklace, two rings, a belt and a head slot, the slot types this mod's items are tagged for.
package top.theillusivec4.curios.api;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.WeakHashMap;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;

import top.theillusivec4.curios.api.type.capability.ICurio;
import top.theillusivec4.curios.api.type.capability.ICurioItem;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.inventory.ICurioStacksHandler;
import top.theillusivec4.curios.api.type.inventory.IDynamicStackHandler;

public final class CuriosApi {
    /**
     * Slot counts are fixed here, so every player gets the same necklace, two ring, belt and head
     * slots; in Curios, slots come from definitions that mods and data packs register.
     */
    private static final Map<String, Integer> PLAYER_SLOTS = Map.of("necklace", 1, "ring", 2, "belt", 1, "head", 1);
    /**
     * Inventories live only in this map and are not saved with the entity, unlike Curios, which
     * stores worn curios in the entity's saved data.
     */
    private static final Map<LivingEntity, ICuriosItemHandler> INVENTORIES = Collections.synchronizedMap(new WeakHashMap<>());

    private CuriosApi() {}

    /** Players have curio slots; other entities have none. */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (!(entity instanceof Player)) return LazyOptional.empty();
        return LazyOptional.of(() -> INVENTORIES.computeIfAbsent(entity, owner -> new Inventory()));
    }

    /** getCurio: a stack of an ICurioItem acts through its item; other stacks are no curio. */
    public static LazyOptional<ICurio> getCurio(ItemStack stack) {
        if (!(stack.m_41720_() instanceof ICurioItem item)) return LazyOptional.empty();
        return LazyOptional.of(() -> context -> item.curioTick(context, stack));
    }

    private static final class Inventory implements ICuriosItemHandler {
        private final Map<String, ICurioStacksHandler> handlers = new LinkedHashMap<>();

        Inventory() { PLAYER_SLOTS.forEach((identifier, size) -> handlers.put(identifier, new Slots(size))); }

        @Override public Optional<ICurioStacksHandler> getStacksHandler(String identifier) { return Optional.ofNullable(handlers.get(identifier)); }

        @Override public void reset() {
            for (ICurioStacksHandler handler : handlers.values())
                for (int slot = 0; slot < handler.getStacks().getSlots(); slot++) handler.getStacks().setStackInSlot(slot, ItemStack.f_41583_);
        }
    }

    private static final class Slots implements ICurioStacksHandler, IDynamicStackHandler {
        private final NonNullList<ItemStack> stacks;

        Slots(int size) { stacks = NonNullList.m_122780_(size, ItemStack.f_41583_); }

        @Override public IDynamicStackHandler getStacks() { return this; }
        @Override public int getSlots() { return stacks.size(); }
        @Override public ItemStack getStackInSlot(int slot) { return stacks.get(slot); }
        @Override public void setStackInSlot(int slot, ItemStack stack) { stacks.set(slot, stack); }
    }
}
