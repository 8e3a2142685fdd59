// Stand-in for Brigadier's ArgumentBuilder (com.mojang.brigadier.builder): collects children and a command, then builds a node.
package com.mojang.brigadier.builder;

import com.mojang.brigadier.Command;
import com.mojang.brigadier.tree.CommandNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps built children and a command; no requires or redirect, unlike Brigadier.
 */
public abstract class ArgumentBuilder<S, T extends ArgumentBuilder<S, T>> {
    final List<CommandNode<S>> children = new ArrayList<>();
    Command<S> command;

    public T then(ArgumentBuilder<S, ?> argument) {
        children.add(argument.build());
        return self();
    }

    public T executes(Command<S> command) {
        this.command = command;
        return self();
    }

    @SuppressWarnings("unchecked")
    private T self() {
        return (T) this;
    }

    public abstract CommandNode<S> build();
}
