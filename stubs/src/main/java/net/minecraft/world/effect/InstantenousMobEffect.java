// Stand-in for Minecraft's InstantenousMobEffect (host): an effect that acts once, when given.
package net.minecraft.world.effect;

public class InstantenousMobEffect extends MobEffect {
    public InstantenousMobEffect(MobEffectCategory category, int color) { super(category, color); }

    @Override public boolean m_8093_() { return true; } // isInstantenous
}
