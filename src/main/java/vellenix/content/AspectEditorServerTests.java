/*
 * Runs one asynchronous game test that writes two editor saves into a temporary folder, moves the
 * merged pack into the world datapack folder, and enables it alongside the packs already selected.
 * It then checks item, block, fallback-block and entity aspect results against the saved
 * definitions, both on the server path and through an AspectCalculationData built from the synced
 * snapshot. Each pack-selection change completes on a future, and the follow-up checks are queued
 * back onto the server thread with server.execute. After the checks, or after an exception in
 * them, the original selection is reapplied, and when that succeeds the fixture directory is moved
 * into an archive folder.
 */
package vellenix.content;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;
import net.minecraftforge.registries.ForgeRegistries;

import vellenix.VelleNix;
import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.aspect.editor.AspectEditorServer;
import vellenix.aspect.editor.AspectOverrides;
import vellenix.aspect.editor.EditorDefinitions;
import vellenix.aspect.editor.EditorPackStore;
import vellenix.aspect.editor.EditorResources;
import vellenix.aspect.editor.EditorWorldPack;
import vellenix.aspect.entity.EntityAspectResolver;
import vellenix.aspect.entity.EntityAspects;
import vellenix.aspect.item.BlockScanTargets;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.aspect.sync.AspectCalculationData;
import vellenix.aspect.sync.ServerAspectData;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchRules;
import vellenix.research.ScanTarget;
import vellenix.research.ScanTargetResolver;

/** Exercises editor saves, reloads and synchronization, then restores the datapack state. */
@GameTestHolder("thaumcraft")
@PrefixGameTestTemplate(false)
public class AspectEditorServerTests {
    /**
     * The test spans two pack-selection changes, each awaited through a future before its checks
     * run, so the timeout is set well above a single tick.
     */
    @GameTest(template = "wand_test_empty", timeoutTicks = 1_200)
    public static void aspectEditorSavesReloadsAndSynchronizes(GameTestHelper helper) throws Exception {
        MinecraftServer server = helper.m_177100_().m_7654_();
        var source = server.m_129893_();
        // Walks the registered command tree down to the thaumcraft aspecteditor node so its
        // permission can be checked without executing the command.
        var command = server.m_129892_().m_82094_().getRoot().getChild("thaumcraft")
            .getChild("aspecteditor");
        // The node must refuse a source at level 0 and accept the same source at level 2.
        helper.m_246336_(!command.canUse(source.m_81325_(0)) && command.canUse(source.m_81325_(2)),
            "Editor command requires operator level 2");
        // authorized must return false for a null sender rather than accept it.
        helper.m_246336_(!AspectEditorServer.authorized(null),
            "Missing sender is rejected");

        // Copies the selected pack ids before anything changes; both the success path and the
        // failure path reapply this list.
        List<String> previous = new ArrayList<>(server.m_129891_().m_10523_());
        Pig pig = EntityType.f_20510_.m_20615_(helper.m_177100_());
        // The pig's resolution before the fixture is enabled is the baseline for the later
        // identity and restored-value checks.
        EntityAspectResolver.Result pigBefore = EntityAspects.resolve(pig).orElseThrow();
        Path datapacks = server.m_129843_(LevelResource.f_78180_);
        // The temporary save root is a sibling of the datapack folder, so its contents stay
        // outside that folder until the move below.
        Path root = Files.createTempDirectory(datapacks.getParent(), "validation-aspect-editor-");
        // The first save defines aer 12 for the ender pearl entry, with its order seeded from
        // EditorResources.server().order().
        EditorPackStore.Saved first = EditorPackStore.write(root, "first_test", "TC4Tester",
            new EditorDefinitions(Map.of("item:minecraft:ender_pearl", Map.of("aer", 12)), 0L),
            EditorResources.server().order());
        // The second save, chained on first.order(), gives the pearl entry an empty map, adds
        // block, item and entity entries, and gives the cow an empty map; these empty maps are the
        // explicit-empty definitions checked later.
        EditorPackStore.Saved second = EditorPackStore.write(root, "second_test", "TC4Tester",
            new EditorDefinitions(Map.of(
                "item:minecraft:ender_pearl", Map.of(),
                "block:minecraft:end_portal", Map.of("aer", 127),
                "item:minecraft:sculk_catalyst", Map.of("ignis", 19),
                "item:minecraft:brown_mushroom_block", Map.of("aer", 88),
                "entity:minecraft:pig", Map.of("aer", 37),
                "entity:minecraft:cow", Map.of()), 0L), first.order());
        // Both saves must share one pack id, and the second order must be strictly greater than
        // the first.
        helper.m_246336_(first.packId().equals(second.packId()) && second.order() > first.order(),
            "Successive saves merge into one pack");
        EditorWorldPack.finish(root);
        // Move the saved pack into the world datapack folder as a uniquely named fixture.
        String fixtureName = "tc4_editor_test_" + UUID.randomUUID();
        Path directory = Files.move(second.directory(), datapacks.resolve(fixtureName));
        // The Saved record is rebuilt for the moved directory, with the id "file/" plus the
        // fixture name; that id is added to the selection and looked up in the selected list near
        // the end.
        EditorPackStore.Saved fixture = new EditorPackStore.Saved(
            directory, "file/" + fixtureName, second.order(), fixtureName);
        server.m_129891_().m_10506_();
        List<String> selected = new ArrayList<>(previous);
        selected.add(fixture.packId());
        // The callback returns to the server thread, and a completion error is rethrown so the
        // catch block below still reapplies the previous packs.
        server.m_129861_(selected).whenComplete((unused, error) -> server.execute(() -> {
            try {
                if (error != null) {
                    throw new IllegalStateException(error);
                }
                var pearl = new ItemStack(Items.f_42584_);
                // The pearl must now resolve to an empty set, because the second save's empty map
                // replaced the first save's aer 12.
                helper.m_246336_(ItemStackAspects.resolve(pearl).orElseThrow().isEmpty(),
                    "Saved explicit-empty wins; recipes cannot resurrect it");
                // Builds the client-side evaluator from the synced snapshot, with a tag lookup
                // that finds the item by id in the Forge item registry and tests it against the
                // named item tag.
                AspectCalculationData data = new AspectCalculationData(ServerAspectData.snapshot(),
                    TCAspects.catalog(), (id, tag) -> ForgeRegistries.ITEMS.getValue(ResourceLocation.parse(id))
                    .m_204114_().m_203656_(ItemTags.create(ResourceLocation.parse(tag))));
                helper.m_246336_(ItemStackAspects.resolve(pearl, data).orElseThrow().isEmpty(),
                    "Remote-client evaluator shares saved empty definition");

                BlockPos pos = helper.m_177449_(new BlockPos(1, 2, 1));
                helper.m_177100_().m_7731_(pos, Blocks.f_50257_.m_49966_(), 2);
                // The scan must report exactly the saved 127 for aer, so no lower cap is applied
                // on the way.
                helper.m_246336_(ScanTargetResolver.block(helper.m_177100_(), pos).orElseThrow()
                    .aspects().amount(TCAspects.catalog().require("aer")) == 127,
                    "No-item block override reaches real scanning without legacy cap");
                // The tag predicate always answers false, so only the direct id entry can be
                // selected from the synced overrides.
                helper.m_246336_(AspectOverrides.selection(data.overrides().match(
                    "block", "minecraft:end_portal", tag -> false, null)).orElseThrow().set()
                    .get("aer") == 127, "Block definition synchronizes to client");
                helper.m_246336_(!Blocks.f_50257_.m_49966_().m_60795_()
                    && Blocks.f_50257_.m_5456_() == Items.f_41852_,
                    "End portal is included by technical-block enumeration");

                // A block without its own scan mapping falls back to the scan of its item.
                BlockPos fallbackPos = helper.m_177449_(new BlockPos(2, 2, 1));
                helper.m_177100_().m_7731_(fallbackPos, Blocks.f_220857_.m_49966_(), 2);
                // Precondition: BlockScanTargets has no mapping for this block; otherwise the
                // comparison below would not exercise the fallback.
                helper.m_246336_(BlockScanTargets.target(Blocks.f_220857_.m_49966_()).isEmpty(),
                    "Test block exercises unmapped fallback");
                ScanTarget blockScan = ScanTargetResolver.block(helper.m_177100_(), fallbackPos).orElseThrow();
                ScanTarget itemScan = ScanTargetResolver.inventory(new ItemStack(Items.f_220194_)).orElseThrow();
                // Amounts, identity and the saved ignis 19 must all agree between the block scan
                // and the scan of the item stack.
                helper.m_246336_(blockScan.aspects().view().equals(itemScan.aspects().view())
                    && blockScan.aspects().amount(TCAspects.catalog().require("ignis")) == 19
                    && blockScan.identity().equals(itemScan.identity()),
                    "Unmapped block uses item scan amounts and identity");
                ResearchRules.ItemClue blockClue = blockScan.clue().orElseThrow();
                ResearchRules.ItemClue itemClue = itemScan.clue().orElseThrow();
                // Every item trigger of every research entry must get the same answer from both
                // clues; an entry without item triggers contributes none.
                for (var research : ResearchCatalogs.catalog().all()) {
                    for (var trigger : research.triggers().items().orElse(List.of())) {
                        helper.m_246336_(blockClue.matches().test(trigger) == itemClue.matches().test(trigger),
                            "Fallback clue matches item clue behavior: " + research.key());
                    }
                }

                // Replacing the block at the same position with one that has its own picked-item
                // mapping must use that mapping instead of the fallback.
                helper.m_177100_().m_7731_(fallbackPos, Blocks.f_50180_.m_49966_(), 2);
                helper.m_246336_(ScanTargetResolver.block(helper.m_177100_(), fallbackPos).orElseThrow()
                    .aspects().view().equals(ItemStackAspects.resolve(
                        new ItemStack(Items.f_41952_)).orElseThrow().view()),
                    "Existing picked-item mapping wins over default fallback");

                EntityAspectResolver.Result pigAfter = EntityAspects.resolve(pig).orElseThrow();
                // The saved pig entry must change the values to exactly aer 37 while
                // legacyIdentity stays equal to the baseline.
                helper.m_246336_(pigAfter.legacyIdentity().equals(pigBefore.legacyIdentity())
                    && EditorDefinitions.values(pigAfter.aspects()).equals(Map.of("aer", 37)),
                    "Entity edit changes values but retains scan identity");
                helper.m_246336_(ScanTargetResolver.entity(pig).orElseThrow().aspects()
                    .amount(TCAspects.catalog().require("aer")) == 37,
                    "Entity scan sees saved definition");
                Cow cow = EntityType.f_20557_.m_20615_(helper.m_177100_());
                // The cow entry was saved as an empty map, so its scan must come back empty.
                helper.m_246336_(ScanTargetResolver.entity(cow).orElseThrow().aspects().isEmpty(),
                    "Explicit empty entity overrides base and contributions");
                // Client data must carry both the aer 37 override and a pig preview that still
                // equals the aspects resolved before the save.
                helper.m_246336_(AspectOverrides.selection(data.overrides().match(
                    "entity", "minecraft:pig", tag -> false, null)).orElseThrow().set().get("aer") == 37
                    && data.entities().preview("minecraft:pig").orElseThrow().view().equals(pigBefore.aspects().view()),
                    "Client receives entity draft override and baseline definitions");
                helper.m_246336_(server.m_129891_().m_10523_().contains(fixture.packId()),
                    "New save enabled in world");

                // Restore the previous pack selection and check that the baselines return.
                server.m_129861_(previous).whenComplete((u, restore) -> server.execute(() ->
                    helper.m_177306_(1L, () -> {
                        if (restore != null) {
                            helper.m_177284_("Restore failed: " + restore);
                        } else {
                            // The fixture is archived only after the restore succeeded, and before
                            // the baseline checks run.
                            archiveFixturePacks(helper, fixture);
                            // With the pack deselected the pearl must resolve to a non-empty set
                            // again, so values from the fixture cannot linger in caches.
                            helper.m_246336_(!ItemStackAspects.resolve(pearl).orElseThrow().isEmpty(),
                                "Disabling editor packs restores baseline and resets caches");
                            helper.m_246336_(EntityAspects.resolve(pig).orElseThrow().aspects().view()
                                .equals(pigBefore.aspects().view()), "Disabling pack restores entity defaults");
                            pass("save-reload-sync-block-fallback-entities");
                            helper.m_177412_();
                        }
                    })));
            } catch (Exception failure) {
                // The failure is logged, the previous selection is reapplied, the fixture is
                // archived only if that reapply succeeds, and the test is failed either way.
                VelleNix.LOGGER.error("TC_EDITOR_FAIL", failure);
                server.m_129861_(previous).whenComplete((u, restore) -> server.execute(() ->
                    helper.m_177306_(1L, () -> {
                        if (restore == null) { archiveFixturePacks(helper, fixture); }
                        helper.m_177284_("Editor integration failed: " + failure);
                    })));
            }
        }));
    }

    /**
     * Moves each still-existing pack directory into an archive folder that is a sibling of the
     * first pack's parent; for the fixture this is the datapack folder's parent, so the archive
     * sits in the world folder. At least one pack is required because packs[0] is read first, and
     * an IOException fails the test instead of propagating.
     */
    private static void archiveFixturePacks(GameTestHelper test, EditorPackStore.Saved... packs) {
        try {
            Path archive = packs[0].directory().getParent().resolveSibling("validation-editor-pack-archive");
            Files.createDirectories(archive);
            for (EditorPackStore.Saved pack : packs) {
                // A directory that was already moved or deleted is skipped, and the random suffix
                // keeps repeated runs from colliding in the archive.
                if (Files.exists(pack.directory())) {
                    Files.move(pack.directory(), archive.resolve(pack.directory().getFileName() + "-" + UUID.randomUUID()));
                }
            }
        } catch (IOException failure) {
            test.m_177284_("Could not archive editor fixture packs: " + failure);
        }
    }

    /**
     * Logs a TC_EDITOR_PASS marker followed by the scenario name.
     */
    private static void pass(String value) { VelleNix.LOGGER.info("TC_EDITOR_PASS {}", value); }
}
