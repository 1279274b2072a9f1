// Stand-in for Brigadier's ArgumentCommandNode (not served): a named argument of one type.
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect, RedirectModifier<S> modifier) {
        super(command, requirement, redirect, modifier);
        this.name = name;
        this.type = type;
    }

    @Override public String getName() { return name; }

    @Override public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        T value = type.parse(reader);
        // A value read without moving the cursor counts as no match in this stub; Brigadier's
        // parse has no such check and always records the parsed argument.
        if (reader.getCursor() == start) return false;
        arguments.put(name, value);
        return true;
    }
}
