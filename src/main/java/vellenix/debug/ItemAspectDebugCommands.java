/*
 * Compares direct item aspect data between the server's resolver and a client replica built from
 * captured server data. The "<item>" form shows how many direct rules an item has, which one is
 * selected for the stack's tags and NBT, and the resulting aspects. Verify resolves every
 * registered item on both sides by id and tags and stops at the first difference. The replica is
 * also reused by the entity and base-aspect checks.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.item.ItemAspectResolver;
import vellenix.aspect.item.ItemAspectRule;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.ServerAspectData;

/** Debug subcommands under "item_aspects" for the direct item aspect data (item_aspects files). */
class ItemAspectDebugCommands {
    private ItemAspectDebugCommands() {
    }

    /** Builds "verify" and a bare "<item>" form; the item form succeeds when direct data covers the stack. */
    static ArgumentBuilder<CommandSourceStack, ?> tree(CommandBuildContext buildContext) {
        return Commands.m_82127_("item_aspects")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("item", ItemArgument.m_235279_(buildContext)).executes(context -> {
                ItemStack stack = ItemArgument.m_120963_(context, "item").m_120980_(1, false);
                String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
                ItemAspectResolver direct = ItemAspects.directResolver();
                // The stack's tag from m_41783_ goes to selectedRule along with the id and tag
                // predicate, so NBT-specific rules can be chosen here.
                Optional<ItemAspectRule> rule = direct.selectedRule(id, tags(stack), stack.m_41783_());
                Optional<AspectAmounts> result = ItemAspects.direct(stack);
                // A selected rule is described as "item" or "tag" plus its required tag, then ",
                // generated" when generated, then its canonical NBT when it has any.
                String message = id + ": " + direct.rules(id).size() + " direct rule(s)"
                    + "; selected=" + rule.map(r -> (r.requiredTag() == null ? "item" : "tag " + r.requiredTag())
                        + (r.generated() ? ", generated" : "") + (r.nbt().isEmpty() ? "" : ", nbt " + r.nbt().canonical())).orElse("none")
                    + "; aspects=" + result.map(AspectDebugCommands::values);
                context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                // Success rests on ItemAspects.direct giving a result for the stack, not on which
                // rule was selected.
                return result.isPresent() ? 1 : 0;
            }));
    }

    /**
     * Clients resolve direct item aspects from the files the server captured for them, so for
     * every registered item the client's replica must give what the server gives.
     */
    private static int verify(CommandSourceStack source) {
        AspectCalculationData client = replica();
        ItemAspectResolver server = ItemAspects.directResolver();
        int covered = 0;
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys().stream().sorted().toList()) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // Entries equal to f_41852_ are skipped and neither compared nor counted.
            if (item == Items.f_41852_) continue;
            // Tags are read from a fresh stack with no NBT, and resolve takes only the id and
            // tags, so verify covers the id-and-tag path and not NBT rules.
            Predicate<String> tags = tags(new ItemStack(item));
            Optional<Map<String, Integer>> expected = server.resolve(id.toString(), tags).map(AspectDebugCommands::values);
            Optional<Map<String, Integer>> actual = client.direct().resolve(id.toString(), tags).map(AspectDebugCommands::values);
            // Compared as tag-to-amount maps, so only the amounts matter, not their order; absent
            // on both sides matches.
            if (!expected.equals(actual)) {
                source.m_81352_(Component.m_237113_("Direct item aspect mismatch: " + id + " server=" + expected + " client=" + actual));
                return 0;
            }
            if (expected.isPresent()) covered++;
        }
        int total = covered;
        source.m_288197_(() -> Component.m_237113_("Direct item aspect checks passed: " + total
            + " items with direct data resolve alike on server and client."), false);
        return 1;
    }

    /**
     * A client-side evaluator built only from the files the server captured for clients, as the
     * aspect table export builds one; the debug checks compare the server against it.
     */
    static AspectCalculationData replica() {
        // The replica's tag test goes through the item registry. An id not in ITEMS never has a
        // tag; otherwise membership is read from the item's holder. Every call builds fresh
        // ResourceLocations from the strings, and a new replica is built on each call to this
        // method.
        return new AspectCalculationData(ServerAspectData.snapshot(), TCAspects.catalog(), (item, tag) ->
            ForgeRegistries.ITEMS.containsKey(new ResourceLocation(item))
                && ForgeRegistries.ITEMS.getValue(new ResourceLocation(item)).m_204114_().m_203656_(ItemTags.create(new ResourceLocation(tag))));
    }

    private static Predicate<String> tags(ItemStack stack) {
        // Each query builds an item tag key from the string and asks the stack, so the answer
        // follows the tags the stack's item has when it is called.
        return tag -> stack.m_204117_(ItemTags.create(new ResourceLocation(tag)));
    }
}
