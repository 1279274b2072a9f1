/*
 * Works out the potency bonus a living entity adds to focus effects and turns fractional amounts
 * into whole counts by a random roll.
 */
package vellenix.content;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

import thaumcraft.api.wands.SpellContext;
import thaumcraft.api.wands.WandCasting;

public class FocusPotency {
    private static class Tags { static final TagKey<Item> POTENCY_SCALED = ItemTags.create(ResourceLocation.parse("thaumcraft:self_cast_potency_foci"));
    }

    public static float bonus(LivingEntity entity) {
        // Entities without the potency attribute get no bonus at all.
        if (entity == null || !entity.m_21204_().m_22171_(TCAttributes.POTENCY.get())) return 0f;
        float bonus = (float) entity.m_21133_(TCAttributes.POTENCY.get());
        WandCasting.Context context = WandCasting.current();
        // The virtual bonus applies only while this entity is casting, with a focus in the
        // self_cast_potency_foci tag.
        if (context != null && context.request().player() == entity && context.focus().m_204117_(Tags.POTENCY_SCALED)) {
            bonus += (float) SpellContext.current().virtualPotency();
        }
        return bonus;
    }

    public static int discrete(float amount, RandomSource random) {
        if (!Float.isFinite(amount) || amount <= 0) return 0;
        int whole = (int) amount;
        float fraction = amount - whole;
        // Rounds up with a chance equal to the fraction, so the average equals the amount: 2.3
        // gives 3 about 30% of the time, else 2. NaN, infinite or non-positive amounts give 0.
        return whole + (fraction > 0 && random.m_188501_() < fraction ? 1 : 0);
    }
}
