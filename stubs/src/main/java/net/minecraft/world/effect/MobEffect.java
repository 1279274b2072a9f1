// Stand-in for Minecraft's MobEffect (host): an effect type with its numeric id and category.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

public class MobEffect {
    private static final Map<Integer, MobEffect> BY_ID = new HashMap<>();
    private final MobEffectCategory category;
    private final int id;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.id = BY_ID.size() + 1;
        BY_ID.put(id, this);
    }

    public MobEffectCategory m_19483_() { return category; } // getCategory

    /** Instant effects act once, when given, instead of over a duration. */
    public boolean m_8093_() { return false; } // isInstantenous

    /** An instant effect acting on the target: instant health heals 4 per level, instant damage deals 6 per level (magic), both scaled by health. */
    public void m_19461_(Entity source, Entity indirect, LivingEntity target, int amplifier, double health) { // applyInstantenousEffect
        // Undead are healed and harmed like anything else here, where the game swaps the two for
        // them; the game also rounds the amount.
        if (this == MobEffects.f_19601_) target.m_5634_((float) (Math.max(4 << amplifier, 0) * health));
        else if (this == MobEffects.f_19602_) target.m_6469_(source == null ? target.m_269291_().m_269425_() : target.m_269291_().m_269104_(source, indirect), (float) ((6 << amplifier) * health));
    }
    public static MobEffect m_19453_(int id) { return BY_ID.get(id); } // byId
}
