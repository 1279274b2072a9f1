// Stand-in for Brigadier's CommandDispatcher (not served): parses a line against the tree, checks requirements, parses arguments, follows redirects and runs the command.
package com.mojang.brigadier;

import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.tree.CommandNode;
import com.mojang.brigadier.tree.LiteralCommandNode;
import com.mojang.brigadier.tree.RootCommandNode;

public class CommandDispatcher<S> {
    private final RootCommandNode<S> root = new RootCommandNode<>();

    /** A parsed path: the node it ends on, the line after it, and the arguments met on the way. */
    private record Match<S>(CommandNode<S> node, int cursor, Map<String, Object> arguments) {}

    public LiteralCommandNode<S> register(LiteralArgumentBuilder<S> command) {
        LiteralCommandNode<S> node = command.build();
        root.addChild(node);
        return node;
    }

    public RootCommandNode<S> getRoot() { return root; }

    /**
     * Runs the line. A redirect runs the rest of the line once for each source its modifier gives
     * (the same source without one), summing the results.
     */
    public int execute(String input, S source) throws CommandSyntaxException { return execute(input, 0, root, source); }

    private int execute(String input, int start, CommandNode<S> from, S source) throws CommandSyntaxException {
        CommandSyntaxException[] lastError = new CommandSyntaxException[1];
        Match<S> match = find(from, new StringReader(input), start, source, new HashMap<>(), lastError);
        if (match == null) throw lastError[0] != null ? lastError[0] : new CommandSyntaxException("Unknown or incomplete command: " + input);
        CommandContext<S> context = new CommandContext<>(source, match.arguments());
        if (match.node().getRedirect() != null && match.cursor() < input.length()) {
            List<S> sources = match.node().getRedirectModifier() == null ? List.of(source) : List.copyOf(match.node().getRedirectModifier().apply(context));
            int result = 0;
            // The root reads from the next word; any other node expects to stand on the separator before its children.
            int next = match.node().getRedirect() == root ? match.cursor() + 1 : match.cursor();
            // Each branch's result is summed and a failing branch throws; Brigadier, for a fork,
            // returns the count of branches that ran and skips the ones that fail.
            for (S redirected : sources) result += execute(input, next, match.node().getRedirect(), redirected);
            return result;
        }
        return match.node().getCommand().run(context);
    }

    /**
     * Depth first, literals before arguments as registered: the first path of usable nodes that
     * consumes the whole line and ends on a command, or reaches a redirect with more to read.
     */
    private Match<S> find(CommandNode<S> node, StringReader reader, int cursor, S source, Map<String, Object> arguments, CommandSyntaxException[] lastError) {
        String input = reader.getString();
        if (cursor == input.length()) return node.getCommand() != null ? new Match<>(node, cursor, arguments) : null;
        if (node.getRedirect() != null) return new Match<>(node, cursor, arguments);
        if (node != root && node.getChildren().isEmpty()) return null;
        int start = node == root || input.charAt(cursor) != ' ' ? cursor : cursor + 1;
        if (node != root && input.charAt(cursor) != ' ') return null;
        // As in Brigadier, a literal that matches wins over argument siblings.
        List<CommandNode<S>> children = node.getChildren().stream().sorted(Comparator.comparing(child -> !(child instanceof LiteralCommandNode))).toList();
        for (CommandNode<S> child : children) {
            if (!child.canUse(source)) continue;
            reader.setCursor(start);
            Map<String, Object> next = new HashMap<>(arguments);
            try {
                if (!child.parse(reader, next)) continue;
            } catch (CommandSyntaxException e) {
                lastError[0] = e;
                continue;
            }
            Match<S> found = find(child, reader, reader.getCursor(), source, next, lastError);
            if (found != null) return found;
        }
        return null;
    }
}
