/*
 * Keeps the most recent list of load errors for each data table directory, logs each list when it
 * is stored, and exposes the lists through an operator command. Tables report through replace
 * after each reload, and source builds the location text used in those messages. The command reads
 * the stored lists each time it runs, sorted by directory.
 */
package thaumcraft.api.data;

import com.google.gson.JsonObject;
import com.mojang.logging.LogUtils;

import java.util.List;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Retains and reports the latest problem set for each dynamic pack table.
 */
@Mod.EventBusSubscriber(modid = "thaumcraft")
public final class PackDataProblems {
    /**
     * Maps each directory to an immutable copy of its last non-empty problem list; directories
     * without problems have no key.
     */
    private static final ConcurrentHashMap<String, List<String>> LATEST =
            new ConcurrentHashMap<>();

    private PackDataProblems() {}

    /**
     * Appends the document's script_lines entry for the given row, e.g. packPath "p/a.json", row
     * 2, line "foo" gives "p/a.json (foo)". Any doubt about the line falls back to the bare path:
     * no array, an index out of range, a non-string value, or blank text. Text over 512 characters
     * or containing an ISO control character also falls back.
     */
    public static String source(String packPath, JsonObject document, int row) {
        var lines = document.get("script_lines");
        if (lines == null || !lines.isJsonArray() || row < 0
                || row >= lines.getAsJsonArray().size()) return packPath;
        var value = lines.getAsJsonArray().get(row);
        if (!value.isJsonPrimitive() || !value.getAsJsonPrimitive().isString())
            return packPath;
        String line = value.getAsString();
        if (line.isBlank() || line.length() > 512
                || line.chars().anyMatch(Character::isISOControl))
            return packPath;
        return packPath + " (" + line + ")";
    }

    /**
     * An empty list clears the directory's entry, so a clean reload removes earlier problems.
     * Otherwise each problem is logged as an error, followed by one summary warning.
     */
    public static void replace(String directory, List<String> problems) {
        if (problems.isEmpty()) {
            LATEST.remove(directory);
            return;
        }
        var copy = List.copyOf(problems);
        LATEST.put(directory, copy);
        copy.forEach(problem -> LogUtils.getLogger().error(
                "[{}] {}", directory, problem));
        LogUtils.getLogger().warn("{} loaded with {} data errors",
                directory, copy.size());
    }

    /**
     * Copying into a TreeMap orders the output by directory name; each line reads "directory:
     * problem".
     */
    public static List<String> latest() {
        return new TreeMap<>(LATEST).entrySet().stream()
                .flatMap(e -> e.getValue().stream()
                        .map(p -> e.getKey() + ": " + p))
                .toList();
    }

    /**
     * Registers "thaumcraft data check" for sources that pass m_6761_(2). It sends a translated
     * count, then each problem as a failure message, and returns the count as the command result.
     */
    @SubscribeEvent
    public static void commands(RegisterCommandsEvent event) {
        event.getDispatcher().register(Commands.m_82127_("thaumcraft")
                .then(Commands.m_82127_("data")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("check").executes(ctx -> {
                            // Read at execution time so later reloads are
                            // reported.
                            var errors = latest();
                            ctx.getSource().m_288197_(() -> Component
                                    .m_237110_(
                                            "commands.thaumcraft.data.check",
                                            errors.size()), false);
                            errors.forEach(message -> ctx.getSource()
                                    .m_81352_(Component.m_237113_(message)));
                            return errors.size();
                        }))));
    }
}
