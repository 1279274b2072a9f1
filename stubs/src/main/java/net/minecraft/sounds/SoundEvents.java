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

    private SoundEvents() {}
}
