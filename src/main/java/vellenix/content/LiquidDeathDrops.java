/*
 * Builds the damage source used when liquid death dissolves something. DISSOLVE is the registry
 * key of the damage type, and source() looks that key up in the level's damage type registry on
 * every call, so the dissolve type must be present in that registry whenever damage is dealt.
 */
package vellenix.content;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.level.Level;

/** What liquid death does to what it touches: it dissolves them. */
public final class LiquidDeathDrops {
    /** data/thaumcraft/damage_type/dissolve.json; its message id names the death message. */
    public static final ResourceKey<DamageType> DISSOLVE = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("thaumcraft", "dissolve"));

    private LiquidDeathDrops() {}

    /** The dissolving damage, from the level's damage type registry. */
    public static DamageSource source(Level level) {
        return new DamageSource(level.m_9598_().m_175515_(Registries.f_268580_).m_246971_(DISSOLVE));
    }
}
