/*
 * Tests the aspect explain, editor and data check commands on a TestServer over a temporary world.
 * Override files apply by priority and bad rows are reported. Editor uploads arrive in frames
 * through the network channel and are followed by restore and undo. Rows import from and export to
 * the world's thaumcraft_aspect_io folder, and legacy edit packs migrate into one overrides pack.
 * Each applied edit reports a rising sequence number (#1, #2, …).
 */
package vellenix.aspect.editor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import host.TestServer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import vellenix.aspect.item.ItemStackAspects;
import vellenix.network.AspectEditorOpen;
import vellenix.network.AspectEditorResult;
import vellenix.network.AspectEditorSave;
import vellenix.network.TCNetwork;

class AspectEditorTest {
    /**
     * JUnit gives each test method a fresh directory, so every server starts without earlier
     * edits.
     */
    @TempDir Path world;

    private void write(String path, String json) throws IOException {
        Path file = world.resolve("datapacks").resolve(path);
        Files.createDirectories(file.getParent());
        Files.writeString(file, json);
    }

    /**
     * Resolves the item's aspects as a tag-to-amount map; orElseThrow fails the test when nothing
     * resolves.
     */
    private static Map<String, Integer> aspects(net.minecraft.world.item.Item item) { return TestServer.tags(ItemStackAspects.resolve(new ItemStack(item)).orElseThrow()); }

    @Test void explainListsEachSourceOverridesApplyByPriorityAndBadRowsAreReported() throws IOException {
        // Priority 1 sets aqua 9 and adds ordo 3. Priority 5 then sets terra 2 and removes ordo,
        // so coal ends with terra 2 alone, and high.json entry [1] is the unknown target reported
        // below.
        write("extra/data/extra/aspect_overrides/low.json", """
                {"format": 1, "priority": 1, "entries": [{"target": "item:minecraft:coal", "set": {"aqua": 9}}, {"target": "item:minecraft:coal", "add": {"ordo": 3}}]}""");
        write("extra/data/extra/aspect_overrides/high.json", """
                {"format": 1, "priority": 5, "entries": [{"target": "item:minecraft:coal", "set": {"terra": 2}}, {"target": "item:minecraft:nothing", "set": {"aqua": 1}},
                 {"target": "item:minecraft:coal", "remove": ["ordo"]}]}""");
        try (TestServer server = new TestServer(world)) {
            assertEquals("item:minecraft:iron_ingot\n基础（取最大值） · mod_resources / item_aspects/thaumcraft:explicit\n最终 {metallum=4}\nResult: 1\n",
                    server.run("thaumcraft aspects explain item minecraft:iron_ingot"));
            // An unknown id prints a message and gives Result 0.
            assertEquals("Unknown item minecraft:nope\nResult: 0\n", server.run("thaumcraft aspects explain item minecraft:nope"));
            assertTrue(server.run("thaumcraft aspects explain block minecraft:soul_fire").endsWith("最终 {ignis=4, spiritus=2}\nResult: 1\n"));
            assertTrue(server.run("thaumcraft aspects explain entity minecraft:pig").contains("entity_aspect_contributions/thaumcraft:vanilla"));
            assertEquals(Map.of("terra", 2), aspects(Items.f_42413_));
            assertEquals("Data load reported 1 issue(s).\naspect_overrides: file/extra / extra:high [1]: unknown target item:minecraft:nothing\nResult: 1\n", server.run("thaumcraft data check"));
        }
    }

    @Test void theEditorSavesUploadsUndoesAndRestores() {
        try (TestServer server = new TestServer(world)) {
            // From the console there is no player, so only the message prints, with no Result
            // line.
            assertEquals("A player is required to run this command here\n", server.run("thaumcraft aspecteditor"));
            // Run as Tester, the command sends the player an AspectEditorOpen whose token must
            // accompany every upload frame.
            assertEquals("Result: 1\n", server.run("execute as Tester run thaumcraft aspecteditor"));
            List<Object> received = server.player().f_8906_.f_9742_.received();
            UUID token = ((AspectEditorOpen) received.get(received.size() - 1)).token();
            // The upload is split into frames, sent in index order, each carrying its index and
            // the total count.
            List<byte[]> frames = EditorUpload.frames("{\"name\":\"paper edit\",\"data\":{\"format\":1,\"entries\":[{\"target\":\"item:minecraft:paper\",\"set\":{\"aqua\":5,\"lux\":2}}]}}");
            for (int i = 0; i < frames.size(); i++) TCNetwork.CHANNEL.receiveFromClient(server.player(), new AspectEditorSave(token, i, frames.size(), frames.get(i)));
            assertEquals("已生效 · paper edit (#1)", ((AspectEditorResult) received.get(received.size() - 1)).message());
            // The saved edit lands in the tc4_aspect_overrides datapack inside the world.
            assertTrue(Files.isRegularFile(world.resolve("datapacks/tc4_aspect_overrides/data/minecraft/aspect_overrides/editor.json")));
            assertEquals(Map.of("aqua", 5, "lux", 2), aspects(Items.f_42516_));
            // Frame 2 of 3 after frame 0 is out of order; 193 frames are too many.
            TCNetwork.CHANNEL.receiveFromClient(server.player(), new AspectEditorSave(token, 0, 3, new byte[10]));
            TCNetwork.CHANNEL.receiveFromClient(server.player(), new AspectEditorSave(token, 2, 3, new byte[10]));
            assertEquals("保存失败：上传分片顺序错误", ((AspectEditorResult) received.get(received.size() - 1)).message());
            // A count of 193 is refused at frame 0, before any bytes are used.
            TCNetwork.CHANNEL.receiveFromClient(server.player(), new AspectEditorSave(token, 0, 193, new byte[10]));
            assertEquals("保存失败：编辑内容过大", ((AspectEditorResult) received.get(received.size() - 1)).message());
            // Restore brings paper back to its base aspects as edit #2; undo then reverts that
            // restore as #3.
            assertEquals("已生效 · 恢复 item:minecraft:paper (#2)\nResult: 1\n", server.run("thaumcraft aspecteditor restore item:minecraft:paper"));
            assertEquals(Map.of("cognitio", 1, "aqua", 1), aspects(Items.f_42516_));
            assertEquals("已生效 · 撤销 (#3)\nResult: 1\n", server.run("thaumcraft aspecteditor undo"));
            assertEquals(Map.of("aqua", 5, "lux", 2), aspects(Items.f_42516_));
        }
    }

    @Test void exportedRowsImportBackAndBadNamesAreRefused() throws IOException {
        try (TestServer server = new TestServer(world)) {
            // Import and export read and write inside this folder of the world.
            Path io = world.resolve("thaumcraft_aspect_io");
            Files.createDirectories(io);
            Files.writeString(io.resolve("mine.json"), "{\"format\": 1, \"entries\": [{\"target\": \"item:minecraft:ender_pearl\", \"set\": {\"aer\": 3}}]}");
            assertEquals("已生效 · 导入 (#1)\nResult: 1\n", server.run("thaumcraft aspecteditor import mine.json"));
            assertEquals(Map.of("aer", 3), aspects(Items.f_42584_));
            // Export prints the written file's path on its first line.
            String json = server.run("thaumcraft aspecteditor export json").lines().findFirst().orElseThrow();
            assertTrue(Files.readString(Path.of(json)).contains("\"item:minecraft:ender_pearl\""));
            String script = server.run("thaumcraft aspecteditor export kubejs").lines().findFirst().orElseThrow();
            assertTrue(Files.readString(Path.of(script)).contains("ThaumcraftEvents.aspects(event => {"));
            // A name escaping the folder is refused, and a missing file reports a failure with
            // Result 0.
            assertEquals("Invalid JSON file name\nResult: 0\n", server.run("thaumcraft aspecteditor import ../x.json"));
            assertEquals("Missing or oversized file\nResult: 0\n", server.run("thaumcraft aspecteditor import missing.json"));
        }
    }

    @Test void legacyPacksAreListedThenReplayedAndDisabled() throws IOException {
        // A legacy edit pack whose edits file carries order 7 and maps each target to its aspects.
        write("tc4_aspects_0000000000000000007_old/pack.mcmeta", "{\"pack\": {\"pack_format\": 15, \"description\": \"old\"}}");
        write("tc4_aspects_0000000000000000007_old/data/thaumcraft/aspect_editor/edits.json",
                "{\"format\": 1, \"order\": 7, \"entries\": {\"item:minecraft:diamond\": {\"lucrum\": 5}}}");
        try (TestServer server = new TestServer(world)) {
            // Migrate alone only lists enabled legacy packs; confirm replays them as edit #1.
            assertEquals("1 个已启用的旧编辑包：[file/tc4_aspects_0000000000000000007_old]。确认后执行 /thaumcraft aspecteditor migrate confirm\nResult: 1\n",
                    server.run("thaumcraft aspecteditor migrate"));
            assertEquals("已生效 · 迁移 1 个旧包 (#1)\nResult: 1\n", server.run("thaumcraft aspecteditor migrate confirm"));
            // After migration only mod_resources and the new overrides pack stay enabled, so the
            // legacy pack is disabled.
            assertEquals(List.of("mod_resources", "file/tc4_aspect_overrides"), List.copyOf(server.server().m_129891_().m_10523_()));
            assertEquals(Map.of("lucrum", 5), aspects(Items.f_42415_));
        }
    }
}
