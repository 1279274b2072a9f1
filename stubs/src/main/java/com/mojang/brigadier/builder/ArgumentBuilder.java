// Stand-in for Brigadier's ArgumentBuilder (not served): builds a node with its children, command, requirement and redirect.
package com.mojang.brigadier.builder;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.RedirectModifier;
import com.mojang.brigadier.tree.CommandNode;

public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    private final List<CommandNode<S>> arguments = new ArrayList<>();
    private Command<S> command;
    private Predicate<S> requirement = source -> true;
    private CommandNode<S> target;
    private RedirectModifier<S> modifier;

    protected abstract T getThis();

    public T then(ArgumentBuilder<S, ?> argument) {
        arguments.add(argument.build());
        return getThis();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return getThis();
    }

    public T requires(Predicate<S> requirement) {
        this.requirement = requirement;
        return getThis();
    }

    /** The rest of the line continues at {@code target}, with the same source. */
    public T redirect(CommandNode<S> target) { return fork(target, null); }

    /** The rest of the line continues at {@code target} once for each source the modifier gives. */
    public T fork(CommandNode<S> target, RedirectModifier<S> modifier) {
        // No fork flag is kept, so fork differs from redirect only by its modifier; Brigadier also
        // throws when a node gets both children and a redirect, which is not checked here.
        this.target = target;
        this.modifier = modifier;
        return getThis();
    }

    public Command<S> getCommand() { return command; }
    public Predicate<S> getRequirement() { return requirement; }
    protected CommandNode<S> getRedirect() { return target; }
    protected RedirectModifier<S> getRedirectModifier() { return modifier; }

    protected <N extends CommandNode<S>> N withChildren(N node) {
        arguments.forEach(node::addChild);
        return node;
    }

    public abstract CommandNode<S> build();
}
