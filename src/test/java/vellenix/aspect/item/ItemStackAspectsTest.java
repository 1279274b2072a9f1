package vellenix.aspect.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Optional;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.item.enchantment.Enchantments;
import net.minecraftforge.registries.ForgeRegistries;
import thaumcraft.api.aspects.ItemAspectProviders;
import vellenix.aspect.Aspect;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;

/**
 * Covers resolving item stacks from several sources: data rows, enchantments, potions, recipes,
 * datapacks reloaded at runtime, registered providers, and the explain command for held potions.
 * Each test starts its own server on the per-test temporary world.
 */
public class ItemStackAspectsTest {
    @TempDir Path world;

    /**
     * Unwraps the resolution, so any stack that resolves to nothing fails the test at this point.
     */
    private static Map<String, Integer> tags(Optional<AspectAmounts> amounts) { return TestServer.tags(amounts.orElseThrow()); }

    /**
     * Public because the sync tests build the same potion stacks. The potion is looked up by
     * registry id, and an id without a namespace falls under the default minecraft namespace.
     */
    public static ItemStack potion(net.minecraft.world.item.Item item, String potion) {
        return PotionUtils.m_43549_(new ItemStack(item), ForgeRegistries.POTIONS.getValue(new ResourceLocation(potion)));
    }

    @Test void stacksResolveFromDataEnchantmentsPotionsAndRecipes() {
        try (TestServer server = new TestServer(world)) {
            assertEquals(Map.of("metallum", 4), tags(ItemStackAspects.resolve(new ItemStack(Items.f_42416_))));
            ItemStack sharp = new ItemStack(Items.f_42416_);
            // Level 2 sharpness adds telum 2 and praecantatio 2 on top of the ingot's metallum 4.
            sharp.m_41663_(Enchantments.f_44977_, 2);
            assertEquals(Map.of("metallum", 4, "telum", 2, "praecantatio", 2), tags(ItemStackAspects.resolve(sharp)));
            // The scan path leaves enchantment contributions out, so the enchanted stack scans the
            // same as a plain one.
            assertEquals(Map.of("metallum", 4), tags(ItemStackAspects.resolveForScan(sharp)));
            assertEquals(Map.of("praecantatio", 2, "motus", 3), tags(ItemStackAspects.resolve(potion(Items.f_42589_, "swiftness"))));
            // The same base potion on this other item kind brings in telum, volatus and arbor as
            // well, besides praecantatio 1 and venenum 2.
            assertEquals(Map.of("telum", 1, "volatus", 1, "arbor", 1, "praecantatio", 1, "venenum", 2),
                    tags(ItemStackAspects.resolve(potion(Items.f_42738_, "poison"))));
            // No item_aspects row names diamond: its aspects come from its crucible recipe.
            assertEquals(Map.of("potentia", 2, "ignis", 2, "vitreus", 4, "lucrum", 3), tags(ItemStackAspects.resolve(new ItemStack(Items.f_42415_))));
        }
    }

    /** Each effect adds its aspect and praecantatio; the totals are summed, then capped at 64. */
    @Test void heldPotionsSumTheirEffectsUpToTheCap() {
        try (TestServer server = new TestServer(world)) {
            // The game's effect ids: 6 instant health, 10 regeneration (both sano); amplifier 3 is level IV.
            int[][] effects = {{6, 3}, {10, 3}, {6, 15}};
            // Level L adds 3L sano and 2L praecantatio: 12 + 12 + 48 sano is capped at 64.
            String[] totals = {"praecantatio=8, sano=12", "praecantatio=16, sano=24", "praecantatio=48, sano=64"};
            ListTag custom = new ListTag();
            // The list keeps growing: iteration i holds effects 0..i, so each pass checks the
            // running total. Amplifier 15 is level 16, giving 48 sano and 32 praecantatio. The
            // totals then reach 72 sano, capped to 64, and 8 + 8 + 32 = 48 praecantatio, which is
            // not capped.
            for (int i = 0; i < effects.length; i++) {
                int[] effect = effects[i];
                CompoundTag tag = new CompoundTag();
                tag.m_128405_("Id", effect[0]);
                tag.m_128344_("Amplifier", (byte) effect[1]);
                tag.m_128405_("Duration", 200);
                custom.add(tag);
                ItemStack held = potion(Items.f_42589_, "water");
                // The water potion contributes the aqua=1 that starts every expected final line.
                held.m_41784_().m_128365_("CustomPotionEffects", custom.m_6426_());
                server.player().m_21008_(InteractionHand.MAIN_HAND, held);
                String explained = server.run("execute as Tester run thaumcraft aspects explain held");
                // Only the tail of the explanation is checked: the final aspect map followed by
                // the command's result line.
                assertTrue(explained.endsWith("\n最终 {aqua=1, " + totals[i] + "}\nResult: 1\n"), explained);
            }
        }
    }

    @Test void aDatapackChangesAnItemAfterReloadAndABadRowLeavesTheRest() throws IOException {
        Path file = world.resolve("datapacks/extra/data/test/item_aspects/extra.json");
        try (TestServer server = new TestServer(world)) {
            Files.createDirectories(file.getParent());
            // The coal row has a negative amount and is the bad row. The iron, paper and
            // paper-with-nbt rows must still take effect after it.
            Files.writeString(file, """
                    {"format": 1, "entries": [
                      {"items": ["minecraft:iron_ingot"], "aspects": [{"aspect": "ignis", "amount": 5}]},
                      {"items": ["minecraft:coal"], "aspects": [{"aspect": "ignis", "amount": -3}]},
                      {"items": ["minecraft:paper"], "aspects": [{"aspect": "aqua", "amount": 7}]},
                      {"items": ["minecraft:paper"], "nbt": {"weight": 0.1}, "aspects": [{"aspect": "aer", "amount": 2}]}]}""");
            // A result of 0 is what the reload command reports here even though one row is bad.
            assertEquals("Reloading!\nResult: 0\n", server.run("reload"));
            // The datapack row adds ignis 5 alongside the ingot's existing metallum 4 rather than
            // replacing it.
            assertEquals(Map.of("metallum", 4, "ignis", 5), tags(ItemStackAspects.resolve(new ItemStack(Items.f_42416_))));
            // A paper stack without nbt picks up the unconditional row's aqua 7.
            assertEquals(7, tags(ItemStackAspects.resolve(new ItemStack(Items.f_42516_))).get("aqua"));
            // A float tag matches the number written in the row by its own value.
            ItemStack weighed = new ItemStack(Items.f_42516_);
            weighed.m_41784_().m_128350_("weight", 0.1F);
            assertEquals(2, tags(ItemStackAspects.resolve(weighed)).get("aer"));
        }
    }

    /**
     * Two providers claim the same item. The test:first provider, registered with priority 0, wins
     * over test:second with priority 5, because ten types remain rather than the single aqua. Its
     * twelve compound types are then cut down to ten.
     */
    @Test void providersDecideInPriorityOrderAndAtMostTenTypesRemain() {
        ItemAspectProviders.register("test:second", 5, query -> query.stack().m_150930_(Items.f_42584_)
                ? ItemAspectProviders.Resolution.handled(Optional.of(new AspectAmounts().add(TCAspects.catalog().require("aqua"), 1))) : ItemAspectProviders.Resolution.pass());
        ItemAspectProviders.register("test:first", 0, query -> {
            if (!query.stack().m_150930_(Items.f_42584_)) return ItemAspectProviders.Resolution.pass();
            AspectAmounts twelve = new AspectAmounts();
            // This needs the catalog to have at least twelve compound aspects; subList throws
            // otherwise.
            for (Aspect aspect : TCAspects.catalog().compounds().subList(0, 12)) twelve.add(aspect, 2);
            return ItemAspectProviders.Resolution.handled(Optional.of(twelve));
        });
        try (TestServer server = new TestServer(world)) {
            assertEquals(10, ItemStackAspects.resolve(new ItemStack(Items.f_42584_)).orElseThrow().size());
            // Providers pass on other items, so the ingot still resolves from its data row.
            assertEquals(Map.of("metallum", 4), tags(ItemStackAspects.resolve(new ItemStack(Items.f_42416_))));
        }
    }
}
