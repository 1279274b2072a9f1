// Stand-in for Brigadier's ArgumentCommandNode (not served): a named argument of one type.
package com.mojang.brigadier.tree;

import java.util.Map;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

public class ArgumentCommandNode<S, T> extends CommandNode<S> {
    private final String name;
    private final ArgumentType<T> type;

    private final SuggestionProvider<S> suggestions;

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect, RedirectModifier<S> modifier) {
        this(name, type, command, requirement, redirect, modifier, null);
    }

    public ArgumentCommandNode(String name, ArgumentType<T> type, Command<S> command, Predicate<S> requirement, CommandNode<S> redirect, RedirectModifier<S> modifier, SuggestionProvider<S> suggestions) {
        super(command, requirement, redirect, modifier);
        this.name = name;
        this.type = type;
        this.suggestions = suggestions;
    }

    /** The argument's own suggestions; null when it has none. */
    public SuggestionProvider<S> getCustomSuggestions() { return suggestions; }

    @Override public String getName() { return name; }

    @Override public boolean parse(StringReader reader, Map<String, Object> arguments) throws CommandSyntaxException {
        int start = reader.getCursor();
        T value = type.parse(reader);
        if (reader.getCursor() == start) return false;
        arguments.put(name, value);
        return true;
    }
}
