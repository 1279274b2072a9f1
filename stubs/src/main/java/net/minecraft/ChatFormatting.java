// Stand-in for Minecraft's ChatFormatting (host): the chat colours (with their RGB) and formats, each with its legacy § code.
package net.minecraft;

public enum ChatFormatting {
    BLACK('0', 0x000000), DARK_BLUE('1', 0x0000AA), DARK_GREEN('2', 0x00AA00), DARK_AQUA('3', 0x00AAAA), DARK_RED('4', 0xAA0000),
    DARK_PURPLE('5', 0xAA00AA), GOLD('6', 0xFFAA00), GRAY('7', 0xAAAAAA), DARK_GRAY('8', 0x555555), BLUE('9', 0x5555FF),
    GREEN('a', 0x55FF55), AQUA('b', 0x55FFFF), RED('c', 0xFF5555), LIGHT_PURPLE('d', 0xFF55FF), YELLOW('e', 0xFFFF55),
    WHITE('f', 0xFFFFFF), OBFUSCATED('k', null), BOLD('l', null), STRIKETHROUGH('m', null), UNDERLINE('n', null),
    ITALIC('o', null), RESET('r', null);

    private final char code;
    private final Integer color;

    ChatFormatting(char code, Integer color) {
        this.code = code;
        this.color = color;
    }

    /** Host side: the RGB of a colour; null for RESET and the formats. */
    public Integer color() { return color; }

    public Integer m_126665_() { return color; } // getColor

    /** Host side: the name used in text JSON, e.g. light_purple. */
    public String serializedName() { return name().toLowerCase(java.util.Locale.ROOT); }

    /** getByCode: the formatting of a § code, either case; null for any other character. */
    public static ChatFormatting m_126645_(char code) {
        char lower = Character.toLowerCase(code);
        for (ChatFormatting formatting : values()) if (formatting.code == lower) return formatting;
        return null;
    }

    private static final java.util.regex.Pattern CODES = java.util.regex.Pattern.compile("(?i)\u00a7[0-9a-fk-or]");

    /** stripFormatting: the text without its § codes; null stays null. */
    public static String m_126649_(String text) { return text == null ? null : CODES.matcher(text).replaceAll(""); }

    /** As in the game, a formatting prints as its § code, so string concatenation applies it. */
    @Override public String toString() { return "\u00a7" + code; }
}
