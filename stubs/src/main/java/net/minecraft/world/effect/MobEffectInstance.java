// Stand-in for Minecraft's MobEffectInstance (host): an effect with its duration and amplifier.
package net.minecraft.world.effect;

import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class MobEffectInstance {
    private final MobEffect effect;
    private final int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean visible;
    /** Forge: the items that cure the effect when used on the entity; null keeps Forge's default (milk). */
    private List<ItemStack> curativeItems;

    public MobEffectInstance(MobEffect effect, int duration) { this(effect, duration, 0); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) { this(effect, duration, amplifier, false, true); }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
    }

    public void setCurativeItems(List<ItemStack> items) { curativeItems = items; }

    /** Host side: the same effect a tick later. */
    public MobEffectInstance tickedDown() {
        MobEffectInstance next = new MobEffectInstance(effect, duration - 1, amplifier, ambient, visible);
        next.curativeItems = curativeItems;
        return next;
    }

    public MobEffect m_19544_() { return effect; } // getEffect
    public int m_19557_() { return duration; } // getDuration
    public int m_19564_() { return amplifier; } // getAmplifier

    /** Reads {Id, Amplifier, Duration}; an unknown id gives null. */
    public static MobEffectInstance m_19560_(CompoundTag tag) { // load
        MobEffect effect = MobEffect.m_19453_(tag.m_128451_("Id"));
        // Only Id, Duration and Amplifier are read; the game's load also reads Ambient and
        // ShowParticles, which here stay false and true.
        return effect == null ? null : new MobEffectInstance(effect, tag.m_128451_("Duration"), tag.m_128445_("Amplifier"));
    }
}
