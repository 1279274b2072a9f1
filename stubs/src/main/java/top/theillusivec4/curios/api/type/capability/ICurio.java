// Stand-in for Curios' ICurio (other mod): what a stack does while worn in a curio slot, as Curios hands it out for the stack.
package top.theillusivec4.curios.api.type.capability;

import top.theillusivec4.curios.api.SlotContext;

/**
 * Curios' ICurio also declares equip and other hooks.
 */
public interface ICurio {
    /** Each tick the stack is worn in the slot. */
    void curioTick(SlotContext slotContext);
}
