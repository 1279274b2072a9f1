/*
 * Checks the mod's registry entries, the casting wand's vis capacity and vis spending through
 * ThaumcraftApiHelper, the placement modes a wand cycles, the shock focus, and the player
 * attributes that lower vis costs and add focus potency. Every test opens its own TestServer in a
 * temporary world and reads vis back in centivis through CastingWandItem.vis.
 */
package vellenix.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.IForgeRegistry;
import thaumcraft.api.ThaumcraftApiHelper;
import thaumcraft.api.aspects.Aspect;
import thaumcraft.api.aspects.AspectList;
import thaumcraft.api.wands.placement.ExtendFilter;
import thaumcraft.api.wands.placement.PlacementMode;
import thaumcraft.api.wands.placement.PlacementSettings;
import vellenix.aspect.TCAspects;

class WandsAndFociTest {
    @TempDir Path world;

    /**
     * Each id is checked under the thaumcraft namespace and passed as the failure message, so a
     * failing run names the missing entry.
     */
    private static void holds(IForgeRegistry<?> registry, String... ids) {
        for (String id : ids) assertTrue(registry.containsKey(ResourceLocation.parse("thaumcraft:" + id)), id);
    }

    @Test void theRegistriesHoldTheModsEntries() {
        try (TestServer server = new TestServer(world)) {
            holds(ForgeRegistries.ITEMS, "casting_wand", "shock_focus", "greatwood_boat", "thaumonomicon", "sanity_soap");
            holds(ForgeRegistries.BLOCKS, "greatwood_log", "greatwood_planks", "essentia_jar");
            // greatwood_boat is expected both as an item and as an entity type.
            holds(ForgeRegistries.ENTITY_TYPES, "wisp", "shock_orb", "greatwood_boat");
            holds(ForgeRegistries.SOUND_EVENTS, "zap", "shock");
            holds(ForgeRegistries.MOB_EFFECTS, "warp_ward");
            holds(ForgeRegistries.ENCHANTMENTS, "haste", "repair");
        }
    }

    @Test void aWandHoldsItsRodsVisPaysCostsAndCyclesPlacement() {
        try (TestServer server = new TestServer(world)) {
            CastingWandItem wands = TCItems.CASTING_WAND.get();
            ItemStack greatwood = wands.create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, false, false);
            // A greatwood rod with a gold cap holds 5000; setting the third flag raises this to
            // 7500, one and a half times as much.
            assertEquals(5000, WandParts.capacity(greatwood.m_41783_()));
            assertEquals(7500, WandParts.capacity(wands.create(WandParts.Rod.GREATWOOD, WandParts.Cap.GOLD, true, false).m_41783_()));
            ItemStack wand = wands.create(WandParts.Rod.WOOD, WandParts.Cap.IRON, false, true);
            var aer = TCAspects.catalog().require("aer");
            assertTrue(ThaumcraftApiHelper.consumeVisFromWand(wand, server.player(), new AspectList().add(Aspect.of("aer"), 10), true, false));
            // 10 vis through an iron cap (cost 1.1) is 1100 centivis of the 2500 a full wooden wand holds.
            assertEquals(1400, wands.vis(wand, aer));
            // 20 vis through the iron cap's 1.1 would cost 2200 centivis, more than the 1400 left,
            // so the payment fails and takes nothing, as the repeated 1400 shows.
            assertFalse(ThaumcraftApiHelper.consumeVisFromWand(wand, server.player(), new AspectList().add(Aspect.of("aer"), 20), true, false));
            assertEquals(1400, wands.vis(wand, aer));
            List<PlacementMode> modes = new java.util.ArrayList<>();
            // The first entry is the mode before any toggle.
            modes.add(PlacementSettings.mode(wand, "placement"));
            for (int i = 0; i < 2; i++) {
                PlacementSettings.toggle(wand, "placement", false, server.player());
                modes.add(PlacementSettings.mode(wand, "placement"));
            }
            // The wand starts in TOWARD_SELF, and two toggles with false step it to SINGLE and
            // then EXTEND.
            assertEquals(List.of(PlacementMode.TOWARD_SELF, PlacementMode.SINGLE, PlacementMode.EXTEND), modes);
            // After a toggle with true, the extend filter is expected to read SAME_BLOCK.
            PlacementSettings.toggle(wand, "placement", true, server.player());
            assertEquals(ExtendFilter.SAME_BLOCK, PlacementSettings.filter(wand, "placement"));
        }
    }

    @Test void theShockFocusSpendsVisAndHitsTheMobInFront() {
        try (TestServer server = new TestServer(world)) {
            var player = server.player();
            var level = server.server().m_129783_();
            ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.GREATWOOD, WandParts.Cap.IRON, false, true);
            WandFocusItem.attach(wand, new ItemStack(TCItems.SHOCK_FOCUS.get()));
            // The wand goes into the slot the inventory's f_35977_ field names, so the use call
            // below acts on it.
            player.m_150109_().m_6836_(player.m_150109_().f_35977_, wand);
            player.m_6034_(0.5, 64, 0.5);
            var pig = EntityType.f_20510_.m_20615_(level);
            // The pig stands three blocks from the player along z, in the line the shot is
            // expected to take.
            pig.m_6034_(0.5, 64, 3.5);
            level.m_7967_(pig);
            player.f_8941_.m_6261_(player, level, wand, InteractionHand.MAIN_HAND);
            // One player tick after the use call is enough for the hit to land.
            player.m_8119_();
            assertEquals(16, pig.m_21223_(), 0.001);
            // The aer left after one cast is pinned at 4972 centivis.
            assertEquals(4972, TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("aer")));
        }
    }

    @Test void thePlayersVisCostAndPotencyAttributesCutVisPaymentsAndAddFocusPotency() {
        try (TestServer server = new TestServer(world)) {
            var player = server.player();
            // Each modifier gets a random UUID so the two never replace one another; 0.1 on
            // VIS_COST takes 10% off payments, and 2 on POTENCY is read back as the focus bonus.
            player.m_21051_(TCAttributes.VIS_COST.get()).m_22118_(new AttributeModifier(UUID.randomUUID(), "robe", 0.1, AttributeModifier.Operation.ADDITION));
            player.m_21051_(TCAttributes.POTENCY.get()).m_22118_(new AttributeModifier(UUID.randomUUID(), "ring", 2, AttributeModifier.Operation.ADDITION));
            ItemStack wand = TCItems.CASTING_WAND.get().create(WandParts.Rod.WOOD, WandParts.Cap.GOLD, false, true);
            assertTrue(ThaumcraftApiHelper.consumeVisFromWand(wand, player, new AspectList().add(Aspect.of("aer"), 10), true, false));
            // 10 vis through a gold cap (cost 1) is 1000 centivis, 10% less is 900 of the wand's 2500.
            assertEquals(1600, TCItems.CASTING_WAND.get().vis(wand, TCAspects.catalog().require("aer")));
            // The bonus is the full 2 added by the modifier, as a float.
            assertEquals(2.0F, FocusPotency.bonus(player));
        }
    }
}
