// Stand-in for Minecraft's PotionUtils (host): a stack's potion type and effects, read from its tag.
package net.minecraft.world.item.alchemy;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public final class PotionUtils {
    private PotionUtils() {}

    /** The "Potion" id; missing or unknown ids give the empty potion. */
    public static Potion m_43579_(ItemStack stack) { // getPotion
        CompoundTag tag = stack.m_41783_();
        ResourceLocation id = tag == null ? null : ResourceLocation.m_135820_(tag.m_128461_("Potion"));
        Potion potion = id == null ? null : ForgeRegistries.POTIONS.getValue(id);
        return potion == null ? Potions.f_43598_ : potion;
    }

    /** The potion type's effects, then the custom ones. */
    public static List<MobEffectInstance> m_43547_(ItemStack stack) { // getMobEffects
        List<MobEffectInstance> effects = new ArrayList<>(m_43579_(stack).m_43488_());
        effects.addAll(m_43571_(stack));
        return effects;
    }

    public static List<MobEffectInstance> m_43571_(ItemStack stack) { // getCustomEffects
        List<MobEffectInstance> effects = new ArrayList<>();
        if (stack.m_41783_() == null) return effects;
        ListTag custom = stack.m_41783_().m_128437_("CustomPotionEffects", 10);
        for (int i = 0; i < custom.size(); i++) {
            MobEffectInstance effect = MobEffectInstance.m_19560_(custom.m_128728_(i));
            if (effect != null) effects.add(effect);
        }
        return effects;
    }

    public static ItemStack m_43549_(ItemStack stack, Potion potion) { // setPotion
        // Writes the id even for the empty potion, so such a stack gains a Potion key; the game's
        // setPotion removes that key for the empty potion instead.
        stack.m_41784_().m_128359_("Potion", ForgeRegistries.POTIONS.getKey(potion).toString());
        return stack;
    }
}
