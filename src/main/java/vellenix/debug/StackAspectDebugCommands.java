/*
 * Builds the item_stack branch of the debug command tree, along with its self-checks. Every branch
 * feeds item stacks to ItemStackAspects and either prints or compares the aspect amounts that come
 * back. The verify and verify_special branches run fixed assertions over chosen vanilla and legacy
 * items. The split branch prints the intrinsic, extra and total parts of a stack, plus its scan
 * result and scan id. A bare item argument prints the resolved aspects, legacy identity and scan
 * hash. Every comparison goes through values, which turns AspectAmounts into a tag-to-amount map
 * so it can be checked against Map.of literals.
 */
package vellenix.debug;

import com.mojang.brigadier.builder.ArgumentBuilder;

import java.util.LinkedHashMap;
import java.util.List;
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
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.item.LegacyItemMappings;
import vellenix.aspect.item.StackAspectBonuses;
import vellenix.aspect.recipe.RecipeAspectData;
import vellenix.research.ScanIdentity;

class StackAspectDebugCommands {
    private StackAspectDebugCommands() {
    }

    /**
     * The build context is passed to ItemArgument so the item arguments can be parsed. The tree is
     * built once at registration and holds no state of its own.
     */
    static ArgumentBuilder<CommandSourceStack, ?> tree(CommandBuildContext buildContext) {
        return Commands.m_82127_("item_stack")
            .then(Commands.m_82127_("verify").executes(context -> verify(context.getSource())))
            .then(Commands.m_82127_("verify_special").executes(context -> verifySpecial(context.getSource())))
            .then(Commands.m_82127_("split").then(Commands.m_82129_("item", ItemArgument.m_235279_(buildContext))
                .executes(context -> {
                    ItemStack stack = ItemArgument.m_120963_(context, "item").m_120980_(1, false);
                    Optional<StackAspectBonuses.Split> split = ItemStackAspects.resolveSplit(stack);
                    Optional<AspectAmounts> scan = ItemStackAspects.resolveForScan(stack);
                    String scanId = ScanIdentity.item(stack);
                    // The text embeds Optional.toString, so an absent part prints as
                    // Optional.empty and a present one as Optional[{tag=amount, ...}].
                    String message = ForgeRegistries.ITEMS.getKey(stack.m_41720_()) + ": intrinsic="
                        + split.map(s -> values(s.intrinsic())) + " extra="
                        + split.map(s -> values(s.extra())) + " total=" + split.map(s -> values(s.total()))
                        + " scan=" + scan.map(StackAspectDebugCommands::values) + " scanId=" + scanId;
                    context.getSource().m_288197_(() -> Component.m_237113_(message), false);
                    // The result is 1 only when a split was resolved, so a script or chained
                    // command can tell unresolved items apart from resolved ones.
                    return split.isPresent() ? 1 : 0;
                })))
            .then(Commands.m_82129_("item", ItemArgument.m_235279_(buildContext)).executes(context -> {
                ItemStack stack = ItemArgument.m_120963_(context, "item").m_120980_(1, false);
                Optional<AspectAmounts> result = ItemStackAspects.resolve(stack);
                context.getSource().m_288197_(() -> Component.m_237113_(
                    ForgeRegistries.ITEMS.getKey(stack.m_41720_())
                        + ": stack aspects="
                        + result.map(StackAspectDebugCommands::values)
                        + "; legacy identity="
                        + ItemStackAspects.identity(stack)
                        + "; scan hash="
                        + ItemStackAspects.scanHash(stack)
                        + "; includes equipment/enchantments/culling; remaining special-stack providers separate"
                ), false);
                // As with split, a result of 0 means ItemStackAspects.resolve produced nothing for
                // this item.
                return result.isPresent() ? 1 : 0;
            }));
    }

    private static int verify(CommandSourceStack source) {
        // Expected amounts for six items. Map.of has an unspecified iteration order, so when
        // several items mismatch, which one gets reported is not fixed.
        Map<String, Map<String, Integer>> expected = Map.of(
            "diamond_pickaxe",
            Map.of("vitreus", 9, "lucrum", 9, "arbor", 1, "perfodio", 4),
            "diamond_sword",
            Map.of("vitreus", 6, "lucrum", 6, "telum", 4),
            "chainmail_helmet",
            Map.of("metallum", 8, "tutamen", 2),
            "golden_hoe",
            Map.of("metallum", 4, "lucrum", 3, "arbor", 1, "meto", 1),
            "shears",
            Map.of("metallum", 6, "meto", 3),
            "bow",
            Map.of("arbor", 2, "bestia", 2, "pannus", 2, "telum", 3, "volatus", 1)
        );
        for (var entry : expected.entrySet()) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", entry.getKey()));
            Optional<AspectAmounts> result = ItemStackAspects.ordinary(new ItemStack(item));
            // The comparison is by map content, so the insertion order kept by values does not
            // matter. An empty result also counts as a mismatch, and the first failure ends the
            // command with 0.
            if (result.isEmpty() || !values(result.get()).equals(entry.getValue())) {
                source.m_81352_(Component.m_237113_("Stack aspect mismatch: " + entry.getKey() + " actual=" + result.map(StackAspectDebugCommands::values)));
                return 0;
            }
        }
        // These three items must resolve to nothing through ordinary. Any present result fails the
        // check, even an empty amount set.
        for (String id : List.of("netherite_sword", "trident", "crossbow")) {
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft", id));
            if (ItemStackAspects.ordinary(new ItemStack(item)).isPresent()) {
                source.m_81352_(Component.m_237113_("Unexpected new equipment adaptation: " + id));
                return 0;
            }
        }
        source.m_288197_(() -> Component.m_237113_(
            "Ordinary stack checks passed: six legacy equipment examples and three new-equipment exclusions."
        ), false);
        return 1;
    }

    private static int verifySpecial(CommandSourceStack source) {
        int checked = 0;
        // Each legacy spawn egg must map to its recorded key and resolve to empty base aspects.
        // orElseThrow turns an absent identity or resolution into an exception instead of a chat
        // failure.
        for (Map.Entry<String, RecipeAspectData.Key> entry : LegacyItemMappings.spawnEggs().entrySet()) {
            ItemStack stack = new ItemStack(ForgeRegistries.ITEMS.getValue(
                ResourceLocation.parse(entry.getKey())));
            if (!ItemStackAspects.identity(stack).orElseThrow().equals(entry.getValue())
                || !ItemStackAspects.resolve(stack).orElseThrow().isEmpty()) {
                throw new IllegalStateException("Spawn egg identity/base mismatch " + entry);
            }
            // Level 7 of f_44977_ must yield exactly telum 7 and praecantatio 7. On an egg with no
            // base aspects, the enchantment is then the only source of amounts.
            stack.m_41663_(Enchantments.f_44977_, 7);
            if (!values(ItemStackAspects.resolve(stack).orElseThrow())
                .equals(Map.of("telum", 7, "praecantatio", 7))) {
                throw new IllegalStateException("Spawn egg enchantment mismatch " + entry);
            }
            // The stack's scan hash must equal the hash the legacy identity table computes from
            // the same key, which ties stack hashing to the mapping table.
            if (ItemStackAspects.scanHash(stack).orElseThrow() != LegacyItemMappings.identity().scanHash(entry.getValue())) {
                throw new IllegalStateException("Spawn egg hash mismatch " + entry);
            }
            checked++;
        }
        // The map numbers cover a negative value, zero, a small value, both sides of 32767 and the
        // int maximum. The expected key clamps with Math.max, so -1 must give number 0, while
        // 32768 and Integer.MAX_VALUE must pass through unchanged.
        for (int number : new int[]{-1, 0, 42, 32767, 32768, Integer.MAX_VALUE}) {
            ItemStack stack = new ItemStack(Items.f_42573_);
            stack.m_41784_().m_128405_("map", number);
            if (!ItemStackAspects.identity(stack).orElseThrow()
                    .equals(new RecipeAspectData.Key("minecraft:filled_map", Math.max(0, number)))) {
                throw new IllegalStateException("Map number identity mismatch " + number);
            }
            if (!ItemStackAspects.resolve(stack).orElseThrow().isEmpty()) {
                throw new IllegalStateException("Map unexpectedly has base aspects");
            }
            stack.m_41663_(Enchantments.f_44977_, 7);
            if (!values(ItemStackAspects.resolve(stack).orElseThrow())
                .equals(Map.of("telum", 7, "praecantatio", 7))) {
                throw new IllegalStateException("Map enchantment mismatch " + number);
            }
        }
        // checked changes inside the loop, so the lambda cannot capture it. Copying it into total
        // gives the lambda an effectively final value.
        int total = checked;
        source.m_288197_(() -> Component.m_237113_("Special stack checks passed: " + total
            + " actual old spawn eggs, six map numbers, enchantment values and scan identities."), false);
        return 1;
    }

    /**
     * Builds a LinkedHashMap from each aspect's tag to its amount, in the order view iterates, so
     * printed output follows that order.
     */
    private static Map<String, Integer> values(AspectAmounts amounts) {
        LinkedHashMap<String, Integer> result = new LinkedHashMap<>();
        amounts.view().forEach((aspect, amount) -> result.put(aspect.tag(), amount));
        return result;
    }
}
