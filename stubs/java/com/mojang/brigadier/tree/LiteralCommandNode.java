// Stand-in for Brigadier's LiteralCommandNode (com.mojang.brigadier.tree): matches its own name.
package com.mojang.brigadier.tree;

import com.mojang.brigadier.Command;

import java.util.Map;

public class LiteralCommandNode<S> extends CommandNode<S> {
    public LiteralCommandNode(String literal, Command<S> command) {
        super(literal, command);
    }

    @Override
    public boolean parse(String token, Map<String, Object> arguments) {
        return token.equals(getName());
    }
}
