/*
 * Builds one shared game directory before all tests: a legacy addon archive of known SHA-256 under
 * thaumcraft/, a cached official translation named by its hash, a client config turning the
 * Chinese download off, and a fake addon mod whose data files declare the archive, its path
 * mapping and its translation source. Every outgoing connection is routed to an HTTP proxy on a
 * port that was just closed, so any download fails at once. The tests then run discovery, the
 * DownloadQueue, addon rewriting, translation packs and the start-up screen over that directory,
 * and AfterAll restores the proxy selector and game directory.
 */
package vellenix.resources;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.minecraft.client.Minecraft;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import vellenix.client.OriginalResourceScreen;
import vellenix.download.DownloadQueue;
import vellenix.download.ui.DownloadScreen;

/** Original 1.7.10 resources: discovery, refused files, offline downloads, addon packs, translations and the start-up gate. */
class OriginalResourcesTest {
    /**
     * Shared by every test; holds the config, addon archive and cached translation that
     * installAddon writes, plus whatever discovery stores there.
     */
    @TempDir static Path game;
    /**
     * The fake addon mod's root, added to ModList so its mods.toml and data files are read as an
     * installed mod.
     */
    @TempDir static Path addon;
    /**
     * Kept so restore can put back the JVM-wide default selector that installAddon replaces.
     */
    private static ProxySelector proxies;
    /**
     * Stays null if installAddon fails before reading it, and restore then leaves FMLPaths alone.
     */
    private static Path gameBefore;
    /**
     * Hashes of the exact archive and translation bytes, computed once so the declarations and the
     * assertions use the same values.
     */
    private static String addonSha, langSha;
    /**
     * Modern pack path to legacy archive path, also passed to OriginalResourceSelection.scan in
     * the refused-file test; the lang entry turns zh_CN.lang into zh_cn.json.
     */
    private static final Map<String, String> MAPPING = Map.of(
            "assets/myaddon/textures/item/thing.png", "assets/legacyaddon/textures/items/thing.png",
            "assets/myaddon/sounds.json", "assets/legacyaddon/sounds.json",
            "assets/myaddon/lang/zh_cn.json", "assets/legacyaddon/lang/zh_CN.lang");

    @BeforeAll static void installAddon() throws IOException {
        // Every connection goes to a closed port on this machine.
        int closed;
        // Binding port 0 takes a free port and closing it at once leaves nothing listening there,
        // so the proxy connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) { closed = socket.getLocalPort(); }
        proxies = ProxySelector.getDefault();
        Proxy local = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", closed));
        // The replacement sends every URI to that proxy and ignores failures, so a download
        // attempt ends in Connection refused.
        ProxySelector.setDefault(new ProxySelector() {
            @Override public List<Proxy> select(URI uri) { return List.of(local); }
            @Override public void connectFailed(URI uri, SocketAddress address, IOException failure) { }
        });
        gameBefore = FMLPaths.GAMEDIR.get();
        // From here FMLPaths resolves the game directory to the temporary one, so the code under
        // test reads and writes there.
        FMLPaths.loadAbsolutePaths(game);
        // Disables the Chinese localization download in the client config before any discovery
        // runs.
        write(game.resolve("config/thaumcraft-client.toml"), "[downloads]\nchinese_localization = \"DISABLED\"\n");
        // The archive uses the legacy layout: a plural items folder, an mcmeta with unquoted keys,
        // sound names without a namespace and a .lang file starting with a byte order mark; the
        // addon test checks that each is rewritten.
        byte[] archive = zip(Map.of(
                "assets/legacyaddon/textures/items/thing.png", "png",
                "assets/legacyaddon/textures/items/thing.png.mcmeta", "{animation:{frametime:2}}",
                "assets/legacyaddon/sounds.json", "{\"hum\":{\"sounds\":[\"hum1\",{\"name\":\"hum2\"}]}}",
                "assets/legacyaddon/lang/zh_CN.lang", "\uFEFFitem.thing.name=东西\n"));
        Files.createDirectories(game.resolve("thaumcraft"));
        Files.write(game.resolve("thaumcraft/legacy-addon.zip"), archive);
        // Hash of the bytes actually written, so discovery can match this archive to the declared
        // one.
        addonSha = OriginalResources.sha256(archive);
        byte[] lang = "tc.research.x=某物\n".getBytes(StandardCharsets.UTF_8);
        langSha = OriginalResources.sha256(lang);
        // The cached translation lies under official/ named by its own hash; the
        // tampered-translation test reuses this name with other content.
        write(game.resolve("resources/thaumcraft-localization/official/" + langSha + ".lang"), new String(lang, StandardCharsets.UTF_8));

        // A minimal mods.toml declaring myaddon with a mandatory dependency on thaumcraft.
        write(addon.resolve("META-INF/mods.toml"), "modLoader = \"javafml\"\nloaderVersion = \"[47,)\"\nlicense = \"x\"\n"
                + "[[mods]]\nmodId = \"myaddon\"\n[[dependencies.myaddon]]\nmodId = \"thaumcraft\"\nmandatory = true\n");
        JsonObject declaration = new JsonObject();
        declaration.addProperty("name", "Legacy Addon");
        declaration.addProperty("legacy_modid", "LegacyAddon");
        declaration.addProperty("sha256", addonSha);
        declaration.addProperty("download", "https://www.curseforge.com/minecraft/mc-mods/legacy-addon/files/1234567");
        JsonObject mapping = new JsonObject();
        MAPPING.forEach(mapping::addProperty);
        declaration.add("mapping", mapping);
        // Maps the modern lang key to the legacy key whose text it takes: item.myaddon.thing gets
        // the value of item.thing.name.
        declaration.add("languages", JsonParser.parseString("{\"assets/myaddon/lang/zh_cn.json\":{\"item.myaddon.thing\":\"item.thing.name\"}}"));
        write(addon.resolve("data/myaddon/thaumcraft/original_resources.json"), declaration.toString());
        // The supplement URL pins a commit of 16 * 2 + 8 = 40 hex characters; a branch name such
        // as main in that place is refused, as onlyPinnedHttpsSourcesAreFetched checks.
        write(addon.resolve("data/myaddon/thaumcraft/legacy_localization.json"), "{\"official_supplements\":[{\"url\":"
                + "\"https://raw.githubusercontent.com/GTNewHorizons/LegacyAddon/" + "0123456789abcdef".repeat(2) + "01234567"
                + "/src/main/resources/assets/legacyaddon/lang/zh_CN.lang\",\"sha256\":\"" + langSha + "\","
                + "\"keys\":{\"myaddon.research.x\":\"tc.research.x\"}}]}");
        // thaumcraft is added only when absent, so it is never listed twice; then the addon root
        // is added.
        if (!ModList.get().isLoaded("thaumcraft")) ModList.get().add("thaumcraft");
        ModList.get().add(addon);
    }

    /**
     * Puts the global proxy selector and the FML game directory back so later test classes see the
     * real ones.
     */
    @AfterAll static void restore() {
        ProxySelector.setDefault(proxies);
        if (gameBefore != null) FMLPaths.loadAbsolutePaths(gameBefore);
    }

    @Test void discoveryStoresTheAddonArchiveAndLeavesTheBaseMissing() throws IOException {
        OriginalDownloadBootstrap.discover();
        assertNull(OriginalDownloadBootstrap.discoveryError());
        // The addon archive is matched and unpacked, while the base Thaumcraft archive, which is
        // absent, stays as the only pending item.
        assertEquals(List.of("Thaumcraft-1.7.10"), OriginalDownloadBootstrap.pending().stream().map(task -> task.item().id()).toList());
        Path stored = game.resolve("thaumcraft/LegacyAddon-1.7.10");
        assertEquals("png", Files.readString(stored.resolve("assets/myaddon/textures/item/thing.png")));
        assertEquals("{animation:{frametime:2}}", Files.readString(stored.resolve("assets/myaddon/textures/item/thing.png.mcmeta")));
        assertTrue(Files.isRegularFile(stored.resolve("assets/myaddon/sounds.json")));
        // The stored folder gets a pack.mcmeta with pack format 15 so it can load as a resource
        // pack.
        assertTrue(Files.readString(stored.resolve("pack.mcmeta")).contains("\"pack_format\":15"));
        // The marker file records the hash of the archive the folder was built from.
        assertEquals(addonSha, JsonParser.parseString(Files.readString(stored.resolve(".original-resources.json"))).getAsJsonObject().get("sha256").getAsString());
    }

    @Test void aFileOfNoExpectedHashIsRefusedAndTheManualPageStays(@TempDir Path other) throws Exception {
        Path wrong = other.resolve("thaumcraft/wrong.jar");
        Files.createDirectories(wrong.getParent());
        // This archive has the expected entry names but other bytes, so only its hash tells it
        // apart.
        Files.write(wrong, zip(Map.of("assets/legacyaddon/textures/items/thing.png", "other",
                "assets/legacyaddon/sounds.json", "{}", "assets/legacyaddon/lang/zh_CN.lang", "")));
        DownloadQueue queue = new DownloadQueue(OriginalDownloadBootstrap.pending());
        try {
            queue.action("drop", wrong.toString());
            // The dropped file is handled in the background, so the snapshot is polled until a
            // notice appears.
            JsonObject state = await(queue, root -> !root.get("notice").getAsString().isEmpty());
            assertEquals("wrong.jar: SHA-256 " + OriginalResources.sha256(Files.readAllBytes(wrong)) + " matches no expected file",
                    state.get("notice").getAsString());
            // The manual link for the still-missing base archive remains after the refusal.
            assertEquals(JsonParser.parseString("[{\"label\":\"CurseForge\",\"url\":\"https://www.curseforge.com/minecraft/mc-mods/thaumcraft/files/2227552\"}]"),
                    item(state).get("manual"));
        } finally {
            queue.close();
        }
        // Given only the addon hash, the selection scan of the same folder reports a mismatch and
        // picks no automatic file.
        OriginalResourceSelection.Scan scan = OriginalResourceSelection.scan(other, MAPPING, Set.of(addonSha));
        assertEquals(List.of("wrong.jar: SHA-256 mismatch"), scan.errors());
        assertNull(scan.automatic());
    }

    @Test void aDownloadWithNoNetworkFailsAndOffersTheManualPage() throws Exception {
        DownloadQueue queue = new DownloadQueue(OriginalDownloadBootstrap.pending());
        try {
            // Waits for the first check to settle on MISSING before asking for a download.
            await(queue, root -> item(root).get("state").getAsString().equals("MISSING"));
            queue.action("download", "Thaumcraft-1.7.10");
            // CHECKING and WORKING are passing states; any other state means the attempt has
            // finished.
            JsonObject item = item(await(queue, root -> !Set.of("CHECKING", "WORKING").contains(item(root).get("state").getAsString())));
            assertEquals("FAILED", item.get("state").getAsString());
            // The refused proxy connection is reported with the host the download targeted.
            assertEquals("www.curseforge.com: Connection refused", item.get("message").getAsString());
            // One manual link stays so the file can still be fetched by hand.
            assertEquals(1, item.getAsJsonArray("manual").size());
        } finally {
            queue.close();
        }
    }

    @Test void onlyPinnedHttpsSourcesAreFetched() throws IOException {
        // A files page with a numeric id becomes its download endpoint: files/2227552 turns into
        // download/2227552/file.
        assertEquals(URI.create("https://www.curseforge.com/minecraft/mc-mods/thaumcraft/download/2227552/file"),
                CurseForgeDownload.endpoint("https://www.curseforge.com/minecraft/mc-mods/thaumcraft/files/2227552"));
        // A project page has no file id, so it is rejected.
        IOException page = assertThrows(IOException.class, () -> CurseForgeDownload.endpoint("https://www.curseforge.com/minecraft/mc-mods/thaumcraft"));
        assertTrue(page.getMessage().startsWith("Invalid CurseForge download declaration"), page.getMessage());
        String commit = "0123456789abcdef".repeat(2) + "01234567";
        for (String allowed : List.of("https://mediafilez.forgecdn.net/files/2280/862/x.jar",
                "https://raw.githubusercontent.com/a/b/" + commit + "/x.jar", "https://cdn.modrinth.com/data/A/versions/B/x.jar"))
            assertTrue(CurseForgeDownload.allowed(URI.create(allowed)), allowed);
        // Refused in turn: plain http, a non-default port, user info, a .. segment, a raw IP host
        // and a path with a branch name where a full commit belongs.
        for (String refused : List.of("http://mediafilez.forgecdn.net/files/2280/862/x.jar", "https://mediafilez.forgecdn.net:8443/files/2280/862/x.jar",
                "https://user@mediafilez.forgecdn.net/files/2280/862/x.jar", "https://mediafilez.forgecdn.net/files/../862/x.jar",
                "https://127.0.0.1/files/2280/862/x.jar", "https://raw.githubusercontent.com/a/b/main/x.jar"))
            assertFalse(CurseForgeDownload.allowed(URI.create(refused)), refused);
    }

    @Test void addonResourcesAreRewrittenForTheModernGame() throws IOException {
        AddonResourceRequirements.Scan scan = AddonResourceRequirements.scan(game, AddonResourceRequirements.installed());
        // An empty missing list means every declared addon archive was found under game.
        assertEquals(List.of(), scan.missing());
        AddonResourceRequirements.Prepared pack = AddonResourceRequirements.prepare(game, scan.resolved().get(0));
        Path dir = pack.directory();
        // The client's pack finder offers the same prepared pack.
        List<Pack> offered = new ArrayList<>();
        // originals takes the game directory and a pack consumer and must offer exactly the
        // prepared pack, its id prefixed by thaumcraft_original_resources/.
        OriginalResourcePacks.originals(game, offered::add);
        assertEquals(List.of("thaumcraft_original_resources/" + pack.packId()), offered.stream().map(Pack::id).toList());
        // Sound names gain the myaddon: namespace in both string and object form, the mcmeta is
        // written back as strict JSON, and the .lang line becomes a JSON entry under the modern
        // key with the byte order mark dropped.
        assertEquals(JsonParser.parseString("{\"hum\":{\"sounds\":[\"myaddon:hum1\",{\"name\":\"myaddon:hum2\"}]}}"),
                JsonParser.parseString(Files.readString(dir.resolve("assets/myaddon/sounds.json"))));
        assertEquals("{\"animation\":{\"frametime\":2}}", Files.readString(dir.resolve("assets/myaddon/textures/item/thing.png.mcmeta")));
        assertEquals("{\"item.myaddon.thing\":\"东西\"}", Files.readString(dir.resolve("assets/myaddon/lang/zh_cn.json")));
        assertTrue(Files.readString(dir.resolve("pack.mcmeta")).contains("\"pack_format\":15"));
    }

    @Test void addonDeclarationsCannotReachOutsideTheirNamespace() {
        // Each mapping tries to escape myaddon: a modern path in the thaumcraft namespace, a
        // legacy path starting with .., and a modern path climbing from myaddon into thaumcraft.
        for (String mapping : List.of("{\"assets/thaumcraft/textures/x.png\":\"a.png\"}", "{\"assets/myaddon/x.png\":\"../a.png\"}",
                "{\"assets/myaddon/../thaumcraft/x.png\":\"a.png\"}")) {
            JsonObject declaration = JsonParser.parseString("{\"name\":\"A\",\"legacy_modid\":\"A\",\"sha256\":\"" + addonSha
                    + "\",\"download\":\"https://www.curseforge.com/minecraft/mc-mods/a/files/1\",\"mapping\":" + mapping + "}").getAsJsonObject();
            IOException refused = assertThrows(IOException.class, () -> AddonResourceRequirements.decode("myaddon", declaration), mapping);
            assertTrue(refused.getMessage().startsWith("Invalid addon resource ownership"), refused.getMessage());
        }
    }

    @Test void cachedOfficialTranslationsBecomeAPack() throws IOException {
        List<Pack> packs = new ArrayList<>();
        // discover finds the cached official translation by its hash and offers it as a single
        // pack.
        LegacyLocalizationLoading.discover(game, packs::add);
        assertEquals(List.of(LegacyOfficialTranslations.PACK_ID), packs.stream().map(Pack::id).toList());
        Map<String, String> files = new TreeMap<>();
        // Lists every lang resource of the myaddon namespace; each input is a supplier, so the
        // stream is opened and closed inside the callback.
        packs.get(0).open().listResources(PackType.CLIENT_RESOURCES, "myaddon", "lang", (id, input) -> {
            try (InputStream in = input.get()) { files.put(id.toString(), new String(in.readAllBytes(), StandardCharsets.UTF_8)); }
            catch (IOException e) { throw new AssertionError(e); }
        });
        // The supplement's key map renames tc.research.x to myaddon.research.x, and the .lang
        // value ends up as JSON in zh_cn.json.
        assertEquals(Map.of("myaddon:lang/zh_cn.json", "{\"myaddon.research.x\":\"某物\"}"), files);
    }

    @Test void aTamperedCachedTranslationIsIgnored(@TempDir Path other) throws IOException {
        // The file keeps the name of the good hash but holds other text, so its content no longer
        // matches its name.
        write(other.resolve("resources/thaumcraft-localization/official/" + langSha + ".lang"), "tc.research.x=假\n");
        // load returns an empty map instead of the tampered text.
        assertEquals(Map.of(), LegacyOfficialTranslations.load(other, LegacyOfficialTranslations.installed(), false));
    }

    @Test void theStartUpGateHoldsUntilSkippedAndShowsOnce() {
        // A one-element array lets the lambda count its runs.
        int[] ran = {0};
        // true means the gate opened a screen instead of running the callback now.
        assertTrue(OriginalResourceScreen.beforeInitialScreen(() -> ran[0]++));
        DownloadScreen screen = assertInstanceOf(DownloadScreen.class, Minecraft.m_91087_().f_91080_);
        // The screen's two size fields must read 427 and 240, which the click coordinates below
        // rely on.
        assertEquals(List.of(427, 240), List.of(screen.f_96543_, screen.f_96544_));
        // Neither the call at (223, 220) nor the one with 256 dismisses the gate: the screen stays
        // current and the callback has not run.
        screen.m_6375_(223, 220, 0);
        screen.m_7933_(256, 0, 0);
        assertSame(screen, Minecraft.m_91087_().f_91080_);
        assertEquals(0, ran[0]);
        // The same call at x 145 hits the skip control and runs the callback exactly once.
        screen.m_6375_(145, 220, 0);
        assertEquals(1, ran[0]);
        // A second call returns false, so the gate shows only once.
        assertFalse(OriginalResourceScreen.beforeInitialScreen(() -> ran[0]++));
    }

    /**
     * The queue here holds a single item, the base archive, so the first entry is the one under
     * test.
     */
    private static JsonObject item(JsonObject root) { return root.getAsJsonArray("items").get(0).getAsJsonObject(); }

    /**
     * Polls the snapshot every 20 ms for up to 30 s (30,000,000,000 ns) and fails with the last
     * snapshot if done never holds.
     */
    private static JsonObject await(DownloadQueue queue, Predicate<JsonObject> done) throws InterruptedException {
        for (long end = System.nanoTime() + 30_000_000_000L; System.nanoTime() < end; Thread.sleep(20)) {
            JsonObject root = JsonParser.parseString(queue.snapshot()).getAsJsonObject();
            if (done.test(root)) return root;
        }
        throw new AssertionError("Queue did not settle: " + queue.snapshot());
    }

    /**
     * Creates the parent folders first so deep paths can be written in one call.
     */
    private static void write(Path file, String text) throws IOException {
        Files.createDirectories(file.getParent());
        Files.writeString(file, text);
    }

    private static byte[] zip(Map<String, String> entries) throws IOException {
        var bytes = new java.io.ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            // A TreeMap sorts the entries by name, so the archive bytes, and with them its
            // SHA-256, are the same on every run; Map.of has no fixed order.
            for (var entry : new TreeMap<>(entries).entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue().getBytes(StandardCharsets.UTF_8));
            }
        }
        return bytes.toByteArray();
    }
}
