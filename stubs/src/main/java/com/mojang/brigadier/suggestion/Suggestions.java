// Stand-in for Brigadier's Suggestions (not served): the texts offered, replacing the input from start.
package com.mojang.brigadier.suggestion;

import java.util.List;

public class Suggestions {
    private final int start;
    private final List<String> texts;

    public Suggestions(int start, List<String> texts) {
        this.start = start;
        this.texts = List.copyOf(texts);
    }

    public int start() { return start; }
    public List<String> texts() { return texts; }
}
