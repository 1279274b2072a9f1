// Stand-in for KubeJS's mod (host): finds the plugins, calls their hooks where KubeJS does, loads the scripts (Java code standing in for script files), adds its data to each datapack reload and runs /kubejs export.
package dev.latvian.mods.kubejs;

import com.mojang.brigadier.context.CommandContext;

import dev.latvian.mods.kubejs.bindings.event.ServerEvents;
import dev.latvian.mods.kubejs.recipe.RecipesEventJS;
import dev.latvian.mods.kubejs.script.ScriptType;
import dev.latvian.mods.kubejs.script.data.DataPackEventJS;
import dev.latvian.mods.kubejs.script.data.VirtualKubeJSDataPack;
import dev.latvian.mods.kubejs.server.DataExport;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.loading.FMLPaths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class KubeJS {
    public static final String MOD_ID = "kubejs";
    /** Where /kubejs export writes, below the game folder. */
    public static final String EXPORT_FOLDER = "local/kubejs/export";
    private static final Logger LOGGER = LoggerFactory.getLogger("KubeJS");
    private static final List<KubeJSPlugin> PLUGINS = new ArrayList<>();
    private static boolean loaded;

    private KubeJS() {}

    public static List<KubeJSPlugin> plugins() {
        return Collections.unmodifiableList(PLUGINS);
    }

    /**
     * KubeJS's mod construction, once: reads every kubejs.plugins.txt on the classpath, registers
     * the event groups (its own, then each plugin's), loads the startup scripts and runs the
     * plugins' initStartup. From then on each datapack reload loads the server scripts and adds
     * their data, and /kubejs is registered with the other commands. The host adds "kubejs" to the
     * mod list first and calls this before constructing the mods that have plugins, as their own
     * startup definitions must be in before those mods read them.
     */
    public static synchronized void load() {
        if (loaded) return;
        loaded = true;
        loadPlugins();
        ServerEvents.GROUP.register();
        PLUGINS.forEach(KubeJSPlugin::registerEvents);
        ScriptType.STARTUP.manager.reload();
        PLUGINS.forEach(KubeJSPlugin::initStartup);
        MinecraftServer.RESOURCE_WRAPPERS.add(KubeJS::wrapResources);
        MinecraftForge.EVENT_BUS.addListener(KubeJS::registerCommands);
    }

    /**
     * Each line of a kubejs.plugins.txt names a plugin class, optionally followed by mod ids it
     * needs; the plugin loads only when all of them are loaded. Blank lines and lines starting
     * with # are skipped. A plugin that cannot be made is logged and left out.
     */
    private static void loadPlugins() {
        try {
            for (URL file : Collections.list(KubeJS.class.getClassLoader().getResources("kubejs.plugins.txt"))) {
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(file.openStream(), StandardCharsets.UTF_8))) {
                    for (String line; (line = reader.readLine()) != null; ) {
                        line = line.strip();
                        if (line.isEmpty() || line.startsWith("#")) continue;
                        String[] parts = line.split("\\s+");
                        if (!Arrays.stream(parts, 1, parts.length).allMatch(ModList.get()::isLoaded)) continue;
                        try {
                            PLUGINS.add((KubeJSPlugin) Class.forName(parts[0], true, KubeJS.class.getClassLoader()).getConstructor().newInstance());
                            LOGGER.info("Loaded plugin {}", parts[0]);
                        } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
                            LOGGER.error("Failed to load KubeJS plugin {} from {}", parts[0], file, e);
                        }
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Where KubeJS's mixin wraps a reload's packs: the server scripts load, the data event fills
     * the high pack, then the recipe event adds the scripts' recipes to it; the high pack loads
     * after every other pack.
     */
    private static MultiPackResourceManager wrapResources(MultiPackResourceManager original) {
        ScriptType.SERVER.manager.reload();
        VirtualKubeJSDataPack high = new VirtualKubeJSDataPack(true);
        ServerEvents.HIGH_DATA.post(ScriptType.SERVER, new DataPackEventJS(high, original));
        RecipesEventJS recipes = new RecipesEventJS();
        ServerEvents.RECIPES.post(ScriptType.SERVER, recipes);
        recipes.addTo(high);
        List<PackResources> packs = new ArrayList<>(original.m_7536_().toList());
        packs.add(high);
        return new MultiPackResourceManager(PackType.SERVER_DATA, packs);
    }

    private static void registerCommands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("kubejs")
                .then(Commands.m_82127_("export").requires(source -> source.m_6761_(2)).executes(KubeJS::export)));
    }

    /** /kubejs export: every plugin adds its data, which replaces the export folder's contents. */
    private static int export(CommandContext<CommandSourceStack> context) {
        DataExport export = new DataExport();
        PLUGINS.forEach(plugin -> plugin.exportServerData(export));
        Path folder = FMLPaths.GAMEDIR.get().resolve(EXPORT_FOLDER);
        try {
            int files = export.write(folder);
            context.getSource().m_288197_(() -> Component.m_237113_("Done! Export in " + EXPORT_FOLDER + " (" + files + " files)"), false);
            return files;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
