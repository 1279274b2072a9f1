package vellenix.content;

import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Rarity;

/**
 * The hover harness, worn on the chest; its tag holds the fuel jar under "jar" (HoverFuel) and
 * HoverFlight runs the flight.
 */
public class HoverHarnessItem extends ArmorItem implements RepairableItem {
    public HoverHarnessItem() {
        super(SpecialArmorMaterial.INSTANCE, ArmorItem.Type.CHESTPLATE, new Properties().m_41503_(400).m_41497_(Rarity.RARE));
    }

    /** Only mended while worn: a harness left in the hotbar is not. */
    @Override public boolean allowHotbarRepair() { return false; }
}
