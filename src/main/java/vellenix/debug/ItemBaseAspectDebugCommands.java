/*
 * Compares item base aspects between the server's base session and the session the client replica
 * builds. The "<item>" form prints the item's legacy recipe key, where its base comes from, the
 * base itself and its canonical form. Verify asks both sessions for every registered item's base
 * by id and stops at the first difference.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.item.ItemArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemAspects;
import vellenix.aspect.item.ItemBaseAspectSession;
import vellenix.aspect.recipe.RecipeAspectData;

/**
 * Debug subcommands under "item_base" for the base aspects of items: direct data, then runtime
 * crafting, then legacy recipes.
 */
class ItemBaseAspectDebugCommands {
    private ItemBaseAspectDebugCommands() {
    }

    /** Builds "verify" and a bare "<item>" form; the item form succeeds when the item has a base. */
    static ArgumentBuilder<CommandSourceStack, ?> tree(CommandBuildContext buildContext) {
        return Commands.m_82127_("item_base")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("item", ItemArgument.m_235279_(buildContext)).executes(context -> {
                ItemStack stack = ItemArgument.m_120963_(context, "item").m_120980_(1, false);
                String id = ForgeRegistries.ITEMS.getKey(stack.m_41720_()).toString();
                ItemBaseAspectSession session = ItemAspects.baseSession();
                // recipeKey gives null when the item has no legacy key, and the message then shows
                // "none".
                RecipeAspectData.Key key = session.identity().recipeKey(id);
                // The source follows the session's precedence, so it names where the base came from.
                String source = ItemAspects.directResolver().contains(id) ? "direct"
                    : session.hasCraftingItem(id) ? "crafting" : key != null ? "legacy recipe" : "none";
                // The base is asked of the session separately from the source label, which is
                // worked out only from which kinds of data exist for the id.
                Optional<AspectAmounts> base = session.base(id);
                String message = id + ": legacy key=" + (key == null ? "none" : key.item() + "@" + key.metadata())
                    + "; source=" + source + "; base=" + base.map(AspectDebugCommands::values)
                    + "; canonical=" + session.canonical(id).map(AspectDebugCommands::values);
                context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                // Success needs a base; the canonical view is printed but does not affect the
                // result.
                return base.isPresent() ? 1 : 0;
            }));
    }

    /** The client's base session, built from the captured files, must give every item the server's base. */
    private static int verify(CommandSourceStack source) {
        ItemBaseAspectSession server = ItemAspects.baseSession();
        // A new replica is built for each verify, so the client session reflects the server data
        // captured at that moment.
        ItemBaseAspectSession client = ItemAspectDebugCommands.replica().baseSession();
        int based = 0;
        for (ResourceLocation id : ForgeRegistries.ITEMS.getKeys().stream().sorted().toList()) {
            Item item = ForgeRegistries.ITEMS.getValue(id);
            // Entries equal to f_41852_ are skipped and neither compared nor counted.
            if (item == Items.f_41852_) continue;
            // Both sessions are asked by id string alone, with no stack or NBT, so they see
            // exactly the same input.
            Optional<Map<String, Integer>> expected = server.base(id.toString()).map(AspectDebugCommands::values);
            Optional<Map<String, Integer>> actual = client.base(id.toString()).map(AspectDebugCommands::values);
            if (!expected.equals(actual)) {
                source.m_81352_(Component.m_237113_("Item base mismatch: " + id + " server=" + expected + " client=" + actual));
                return 0;
            }
            // Only items with a base on the server count; items with none on either side pass
            // without counting.
            if (expected.isPresent()) based++;
        }
        // Copied into an effectively final local, because the message lambda cannot capture based,
        // which changes inside the loop.
        int total = based;
        source.m_288197_(() -> Component.m_237113_("Item base checks passed: " + total
            + " items with a base resolve alike on server and client."), false);
        return 1;
    }
}
