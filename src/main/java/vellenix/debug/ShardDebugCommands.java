/*
 * Debug commands for crystal shards. The material form prints one ShardType's item id, metadata,
 * aspect, tint, cluster block and resolved item aspects. verify walks every ShardType, checking
 * its cluster, its aspect and its material tag. Shard types are found by their material string,
 * which also feeds tab completion. Both forms return 1 on success and 0 on the first failure.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Arrays;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.Aspect;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.content.ShardType;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;

/** Debug subcommands under "shard" for the crystal shards and the clusters they grow from. */
class ShardDebugCommands {
    private ShardDebugCommands() {
    }

    /** Builds "verify" and a bare "<material>" form (air, fire, water, earth, order, entropy, balanced). */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("shard")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("material", StringArgumentType.word())
                .suggests((context, builder) -> SharedSuggestionProvider.m_82981_(Arrays.stream(ShardType.values()).map(ShardType::material), builder))
                .executes(context -> {
                    // The input is lowercased with the root locale, so the system locale cannot
                    // change how letters fold. It is then compared exactly against each material,
                    // and the first match wins.
                    String material = StringArgumentType.getString(context, "material").toLowerCase(Locale.ROOT);
                    Optional<ShardType> found = Arrays.stream(ShardType.values()).filter(type -> type.material().equals(material)).findFirst();
                    if (found.isEmpty()) {
                        context.getSource().m_81352_(Component.m_237113_("Unknown shard " + material));
                        return 0;
                    }
                    ShardType type = found.get();
                    ItemStack stack = new ItemStack(TCItems.shard(type));
                    // A null aspect prints as "every primal". The tint prints as at least six hex
                    // digits, so a tint of 255 shows as #0000FF.
                    String message = ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + ": shard " + type.metadata()
                        + "; aspect=" + (type.aspect() == null ? "every primal" : type.aspect())
                        + "; tint=#" + String.format("%06X", type.tint())
                        + "; cluster=" + ForgeRegistries.BLOCKS.getKey(TCArcane.crystal(type))
                        + "; item aspects=" + ItemStackAspects.resolve(stack).map(AspectDebugCommands::values);
                    context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                    return 1;
                }));
    }

    /**
     * Each shard's cluster grows that shard, each primal shard names a primal aspect and is in the
     * forge:shards tag of its material, which recipes and the research table look shards up by.
     */
    private static int verify(CommandSourceStack source) {
        // The check stops at the first shard type with a problem and returns 0.
        for (ShardType type : ShardType.values()) {
            ItemStack stack = new ItemStack(TCItems.shard(type));
            String id = String.valueOf(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
            // The tests run in order and the first problem wins. First the cluster must grow this
            // type. Then, only when the shard has an aspect, the aspect must be a known primal.
            // Last, the shard must be in forge:shards/<material>. A null aspect ends the chain
            // with no problem, so a shard without an aspect is never tag-checked.
            String problem = TCArcane.crystal(type).type() != type ? "its cluster grows " + TCArcane.crystal(type).type()
                : type.aspect() == null ? null
                : TCAspects.catalog().find(type.aspect()).filter(Aspect::isPrimal).isEmpty() ? type.aspect() + " is not a primal aspect"
                : !stack.m_204117_(ItemTags.create(new ResourceLocation("forge", "shards/" + type.material()))) ? "it is not in forge:shards/" + type.material()
                : null;
            if (problem != null) {
                source.m_81352_(Component.m_237113_("Shard check failed: " + id + ": " + problem));
                return 0;
            }
        }
        // The count covers every ShardType, including any without an aspect.
        source.m_288197_(() -> Component.m_237113_("Shard checks passed: " + ShardType.values().length
            + " shards, each with its own cluster; the primal ones tagged by material."), false);
        return 1;
    }
}
