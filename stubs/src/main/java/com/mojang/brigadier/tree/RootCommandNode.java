// Stand-in for Brigadier's RootCommandNode (not served): the nameless root of the tree.
package com.mojang.brigadier.tree;

public class RootCommandNode<S> extends CommandNode<S> {
    public RootCommandNode() { super(null, source -> true); }

    @Override public String getName() { return ""; }
    @Override public int parse(String input, int cursor) { return cursor; }
}
