// Stand-in for Minecraft's TagParser (host): reads SNBT, the text form of NBT ({key:value,...}, [..], [B;..], [I;..], 1b, 2s, 3L, 4f, 5d, "text").
package net.minecraft.nbt;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class TagParser {
    private static final Pattern DOUBLE_NO_SUFFIX = Pattern.compile("[-+]?(?:[0-9]+[.]|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?", Pattern.CASE_INSENSITIVE);
    private static final Pattern DOUBLE = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?d", Pattern.CASE_INSENSITIVE);
    private static final Pattern FLOAT = Pattern.compile("[-+]?(?:[0-9]+[.]?|[0-9]*[.][0-9]+)(?:e[-+]?[0-9]+)?f", Pattern.CASE_INSENSITIVE);
    private static final Pattern BYTE = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)b", Pattern.CASE_INSENSITIVE);
    private static final Pattern SHORT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LONG = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)l", Pattern.CASE_INSENSITIVE);
    private static final Pattern INT = Pattern.compile("[-+]?(?:0|[1-9][0-9]*)");

    private final String text;
    private int cursor;

    private TagParser(String text) { this.text = text; }

    /** parseTag: one compound and nothing after it but whitespace. */
    public static CompoundTag m_129359_(String text) throws CommandSyntaxException {
        TagParser parser = new TagParser(text);
        CompoundTag tag = parser.compound();
        parser.skipWhitespace();
        if (parser.cursor < text.length()) throw parser.error("Unexpected trailing data");
        return tag;
    }

    private CompoundTag compound() throws CommandSyntaxException {
        expect('{');
        CompoundTag tag = new CompoundTag();
        skipWhitespace();
        while (peek() != '}') {
            int start = cursor;
            String key = key();
            if (key.isEmpty()) {
                cursor = start;
                throw error("Expected key");
            }
            expect(':');
            tag.m_128365_(key, value());
            if (!separator()) break;
            // A trailing comma, as in {a:1,}, fails here; Minecraft's parser accepts it and closes
            // the compound.
            if (peek() == '}') throw error("Expected key");
        }
        expect('}');
        return tag;
    }

    private Tag value() throws CommandSyntaxException {
        skipWhitespace();
        char c = peek();
        if (c == '{') return compound();
        if (c == '[') return lookaheadArray() ? array() : list();
        if (c == '"' || c == '\'') return StringTag.m_129297_(quoted());
        String token = unquoted();
        if (token.isEmpty()) throw error("Expected value");
        return typed(token);
    }

    private boolean lookaheadArray() {
        // Minecraft treats any ';' in third place as an array unless the second character is a
        // quote; this stub also needs a letter there.
        return cursor + 2 < text.length() && text.charAt(cursor + 2) == ';' && Character.isLetter(text.charAt(cursor + 1));
    }

    private ListTag list() throws CommandSyntaxException {
        expect('[');
        ListTag list = new ListTag();
        skipWhitespace();
        while (peek() != ']') {
            int start = cursor;
            Tag element = value();
            if (!list.isEmpty() && element.m_7060_() != list.m_7264_()) {
                cursor = start;
                throw error("Can't insert tag of type " + element.m_7060_() + " into list of type " + list.m_7264_());
            }
            list.add(element);
            if (!separator()) break;
            // A trailing comma, as in [1,2,], fails here; Minecraft's parser accepts it.
            if (peek() == ']') throw error("Expected value");
        }
        expect(']');
        return list;
    }

    private Tag array() throws CommandSyntaxException {
        expect('[');
        char type = text.charAt(cursor++);
        cursor++; // the ';'
        skipWhitespace();
        List<Tag> values = new ArrayList<>();
        while (peek() != ']') {
            int start = cursor;
            Tag element = value();
            if (!(element instanceof NumericTag) || type == 'B' && element.m_7060_() != Tag.TAG_BYTE
                    || type == 'I' && element.m_7060_() != Tag.TAG_INT) {
                cursor = start;
                throw error("Can't insert tag of type " + element.m_7060_() + " into array of type " + type);
            }
            values.add(element);
            if (!separator()) break;
            // A trailing comma, as in [I;1,2,], fails here; Minecraft's parser accepts it.
            if (peek() == ']') throw error("Expected value");
        }
        expect(']');
        if (type == 'B') {
            byte[] bytes = new byte[values.size()];
            for (int i = 0; i < bytes.length; i++) bytes[i] = ((NumericTag) values.get(i)).m_7063_();
            return new ByteArrayTag(bytes);
        }
        if (type == 'I') return new IntArrayTag(values.stream().mapToInt(v -> ((NumericTag) v).m_7047_()).toArray());
        // Long arrays have no tag type among the stand-ins (NbtIo could not save one either).
        throw error("Invalid array type '" + type + "'");
    }

    /** A bare token is a number when it reads as one (suffix b, s, L, f, d; none: int, or double with a point), true/false a byte, anything else a string. */
    private static Tag typed(String token) {
        try {
            if (FLOAT.matcher(token).matches()) return FloatTag.m_128566_(Float.parseFloat(token.substring(0, token.length() - 1)));
            if (BYTE.matcher(token).matches()) return ByteTag.m_128266_(Byte.parseByte(token.substring(0, token.length() - 1)));
            if (LONG.matcher(token).matches()) return LongTag.m_128882_(Long.parseLong(token.substring(0, token.length() - 1)));
            if (SHORT.matcher(token).matches()) return ShortTag.m_129258_(Short.parseShort(token.substring(0, token.length() - 1)));
            if (INT.matcher(token).matches()) return IntTag.m_128679_(Integer.parseInt(token));
            if (DOUBLE.matcher(token).matches()) return DoubleTag.m_128500_(Double.parseDouble(token.substring(0, token.length() - 1)));
            if (DOUBLE_NO_SUFFIX.matcher(token).matches()) return DoubleTag.m_128500_(Double.parseDouble(token));
        } catch (NumberFormatException outOfRange) {
            return StringTag.m_129297_(token);
        }
        if (token.equalsIgnoreCase("true")) return ByteTag.m_128266_((byte) 1);
        if (token.equalsIgnoreCase("false")) return ByteTag.m_128266_((byte) 0);
        return StringTag.m_129297_(token);
    }

    private String key() throws CommandSyntaxException {
        skipWhitespace();
        return peek() == '"' || peek() == '\'' ? quoted() : unquoted();
    }

    private String unquoted() {
        int start = cursor;
        while (cursor < text.length() && allowedUnquoted(text.charAt(cursor))) cursor++;
        return text.substring(start, cursor);
    }

    private static boolean allowedUnquoted(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    private String quoted() throws CommandSyntaxException {
        char quote = text.charAt(cursor++);
        StringBuilder out = new StringBuilder();
        while (cursor < text.length()) {
            char c = text.charAt(cursor++);
            if (c == '\\') {
                if (cursor >= text.length()) break;
                char escaped = text.charAt(cursor++);
                if (escaped != quote && escaped != '\\') {
                    cursor--;
                    throw error("Invalid escape sequence '\\" + escaped + "' in quoted string");
                }
                out.append(escaped);
            } else if (c == quote) {
                return out.toString();
            } else {
                out.append(c);
            }
        }
        throw error("Unclosed quoted string");
    }

    /** After an element: true when a comma follows, false when the closing bracket should. */
    private boolean separator() {
        skipWhitespace();
        if (peek() == ',') {
            cursor++;
            skipWhitespace();
            return true;
        }
        return false;
    }

    private void expect(char c) throws CommandSyntaxException {
        skipWhitespace();
        if (peek() != c) throw error("Expected '" + c + "'");
        cursor++;
    }

    private char peek() { return cursor < text.length() ? text.charAt(cursor) : '\0'; }

    private void skipWhitespace() {
        while (cursor < text.length() && Character.isWhitespace(text.charAt(cursor))) cursor++;
    }

    private CommandSyntaxException error(String message) {
        // The message quotes the whole text up to the cursor; Brigadier's own message shows at
        // most the last 10 characters, after "...".
        return new CommandSyntaxException(message + " at position " + cursor + ": " + text.substring(0, Math.min(cursor, text.length())) + "<--[HERE]");
    }
}
