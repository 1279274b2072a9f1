// Stand-in for Brigadier's LiteralCommandNode (not served): a fixed word.
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.StringReader;

public class LiteralCommandNode<S> extends CommandNode<S> {
    private final String literal;

    public LiteralCommandNode(String literal, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect, RedirectModifier<S> modifier) {
        super(command, requirement, redirect, modifier);
        this.literal = literal;
    }

    @Override public String getName() { return literal; }

    @Override public boolean parse(StringReader reader, Map<String, Object> arguments) {
        int end = reader.getCursor() + literal.length();
        // A mismatch returns false in this stub; Brigadier's parse throws a CommandSyntaxException
        // for an incorrect literal instead.
        if (!reader.getString().startsWith(literal, reader.getCursor()) || end < reader.getString().length() && reader.getString().charAt(end) != ' ') return false;
        reader.setCursor(end);
        return true;
    }
}
