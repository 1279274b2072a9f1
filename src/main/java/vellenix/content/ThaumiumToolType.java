/*
 * An enum of thaumium tools. Each constant gives its registry path and a new item with 400
 * durability.
 */
package vellenix.content;

import java.util.Locale;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.PickaxeItem;

/** The thaumium tools: TC4's thaumium material lasts 400 uses, and vis mends the tools (RepairableItem), in the hotbar too. */
public enum ThaumiumToolType {
    PICKAXE;

    /** The item's registry path, e.g. thaumium_pickaxe. */
    public String path() { return "thaumium_" + name().toLowerCase(Locale.ROOT); }

    /**
     * A new item instance on every call.
     */
    Item create() { return new Pickaxe(); }

    private static final class Pickaxe extends PickaxeItem implements RepairableItem {
        /**
         * Only durability is set on the properties passed to PickaxeItem.
         */
        Pickaxe() { super(new Item.Properties().m_41503_(400)); }
    }
}
