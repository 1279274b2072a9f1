/*
 * Checks the mod's server config file as a test server starts on a temporary world: a fresh start
 * writes every section, edited values are read, invalid values fall back to their defaults, and
 * keys from an older layout move or drop. A backup keeps the old text. The same tests cover the
 * migration rules used directly, feature profiles overridden by explicit settings, and the
 * validation of node dimension entries.
 */
package vellenix.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.electronwill.nightconfig.core.CommentedConfig;

import host.TestServer;
import net.minecraft.resources.ResourceLocation;
import thaumcraft.api.config.FeatureSetting;
import thaumcraft.api.config.MigratingConfigSpec;
import thaumcraft.api.config.RevivalConfig;

class TCConfigTest {
    @TempDir Path world;

    private Path file() { return world.resolve("serverconfig/thaumcraft-server.toml"); }

    @Test void startWritesEverySectionAndStopEnds() throws IOException {
        // Only starting and closing a server is needed for the file to be written with all its
        // defaults.
        new TestServer(world).close();
        String written = Files.readString(file());
        for (String section : new String[] {"[inferred_aspect_scaling]", "[revival_features]", "[world_generation]", "[world_regeneration]", "[research]", "[monster_spawning]", "[general]", "[runic_shielding]"})
            assertTrue(written.contains(section), section);
        assertTrue(written.contains("wuss_mode = false"));
    }

    @Test void editedValuesAreReadInvalidOnesFallBackAndOldKeysMove() throws IOException {
        Files.createDirectories(file().getParent());
        // This file mimics an older layout: ordered_infusion and branch_features sit outside any
        // section, and node_rarity = 0 is invalid.
        Files.writeString(file(), String.join("\n",
                "ordered_infusion = false",
                "branch_features = true",
                "[world_generation]",
                "node_dimension_multipliers = [\"minecraft:the_nether=0.5\"]",
                "node_rarity = 0",
                "[research]",
                "research_difficulty = 1", ""));
        try (TestServer server = new TestServer(world)) {
            assertEquals(1, TCConfig.SERVER.researchDifficulty.get());
            assertEquals(0.5, TCConfig.SERVER.nodeMultiplier(ResourceLocation.parse("minecraft:the_nether")));
            // A dimension with no entry gets multiplier 1.0.
            assertEquals(1.0, TCConfig.SERVER.nodeMultiplier(ResourceLocation.parse("twilightforest:twilight_forest")));
            // The invalid rarity of 0 falls back to 36, and that value is written back to the
            // file.
            assertEquals(36, TCConfig.SERVER.nodeRarity.get());
            assertEquals(FeatureSetting.FALSE, TCConfig.SERVER.orderedInfusion.configured());
            for (RevivalConfig.Option option : TCConfig.SERVER.branchFeatures.options()) assertEquals(FeatureSetting.TRUE, option.configured());
        }
        String written = Files.readString(file());
        assertFalse(written.contains("ordered_infusion"));
        assertTrue(written.contains("node_rarity = 36"));
        // Keys that were moved or dropped survive only in the .bak copy, which keeps the file's
        // text as it was before the start.
        assertTrue(Files.readString(file().resolveSibling("thaumcraft-server.toml.bak")).contains("branch_features = true"));
    }

    @Test void anOldValueMovedIntoATargetWinsOverTheTargetsDefaultForExistingFiles() {
        CommentedConfig data = CommentedConfig.inMemory();
        data.set("general.wuss_mode", false);
        data.set("research_difficulty", 1);
        // The file counts as existing because general.wuss_mode is present. The top-level value 1
        // moved into research.research_difficulty beats that key's existing-file default of 0, and
        // the old key is removed.
        new MigratingConfigSpec(TCConfig.SERVER_SPEC).existingDefault("research.research_difficulty", 0, "general")
                .move("research_difficulty", "research.research_difficulty").migrate(data, false);
        assertEquals(1, (int) data.get("research.research_difficulty"));
        assertFalse(data.contains("research_difficulty"));
    }

    @Test void defaultFeaturesFollowTheProfileAndExplicitSettingsWin() throws IOException {
        Files.createDirectories(file().getParent());
        // The VANILLA global profile turns book search off, while book size, set explicitly to
        // TRUE, stays on.
        Files.writeString(file(), "[revival_features]\nglobal = \"VANILLA\"\n[revival_features.book]\nsize = \"TRUE\"\n");
        try (TestServer server = new TestServer(world)) {
            assertFalse(TCConfig.SERVER.revival.bookSearch.getAsBoolean());
            assertTrue(TCConfig.SERVER.revival.bookSize.getAsBoolean());
        }
    }

    @Test void nodeDimensionEntriesNeedANamespacedIdAndAMultiplierOfAtLeastZero() {
        assertTrue(NodeDimensionRules.valid("minecraft:overworld=2"));
        // The refused entries lack a namespace, lack a multiplier, are negative, are NaN, use an
        // uppercase path, or are not a string at all.
        for (Object entry : new Object[] {"overworld=2", "minecraft:overworld", "minecraft:overworld=-1", "minecraft:overworld=NaN", "minecraft:Overworld=1", 3})
            assertFalse(NodeDimensionRules.valid(entry), String.valueOf(entry));
    }
}
