/*
 * Registers "potion_aspects", with a lookup for one effect id and a check over every registered
 * effect. Both get the tag from PotionAspects.aspectForEffect and ask the aspect catalog to find
 * it. The lookup prints the tag and returns 1 only when the catalog holds it. The check stops at
 * the first effect whose tag the catalog lacks.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.TCAspects;
import vellenix.aspect.item.PotionAspects;

/** Debug subcommands under "potion_aspects" for the aspect each status effect gives a potion. */
class PotionAspectDebugCommands {
    private PotionAspectDebugCommands() {
    }

    /** Builds "verify" and a bare "<effect>" form; the effect form succeeds when its aspect is in the catalog. */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("potion_aspects")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("effect", ResourceLocationArgument.m_106984_()).executes(context -> {
                ResourceLocation id = ResourceLocationArgument.m_107011_(context, "effect");
                // Testing containsKey first means an id missing from the registry is reported as
                // unknown, without relying on what getValue gives for a missing key.
                MobEffect effect = ForgeRegistries.MOB_EFFECTS.containsKey(id) ? ForgeRegistries.MOB_EFFECTS.getValue(id) : null;
                if (effect == null) {
                    context.getSource().m_81352_(Component.m_237113_("Unknown effect " + id));
                    return 0;
                }
                String tag = PotionAspects.aspectForEffect(effect);
                boolean known = TCAspects.catalog().find(tag).isPresent();
                // The tag is printed even when the catalog lacks it, with a note, and the result
                // is then 0.
                context.getSource().m_288197_(() -> Component.m_237113_(id + ": aspect " + tag
                    + (known ? "" : " (not in the aspect catalog)")), false);
                return known ? 1 : 0;
            }));
    }

    /**
     * Every registered effect must map to an aspect the catalog holds: potion resolution skips a
     * tag it cannot find, so such an effect would add nothing to its potions.
     */
    private static int verify(CommandSourceStack source) {
        int effects = 0;
        // Sorting the ids makes the first reported mismatch the same from run to run.
        for (ResourceLocation id : ForgeRegistries.MOB_EFFECTS.getKeys().stream().sorted().toList()) {
            String tag = PotionAspects.aspectForEffect(ForgeRegistries.MOB_EFFECTS.getValue(id));
            if (TCAspects.catalog().find(tag).isEmpty()) {
                source.m_81352_(Component.m_237113_("Potion aspect mismatch: effect " + id + " maps to unknown aspect " + tag));
                return 0;
            }
            effects++;
        }
        // This is a final copy of the count for the message supplier, which is sent only after
        // every effect has passed.
        int total = effects;
        source.m_288197_(() -> Component.m_237113_("Potion aspect checks passed: " + total
            + " effects map to catalog aspects."), false);
        return 1;
    }
}
