/*
 * Registers client resource pack sources on the mod event bus. When client resource finders are
 * gathered, a bootstrap step runs first. Then two sources are added: one for the legacy
 * translations, and one that builds and offers packs from the processed original archive and from
 * the addons' prepared resources. Each pack is an ExternalResourcePack limited to a list of paths
 * and placed at the bottom. Failures in originals are recorded through ResourceLoadingState
 * instead of being thrown out of the source.
 */
package vellenix.resources;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.network.chat.Component;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.Pack;
import net.minecraft.server.packs.repository.PackSource;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.AddPackFindersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Where the client's resource packs are gathered: discovery runs first, then the processed
 * originals (with the magical wood textures made from them), the addons' prepared packs and the
 * legacy translations are offered as packs.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public final class OriginalResourcePacks {
    private OriginalResourcePacks() {
    }

    @SubscribeEvent
    public static void addPackFinders(AddPackFindersEvent event) {
        // The event also fires for other pack types, and nothing here applies to them.
        if (event.getPackType() != PackType.CLIENT_RESOURCES) return;
        // Runs inside the event itself, ahead of adding both sources.
        OriginalDownloadBootstrap.beforeResourceFinders();
        Path game = FMLPaths.GAMEDIR.get();
        // The lambdas run when the repository asks for packs, not now; they only capture the game
        // folder.
        event.addRepositorySource(sink -> LegacyLocalizationLoading.discover(game, sink));
        event.addRepositorySource(sink -> originals(game, sink));
    }

    static void originals(Path game, Consumer<Pack> sink) {
        try {
            Path base = game.resolve("thaumcraft").resolve(ProcessedOriginalResources.directoryName("Thaumcraft", "1.7.10"));
            OriginalResourceSelection.Scan selection = OriginalResourceSelection.scan(game, OriginalResources.mappings());
            // The original pack is built only when a selection was made automatically and the
            // processed folder exists; otherwise only the addon packs below are considered.
            if (selection.automatic() != null && Files.isDirectory(base)) {
                OriginalResourceSelection.remember(game, selection.automatic());
                Map<String, byte[]> wood = new TreeMap<>();
                try {
                    MagicalWoodTextures.generate(selection.automatic().resources(), OriginalResourcePacks::template,
                            ModList.get().isLoaded("functionalstorage"), wood);
                } catch (IOException missing) {
                    ResourceLoadingState.warning(missing.getMessage());
                }
                for (var texture : wood.entrySet()) {
                    Path file = base.resolve(texture.getKey());
                    Files.createDirectories(file.getParent());
                    // Generated textures go into the processed folder itself, so visible(base)
                    // below picks them up and they are served with the originals.
                    Files.write(file, texture.getValue());
                }
                // The pack lists the folder's contents at this moment, after the textures are
                // written.
                offer(sink, "thaumcraft_original_resources", base, visible(base));
            }
            AddonResourceRequirements.Scan addons = AddonResourceRequirements.scan(game, AddonResourceRequirements.installed());
            addons.missing().forEach(ResourceLoadingState::failure);
            addons.warnings().forEach(ResourceLoadingState::warning);
            for (AddonResourceRequirements.Resolved resolved : addons.resolved()) {
                AddonResourceRequirements.Prepared prepared = AddonResourceRequirements.prepare(game, resolved);
                // Each addon pack gets an id under the original pack's id and is limited to the
                // files its preparation listed.
                offer(sink, "thaumcraft_original_resources/" + prepared.packId(), prepared.directory(), prepared.allowed());
            }
        } catch (IOException | RuntimeException e) {
            // Any failure ends the whole source: packs not yet offered are skipped, and those
            // already handed to the sink stay. valueOf turns a null message into "null".
            ResourceLoadingState.failure(String.valueOf(e.getMessage()));
        }
    }

    /** A vanilla or drawer texture used as the shape of a generated one, from the mod file of its namespace. */
    private static InputStream template(String namespace, String path) throws IOException {
        var container = ModList.get().getModContainerById(namespace);
        // A namespace with no loaded mod yields no template, and so does a missing file.
        if (container.isEmpty()) return null;
        Path file = container.get().getModInfo().getOwningFile().getFile().findResource("assets", namespace, "textures", path);
        return Files.isRegularFile(file) ? Files.newInputStream(file) : null;
    }

    /** Every file of the folder but its hidden bookkeeping files. */
    private static Set<String> visible(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(Files::isRegularFile).map(file -> folder.relativize(file).toString().replace('\\', '/'))
                    .filter(path -> !path.startsWith(".")).collect(Collectors.toSet());
        }
    }

    private static void offer(Consumer<Pack> sink, String id, Path folder, Set<String> allowed) {
        // Each call of the supplier builds a fresh pack over the same folder and list.
        Pack.ResourcesSupplier resources = name -> new ExternalResourcePack(name, folder, allowed);
        Pack.Info info = Pack.m_246334_(id, resources);
        // If no pack info comes back, the pack is not offered at all.
        if (info != null) sink.accept(Pack.m_245512_(id, Component.m_237113_(id), true, resources, info,
                PackType.CLIENT_RESOURCES, Pack.Position.BOTTOM, true, PackSource.f_10528_));
    }
}
