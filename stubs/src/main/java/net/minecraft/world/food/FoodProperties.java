// Stand-in for Minecraft's FoodProperties (host): what eating an item gives: nutrition, saturation and effects with their chances.
package net.minecraft.world.food;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.world.effect.MobEffectInstance;

public class FoodProperties {
    private final int nutrition;
    private final float saturationModifier;
    private final boolean canAlwaysEat;
    private final List<Map.Entry<Supplier<MobEffectInstance>, Float>> effects;

    private FoodProperties(Builder builder) {
        nutrition = builder.nutrition;
        saturationModifier = builder.saturationModifier;
        canAlwaysEat = builder.canAlwaysEat;
        effects = List.copyOf(builder.effects);
    }

    public int m_38744_() { return nutrition; } // getNutrition
    public float m_38745_() { return saturationModifier; } // getSaturationModifier
    public boolean m_38747_() { return canAlwaysEat; } // canAlwaysEat
    /** Each effect with the chance (0 to 1) that eating gives it. */
    public List<Map.Entry<Supplier<MobEffectInstance>, Float>> m_38749_() { return effects; } // getEffects

    public static class Builder {
        private int nutrition;
        private float saturationModifier;
        private boolean canAlwaysEat;
        private final List<Map.Entry<Supplier<MobEffectInstance>, Float>> effects = new ArrayList<>();

        public Builder m_38760_(int value) { nutrition = value; return this; } // nutrition
        public Builder m_38758_(float value) { saturationModifier = value; return this; } // saturationMod
        /** Only tamed wolves care whether food is meat; there are none here. */
        public Builder m_38757_() { return this; } // meat
        public Builder m_38765_() { canAlwaysEat = true; return this; } // alwaysEat
        public Builder effect(Supplier<MobEffectInstance> effect, float probability) { effects.add(Map.entry(effect, probability)); return this; }
        public FoodProperties m_38767_() { return new FoodProperties(this); } // build

        // Official names some of the mod's files use; each forwards to the member above.
        public Builder nutrition(int value) { return m_38760_(value); }
        public Builder saturationMod(float value) { return m_38758_(value); }
        public Builder meat() { return m_38757_(); }
        public FoodProperties build() { return m_38767_(); }
    }
}
