/*
 * Builds the chain of ConfigListScreen pages behind an owner's config button. forMod lists the
 * owner's config files plus extra files, targets lists the places a server-type file can live, and
 * entries lists the values of one file. Each row's open action builds the next page only when
 * clicked. Each page's Rows lambda runs again whenever that screen rebuilds, so file reads and
 * world scans reflect the current state. Values are edited in ValueScreen, which gets a parse
 * check and a save callback bound to the ConfigFile and entry.
 */
package vellenix.client.config;

import com.electronwill.nightconfig.core.CommentedConfig;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.loading.FMLPaths;

import vellenix.VelleNix;

final class ConfigPages {
    static ConfigListScreen forMod(Screen parent, String id, String name) {
        return new ConfigListScreen(parent, Component.m_237113_(name),
                SeriesConfigScreens.label("files"), screen -> {
            var rows = new ArrayList<ConfigListScreen.Row>();
            for (ModConfig config : ConfigFile.forOwner(id)) {
                Component scope = scope(config);
                MutableComponent title = Component.m_237113_(config.getFileName())
                        .m_130946_(" · ").m_7220_(scope);
                rows.add(new ConfigListScreen.Row(title, scope, () -> screen.open(() -> {
                    // A server file has no single location, so it leads to a choice of world
                    // first; client and common files open directly from the game config directory.
                    if (config.getType() == ModConfig.Type.SERVER) return targets(screen, config);
                    Path path = FMLPaths.CONFIGDIR.get().resolve(config.getFileName());
                    return entries(screen, new ConfigFile(config, path, null, false), scope);
                })));
            }
            // Extra plain files follow the spec files; an IOException from here propagates and
            // becomes this list's error message.
            ExtraConfigFiles.add(id, screen, rows);
            return rows;
        });
    }

    private static Component scope(ModConfig config) {
        // The switch covers every ModConfig.Type, so it needs no default branch.
        return SeriesConfigScreens.label(switch (config.getType()) {
            case CLIENT -> "client";
            case COMMON -> "common";
            case SERVER -> "server";
        });
    }

    private static ConfigListScreen targets(Screen parent, ModConfig config) {
        return new ConfigListScreen(parent, Component.m_237113_(config.getFileName()),
                SeriesConfigScreens.label("choose_world"), screen -> {
            var rows = new ArrayList<ConfigListScreen.Row>();
            Minecraft mc = Minecraft.m_91087_();
            IntegratedServer active = mc.m_91092_();
            // In a world hosted by this client, that world's serverconfig copy is offered first
            // and labelled with its name.
            if (active != null) {
                Path file = active.m_129843_(LevelResource.f_78182_).resolve("serverconfig")
                        .resolve(config.getFileName());
                target(rows, screen, new ConfigFile(config, file, null, false),
                        SeriesConfigScreens.label("current_world", active.m_129910_().m_5462_()));
            } else if (mc.m_91403_() != null) {
                target(rows, screen, new ConfigFile(config, null, null, true),
                        SeriesConfigScreens.label("remote"));
            }
            // The template location from ConfigFile.template is offered in every case, labelled
            // for new worlds.
            target(rows, screen, new ConfigFile(config, ConfigFile.template(config), null, false),
                    SeriesConfigScreens.label("new_worlds"));
            // Saved worlds are scanned only when no level is loaded, sorted by the same name used
            // as their label.
            if (mc.f_91073_ == null) {
                List<LevelStorageSource.LevelDirectory> worlds = mc.m_91392_()
                        .m_230833_().f_230840_().stream()
                        .sorted(Comparator.comparing(w -> w.m_230853_())).toList();
                for (var world : worlds) {
                    String name = world.m_230853_();
                    Path file = world.f_230850_().resolve("serverconfig").resolve(config.getFileName());
                    target(rows, screen, new ConfigFile(config, file, name, false),
                            SeriesConfigScreens.label("saved_world", name));
                }
            }
            return rows;
        });
    }

    private static void target(List<ConfigListScreen.Row> rows, ConfigListScreen parent,
            ConfigFile file, Component name) {
        rows.add(new ConfigListScreen.Row(name,
                file.remote() ? SeriesConfigScreens.label("read_only")
                        : Component.m_237113_(file.path().toString()),
                () -> parent.open(() -> entries(parent, file, name))));
    }

    private static ConfigListScreen entries(Screen parent, ConfigFile file, Component scope) {
        return new ConfigListScreen(parent, Component.m_237113_(file.config().getFileName()), scope, screen -> {
            // The file is read once per page build, and every row shows its value from this
            // snapshot.
            CommentedConfig values = file.read();
            var rows = new ArrayList<ConfigListScreen.Row>();
            for (ConfigEntry entry : ConfigEntry.all(file.spec())) {
                String value = file.value(values, entry);
                String defaultValue = entry.display(entry.definition().getDefault());
                String comment = entry.helpText();
                // The tooltip holds the key, then the spec comment, the range and the restart
                // note, each on its own line when present.
                MutableComponent help = Component.m_237113_(entry.key());
                if (comment != null && !comment.isBlank()) help.m_130946_("\n").m_130946_(comment);
                if (entry.definition().getRange() != null) {
                    var range = entry.definition().getRange();
                    help.m_130946_("\n").m_7220_(SeriesConfigScreens.label(
                            "range", range.getMin() + " – " + range.getMax()));
                }
                if (entry.definition().needsWorldRestart()) {
                    help.m_130946_("\n").m_7220_(SeriesConfigScreens.label("restart"));
                }
                // Newlines in the value are flattened to spaces so the one-line button label stays
                // readable.
                MutableComponent summary = entry.name().m_6881_().m_130946_("  =  ")
                        .m_7220_(ConfigEntry.shown(value.replace('\n', ' ')));
                rows.add(new ConfigListScreen.Row(summary, help,
                        () -> screen.open(() -> new ValueScreen(screen, entry.name(), help, value, defaultValue,
                                entry.choices(), entry.definition().getDefault() instanceof List,
                                file.remote(), s -> {
                                    // Any RuntimeException from entry.parse marks the input
                                    // invalid.
                                    try {
                                        entry.parse(s);
                                        return true;
                                    } catch (RuntimeException e) {
                                        return false;
                                    }
                                }, s -> file.save(entry, value, s)))));
            }
            return rows;
        });
    }

    /**
     * Logs the full exception and reduces it to its message for display; an exception with no
     * message shows its simple class name instead.
     */
    static Component failure(Exception error) {
        VelleNix.LOGGER.warn("Configuration editor", error);
        return SeriesConfigScreens.label("error",
                error.getMessage() != null ? error.getMessage() : error.getClass().getSimpleName());
    }

    private ConfigPages() {}
}
