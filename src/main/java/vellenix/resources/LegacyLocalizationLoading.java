/*
 * Decides which optional translation downloads to queue and which cached translation packs to
 * offer to the client. collect() runs first and, as a side effect, sets the shared static bridge.
 * discover() relies on that field, so the cached archive pack is offered only if a bridge was
 * found earlier. Without Chinese selected, collect() only looks up the bridge and queues nothing;
 * with it, two catalogs go through collectOptional, which turns a failing catalog into a retryable
 * placeholder task.
 */
package vellenix.resources;

import com.mojang.logging.LogUtils;

import java.io.IOException;
import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;

import org.slf4j.Logger;

import vellenix.download.DownloadQueue;

public class LegacyLocalizationLoading {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static Optional<I18nUpdateBridge> bridge = Optional.empty();

    private LegacyLocalizationLoading() { }

    static void collect(Path game, List<DownloadQueue.Task> tasks, boolean chinese) throws Exception {
        if (!chinese) {
            // Reflective failures are only logged and bridge keeps its previous value, so
            // discover() may then skip the cached archive pack.
            try { bridge = I18nUpdateBridge.find(); }
            catch (ReflectiveOperationException | LinkageError failed) {
                LOGGER.debug("Cached I18n integration unavailable", failed);
            }
            return;
        }
        collectOptional("official-supplements", "中文补充包", game.resolve("resources/thaumcraft-localization"), tasks, missing -> {
            HashSet<String> seen = new HashSet<>();
            // Sources are deduplicated by SHA-256, so two mods naming the same file queue one
            // download.
            for (var source : LegacyOfficialTranslations.installed())
                if (seen.add(source.sha256())) OriginalDownloadBootstrap.addIfMissing(missing, TranslationDownload.official(game, source));
        });
        collectOptional("i18n-catalog", "I18nUpdateMod · 中文补充包", I18nUpdateBridge.cache(game), tasks,
                missing -> collectArchives(game, missing));
    }

    private static void collectOptional(String id, String name, Path target, List<DownloadQueue.Task> tasks, Catalog catalog) {
        // Tasks are collected into a private list first, so a catalog that throws midway adds none
        // of its partial tasks.
        var collected = new ArrayList<DownloadQueue.Task>();
        try {
            catalog.collect(collected);
            tasks.addAll(collected);
        } catch (Exception | LinkageError failed) {
            LOGGER.warn("Cannot check optional translation catalog " + id, failed);
            // Placeholder task: downloading it just reruns the catalog, and the tasks it finds
            // become its follow-ups.
            tasks.add(new DownloadQueue.Task() {
                private List<DownloadQueue.Task> archives = List.of();

                public DownloadQueue.Item item() {
                    return new DownloadQueue.Item(id, name, "MC 1.7.10", target.toString(), DownloadQueue.Kind.OPTIONAL, List.of());
                }
                public DownloadQueue.Prepared download(URI ignored, DownloadQueue.Progress ignoredProgress) throws IOException { return check(); }
                public DownloadQueue.Prepared check() throws IOException {
                    var fresh = new ArrayList<DownloadQueue.Task>();
                    try { catalog.collect(fresh); }
                    catch (Exception | LinkageError stillFailed) {
                        throw new IOException(name + ": " + stillFailed, stillFailed);
                    }
                    // archives is set only when the returned action runs, so followUp() stays
                    // empty until then.
                    return () -> { archives = List.copyOf(fresh); return ""; };
                }
                public List<DownloadQueue.Task> followUp() { return archives; }
            });
        }
    }

    @FunctionalInterface private interface Catalog {
        void collect(List<DownloadQueue.Task> tasks) throws Exception;
    }

    private static void collectArchives(Path game, List<DownloadQueue.Task> tasks) throws Exception {
        // Overwrites the shared bridge, so a later discover() sees the result of this search.
        bridge = I18nUpdateBridge.find();
        if (bridge.isEmpty()) return;
        for (var asset : bridge.get().assets())
            OriginalDownloadBootstrap.addIfMissing(tasks, TranslationDownload.archive(game, asset));
    }

    public static void discover(Path game, Consumer<Pack> sink) {
        try {
            // Both packs are prepared in one try, so a failure on the first also skips the second.
            var prepared = LegacyLocalization.prepare(game, LegacyOfficialTranslations.load(game, LegacyOfficialTranslations.installed(), false));
            add(sink, LegacyOfficialTranslations.PACK_ID, "Legacy maintainer Chinese supplements", prepared);
            if (bridge.isPresent()) {
                prepared = LegacyLocalization.prepare(game, I18nUpdateBridge.cached(game), LegacyLocalization.installed());
                add(sink, "thaumcraft_legacy_translations", "Thaumcraft 1.7.10 Chinese fallback (CFPA)", prepared);
            }
        } catch (Exception | LinkageError failed) {
            LOGGER.warn("Cannot prepare cached legacy translations", failed);
        }
    }

    private static void add(Consumer<Pack> sink, String id, String title, LegacyLocalization.Prepared prepared) {
        // Nothing is offered when preparation returns null or zero entries; the pack is also
        // dropped when the metadata call returns null.
        if (prepared == null || prepared.entries() == 0) return;
        var resources = (Pack.ResourcesSupplier) packId -> new ExternalResourcePack(packId, prepared.directory(), prepared.allowed());
        var info = Pack.m_246334_(id, resources);
        if (info != null) sink.accept(Pack.m_245512_(id, Component.m_237113_(title), true, resources, info,
                PackType.CLIENT_RESOURCES, Pack.Position.BOTTOM, true, PackSource.f_10528_));
    }
}
