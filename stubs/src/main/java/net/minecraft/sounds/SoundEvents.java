// Stand-in for Minecraft's SoundEvents (host): the game's sounds that the mod names.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    /** The vanilla sound the wisp plays when hurt; sounds are only named here, so its id is nominal. */
    public static final SoundEvent f_12031_ = SoundEvent.m_262824_(new ResourceLocation("entity.generic.hurt"));

    private SoundEvents() {}
}
