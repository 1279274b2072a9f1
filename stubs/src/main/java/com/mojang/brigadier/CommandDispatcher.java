// Stand-in for Brigadier's CommandDispatcher (not served): parses a line against the tree, checks requirements and runs the command.
package com.mojang.brigadier;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    public int execute(String input, S source) throws CommandSyntaxException {
        Command<S> command = find(root, input, 0, source);
        if (command == null) throw new CommandSyntaxException("Unknown or incomplete command: " + input);
        return command.run(new CommandContext<>(source));
    }

    /** Depth first: the first path of usable nodes that consumes the whole line and ends on a command. */
    private Command<S> find(CommandNode<S> node, String input, int cursor, S source) {
        if (cursor == input.length()) return node.getCommand();
        if (input.charAt(cursor) != ' ' && node != root) return null;
        int start = node == root ? cursor : cursor + 1;
        for (CommandNode<S> child : node.getChildren()) {
            if (!child.canUse(source)) continue;
            int end = child.parse(input, start);
            if (end < 0) continue;
            Command<S> found = find(child, input, end, source);
            if (found != null) return found;
        }
        return null;
    }
}
