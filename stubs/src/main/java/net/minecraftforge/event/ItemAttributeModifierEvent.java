// Stand-in for Forge's ItemAttributeModifierEvent (host): posted when a stack's attribute modifiers for a slot are asked for; listeners may add to them.
package net.minecraftforge.event;

import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.Multimap;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Event;

public class ItemAttributeModifierEvent extends Event {
    private final ItemStack stack;
    private final EquipmentSlot slot;
    private final Multimap<Attribute, AttributeModifier> modifiers;

    /** The item's own modifiers are copied; listeners change the copy. */
    public ItemAttributeModifierEvent(ItemStack stack, EquipmentSlot slot, Multimap<Attribute, AttributeModifier> original) {
        this.stack = stack;
        this.slot = slot;
        this.modifiers = LinkedHashMultimap.create(original);
    }

    public ItemStack getItemStack() { return stack; }
    public EquipmentSlot getSlotType() { return slot; }
    /**
     * This hands out the mutable copy itself, unlike Forge, whose getModifiers gives an
     * unmodifiable view.
     */
    public Multimap<Attribute, AttributeModifier> getModifiers() { return modifiers; }
    public boolean addModifier(Attribute attribute, AttributeModifier modifier) { return modifiers.put(attribute, modifier); }
}
