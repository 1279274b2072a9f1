// Stand-in for Brigadier's StringReader (not served): a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class StringReader {
    private final String string;
    private int cursor;

    public StringReader(String string) { this.string = string; }

    public String getString() { return string; }
    public int getCursor() { return cursor; }
    public void setCursor(int cursor) { this.cursor = cursor; }
    public boolean canRead() { return cursor < string.length(); }
    public char peek() { return string.charAt(cursor); }
    public void skip() { cursor++; }
    public String getRemaining() { return string.substring(cursor); }

    /** Reads up to the next space. */
    public String readUnquotedString() {
        // Any character but a space is taken; Brigadier stops at the first character outside
        // letters, digits and _ - . +.
        int start = cursor;
        while (canRead() && peek() != ' ') skip();
        return string.substring(start, cursor);
    }

    public CommandSyntaxException error(String message) { return new CommandSyntaxException(message + " at position " + cursor + ": " + string); }
}
