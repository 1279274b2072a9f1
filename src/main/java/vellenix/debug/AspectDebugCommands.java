/*
 * Builds the "aspect" command tree against the catalog TCAspects currently returns. A lookup
 * prints one aspect's name, makeup, primal reduction and colour, and a verify pass checks every
 * compound. values() turns aspect amounts into tag-keyed maps, and the other debug commands reuse
 * it both to print results and to compare server against client.
 */
package vellenix.debug;

import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.AspectCatalog;
import vellenix.aspect.TCAspects;

/** Debug subcommands under "aspect" for the aspect catalog in force. */
class AspectDebugCommands {
    private AspectDebugCommands() {
    }

    /** Builds "verify" and a bare "<tag>" form. Each returns 0 when it fails. */
    static ArgumentBuilder<CommandSourceStack, ?> tree() {
        return Commands.m_82127_("aspect")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82129_("tag", StringArgumentType.word()).executes(context -> {
                // The tag is read as a single word. An empty result from find is reported as an
                // unknown aspect, and the command returns 0.
                String tag = StringArgumentType.getString(context, "tag");
                AspectCatalog catalog = TCAspects.catalog();
                Optional<Aspect> found = catalog.find(tag);
                if (found.isEmpty()) {
                    context.getSource().m_81352_(Component.m_237113_("Unknown aspect " + tag));
                    return 0;
                }
                Aspect aspect = found.get();
                // A compound shows its components joined by " + " and what one unit of it reduces
                // to under SUM reduction. A primal shows only "primal".
                String made = aspect.isPrimal() ? "primal"
                    : "from " + String.join(" + ", aspect.components()) + ", reduces to "
                        + values(catalog.toPrimals(new AspectAmounts().add(aspect, 1), AspectCatalog.Reduction.SUM));
                // Masking with 0xFFFFFF drops the top byte and %06X pads to six hex digits, so a
                // colour of 0x0000FF prints as #0000FF rather than #FF.
                context.getSource().m_288197_(() -> Component.m_237113_(aspect.tag() + ": " + aspect.displayName()
                    + "; " + made + "; colour #" + String.format("%06X", aspect.color() & 0xFFFFFF)), false);
                return 1;
            }));
    }

    /**
     * Every compound must be what its two components combine into. The catalog keeps the first
     * compound of a pair, so a later one with the same components could never be made.
     */
    private static int verify(CommandSourceStack source) {
        AspectCatalog catalog = TCAspects.catalog();
        for (Aspect aspect : catalog.compounds()) {
            // Only the first two components are passed to combine. require is used on each, so
            // every component tag is looked up in the same catalog.
            Optional<Aspect> combined = catalog.combine(catalog.require(aspect.components().get(0)),
                catalog.require(aspect.components().get(1)));
            // Comparing against Optional.of(aspect) fails both when combine gives nothing and when
            // it gives a different aspect, and the message names which one it gave.
            if (!combined.equals(Optional.of(aspect))) {
                source.m_81352_(Component.m_237113_("Aspect " + aspect.tag() + " cannot be combined: "
                    + String.join(" + ", aspect.components()) + " gives " + combined.map(Aspect::tag).orElse("nothing")));
                return 0;
            }
            // A compound reduces to primals alone, whatever its depth.
            AspectAmounts primals = catalog.toPrimals(new AspectAmounts().add(aspect, 1), AspectCatalog.Reduction.SUM);
            // An empty reduction fails as well, so a compound that reduces to no amounts is caught
            // just like one that still holds a compound.
            if (primals.isEmpty() || !primals.aspects().stream().allMatch(Aspect::isPrimal)) {
                source.m_81352_(Component.m_237113_("Aspect " + aspect.tag() + " does not reduce to primals: " + values(primals)));
                return 0;
            }
        }
        // The loop returns at the first failure, so these counts are printed only when every
        // compound has passed both checks.
        int primals = catalog.primals().size();
        int compounds = catalog.compounds().size();
        source.m_288197_(() -> Component.m_237113_("Aspect checks passed: " + primals + " primals and " + compounds
            + " compounds, each compound made from its own pair."), false);
        return 1;
    }

    /** Tag to amount in the view's order, for all the debug commands; maps compare by content, whatever the order. */
    static Map<String, Integer> values(AspectAmounts amounts) {
        // A LinkedHashMap keeps the view's iteration order for printing. Equality is what the
        // server-against-client checks rely on, and it ignores that order.
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        amounts.view().forEach((aspect, amount) -> result.put(aspect.tag(), amount));
        return result;
    }
}
