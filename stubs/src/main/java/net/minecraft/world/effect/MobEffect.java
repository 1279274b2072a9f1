// Stand-in for Minecraft's MobEffect (host): an effect type with its numeric id and category.
package net.minecraft.world.effect;

import java.util.HashMap;
import java.util.Map;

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
    public static MobEffect m_19453_(int id) { return BY_ID.get(id); } // byId
    public static int m_19459_(MobEffect effect) { return effect.id; } // getId
}
