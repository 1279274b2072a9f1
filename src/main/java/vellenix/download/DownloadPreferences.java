package vellenix.download;

import java.util.Locale;
import java.util.Optional;

/**
 * The downloads.chinese_localization choice, written in English or Chinese.
 */
public final class DownloadPreferences {
    public enum ChineseLocalization {
        ENABLED("启用"), DISABLED("禁用"), DETECT("检测");

        private final String chinese;

        ChineseLocalization(String chinese) { this.chinese = chinese; }
    }

    private DownloadPreferences() {}

    /** English names in any case, or the Chinese names; anything else is empty. */
    public static Optional<ChineseLocalization> parse(Object value) {
        if (!(value instanceof String text)) return Optional.empty();
        for (ChineseLocalization choice : ChineseLocalization.values())
            if (choice.name().equals(text.strip().toUpperCase(Locale.ROOT)) || choice.chinese.equals(text.strip())) return Optional.of(choice);
        return Optional.empty();
    }
}
