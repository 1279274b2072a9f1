/*
 * Decides whether downloads should use the Chinese localization. The choice comes from the client
 * TOML setting, and when that is absent or DETECT, from the machine's default time zone. parse
 * turns a raw config value into a choice, and chinese reads the file and reduces the choice to a
 * boolean.
 */
package vellenix.download;

import com.electronwill.nightconfig.toml.TomlFormat;

import java.io.IOException;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.ZoneId;
import java.util.Locale;
import java.util.Optional;
import java.util.Set;

/**
 * The downloads.chinese_localization choice, written in English or Chinese.
 */
public final class DownloadPreferences {
    /**
     * Each choice carries a Chinese label, which parse accepts alongside the English name.
     */
    public enum ChineseLocalization {
        ENABLED("启用"), DISABLED("禁用"), DETECT("检测");

        private final String chinese;

        ChineseLocalization(String chinese) { this.chinese = chinese; }
    }

    private DownloadPreferences() {}

    /** English names in any case, or the Chinese names; anything else is empty. */
    public static Optional<ChineseLocalization> parse(Object value) {
        // Any value that is not a string gives empty, including the null an absent key yields.
        if (!(value instanceof String text)) return Optional.empty();
        for (ChineseLocalization choice : ChineseLocalization.values())
            if (choice.name().equals(text.strip().toUpperCase(Locale.ROOT)) || choice.chinese.equals(text.strip())) return Optional.of(choice);
        return Optional.empty();
    }

    /** Mainland China's zone ids, old aliases included. */
    private static final Set<String> MAINLAND_ZONES = Set.of("Asia/Shanghai", "Asia/Chongqing", "Asia/Chungking",
            "Asia/Harbin", "Asia/Urumqi", "Asia/Kashgar", "PRC");

    /**
     * Whether Chinese downloads are wanted. The client file is read directly because discovery runs
     * before Forge loads client configs; a missing or unreadable value counts as DETECT. DETECT asks
     * no server: the machine's time zone stands in for where its network exit is.
     */
    public static boolean chinese(Path gameDir) {
        ChineseLocalization choice = ChineseLocalization.DETECT;
        // The file is config/thaumcraft-client.toml under the given game directory. Without it,
        // the choice stays DETECT.
        Path file = gameDir.resolve("config").resolve("thaumcraft-client.toml");
        if (Files.isRegularFile(file)) {
            try (Reader reader = Files.newBufferedReader(file)) {
                // An absent key or an unrecognised value leaves DETECT in place through orElse.
                choice = parse(TomlFormat.instance().createParser().parse(reader).get("downloads.chinese_localization")).orElse(choice);
            } catch (IOException | RuntimeException unreadable) {
                // Night-config reports bad syntax as a runtime exception; both keep DETECT.
            }
        }
        return switch (choice) {
            case ENABLED -> true;
            case DISABLED -> false;
            // Only the listed zone ids count. Any other id, including a plain UTC offset or
            // Asia/Hong_Kong, returns false.
            case DETECT -> MAINLAND_ZONES.contains(ZoneId.systemDefault().getId());
        };
    }
}
