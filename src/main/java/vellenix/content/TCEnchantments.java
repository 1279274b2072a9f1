/*
 * Registers two enchantments, haste and repair, in a deferred register that register(modBus)
 * attaches to the mod bus.
 */
package vellenix.content;

import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.item.enchantment.EnchantmentCategory;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/** The mod's enchantments, with TC4's levels and costs (LegacyEnchantmentRules). */
public final class TCEnchantments {
    /**
     * Haste is a LegacyEnchantment of kind HASTE in the ARMOR category, valid in the head, chest,
     * legs and feet slots. Repair comes from LegacyRepairEnchantment's no-argument constructor.
     * Both instances are created only when the enchantment registry event fires.
     */
    private static final DeferredRegister<Enchantment> ENCHANTMENTS = DeferredRegister.create(ForgeRegistries.ENCHANTMENTS, "thaumcraft");

    /** Haste: faster movement in worn gear (LegacyEnchantmentRules.hasteAcceleration). */
    public static final RegistryObject<Enchantment> HASTE = ENCHANTMENTS.register("haste",
            () -> new LegacyEnchantment(LegacyEnchantmentRules.Kind.HASTE, EnchantmentCategory.ARMOR, EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET));
    /** Repair: gear mends itself, paid in primal vis (LegacyEnchantmentRules.repairCost). */
    public static final RegistryObject<Enchantment> REPAIR = ENCHANTMENTS.register("repair",
            LegacyRepairEnchantment::new);

    private TCEnchantments() {}

    public static void register(IEventBus modBus) { ENCHANTMENTS.register(modBus); }
}
