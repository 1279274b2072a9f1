// Stand-in for Minecraft's SoundEvents (host): the game's sounds that the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** The vanilla sound the wisp plays when hurt; sounds are only named here, so its id is nominal. */
    public static final SoundEvent f_12031_ = SoundEvent.m_262824_(new ResourceLocation("entity.generic.hurt"));

    /** The splash the mod plays as liquid or essentia is poured out; id nominal, as above. */
    public static final SoundEvent f_11918_ = SoundEvent.m_262824_(new ResourceLocation("entity.generic.swim"));
    /** The hiss of something hot meeting air or liquid (vents, furnaces); id nominal, as above. */
    public static final SoundEvent f_11937_ = SoundEvent.m_262824_(new ResourceLocation("block.fire.extinguish"));
    public static final SoundEvent f_11871_ = SoundEvent.m_262824_(new ResourceLocation("entity.experience_orb.pickup")); // EXPERIENCE_ORB_PICKUP
    public static final SoundEvent f_11677_ = SoundEvent.m_262824_(new ResourceLocation("item.armor.equip_iron")); // ARMOR_EQUIP_IRON
    public static final SoundEvent f_11678_ = SoundEvent.m_262824_(new ResourceLocation("item.armor.equip_leather")); // ARMOR_EQUIP_LEATHER

    /** An item picked up; id as in the game. The official name is the one the mod uses. */
    public static final SoundEvent ITEM_PICKUP = SoundEvent.m_262824_(new ResourceLocation("entity.item.pickup"));

    /** The button click; the game keeps it as a registry holder, as this one is. */
    public static final net.minecraft.core.Holder.Reference<SoundEvent> f_12490_ = new net.minecraft.core.Holder.Reference<>( // UI_BUTTON_CLICK
            net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256840_, new ResourceLocation("ui.button.click")),
            SoundEvent.m_262824_(new ResourceLocation("ui.button.click")));

    private SoundEvents() {}
}
