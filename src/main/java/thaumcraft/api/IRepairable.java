package thaumcraft.api;

/** Items the Repair enchantment may mend. */
public interface IRepairable {
    /** Whether the item is also mended while it sits in the hotbar, not only while worn. */
    default boolean allowHotbarRepair() { return true; }
}
